package org.bralaren.uniroma1.swsce.fsm;

/**
 * Descrizione di uno stato. Puo' essere Iniziale e Finale, Finale o Transiente.
 * 
 * 
 */
public enum StateDescription implements Comparable<StateDescription>{
	/**
	 * Declaration order sets compareTo: INITIAL_FINAL < FINAL < TRANSIENT.
	 */
	INITIAL_FINAL, FINAL, TRANSIENT;
}
