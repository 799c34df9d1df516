/*
 * Declares the two input file kinds, WSCDL and WSTSL, as enum constants.
 */
package org.bralaren.uniroma1.swsce.fsm.parser;

public enum FsmFileType {
	WSCDL,
	WSTSL;
}
