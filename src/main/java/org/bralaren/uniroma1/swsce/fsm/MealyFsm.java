package org.bralaren.uniroma1.swsce.fsm;

/**
 * Realizza un automa a Stati Finiti di tipo Mealy 
 * @see Fsm
 *
 */
public class MealyFsm extends Fsm{
	
	
	
	/**
	 * Costruttore vuoto
	 */
	public MealyFsm(){
	}
	
	

	/**
	 * Mealy automata are never target automata.
	 */
	public MealyFsm(int id){
		super(id,false);
	}

	/**
	 * Minimizza l'automa. 
	 *
	 * Non e' ancora stabilito il procedimento.
	 */
	public void minimizeFsm(){
		
	}
}
