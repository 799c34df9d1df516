package org.bralaren.uniroma1.swsce.fsm;

/**
 * Realizza una transizione in un automa a stati finiti di tipo Mealy
 * 
 * @see Transition
 */
public class MealyTransition extends Transition {
	
	/**
	 * Defaults to 0 when a constructor does not take a service.
	 */
	private int service;
	
	/**
	 * Costruttore con etichetta di transizione e servizio associato
	 */
	public MealyTransition(String action, State source, State target,
			int service) {
		super(action, source, target);
		this.service = service;
	}
	
	/**
	 * Costruttore vuoto
	 */
	public MealyTransition() {
		super();
	}
	
	/**
	 * Costruttore senza etichetta di transizione, ma con il servizio associato
	 * 
	 * @param source lo stato sorgente della transizione
	 * @param target lo stato target della transizione
	 * @param service l'identificatore del servizio associato alla transizione
	 */
	public MealyTransition(State source, State target, int service) {
		super(source, target);
		this.service = service;
	}


	/**
	 * Ritorna l'identificatore del servizio associato alla transizione 
	 * 
	 * @return l'identificatore del servizio associato
	 */
	public int getService() {
		return service;
	}


	/**
	 * Imposta l'identificatore del servizio associato alla transizione
	 * 
	 * @param service l'identificatore del servizio 
	 */
	public void setService(int service) {
		this.service = service;
	}


	@Override
	public String toString() {
		String temp = super.toString();
		// Appended with no separator after the base text.
		temp += "Service ID: " + service;
		
		return temp;
	}
	
	
	
}
