/*
 * Builds an Fsm with three S0-to-S1 transitions, the third repeating the second's action. It then
 * prints the Fsm to show how addTransition treats that duplicate.
 */
package org.bralaren.uniroma1.swsce.fsm.test;

import org.bralaren.uniroma1.swsce.fsm.Fsm;
import org.bralaren.uniroma1.swsce.fsm.State;
import org.bralaren.uniroma1.swsce.fsm.StateDescription;
import org.bralaren.uniroma1.swsce.fsm.Transition;

public class TestTransition {

	public static void main(String[] args) throws Exception {

		Fsm fsm = new Fsm();
		
		State s0 = new State("S0", StateDescription.INITIAL_FINAL);
		State s1 = new State("S1", StateDescription.FINAL);
		
		Transition t = new Transition(s0, s1);
		t.setAction("searchByAuthor");
		fsm.addTransition(t);
		
		t = new Transition(s0, s1);
		t.setAction("searchByTitle");
		fsm.addTransition(t);
		
		// same source, target and action as the previous transition
		Transition tb = new Transition(s0, s1);
		tb.setAction("searchByTitle");
		fsm.addTransition(tb);
		

		// What is printed comes from Fsm's toString.
		System.out.println(fsm);

	} // main()

} // class TestTransition
