package org.bralaren.uniroma1.swsce.fsm;

/**
 * Eccezione lanciata qualora l'automa non sia un automa a Stati finiti
 *
 * @see Exception
 */
public class NotFSMException extends Exception{
	
	/**
	 * Costruttore vuoto
	 */
	public NotFSMException(){
		// Checked exception, so callers that add states or transitions must handle it.
		super();
	}
	
	/**
	 * Costruttore con messaggio
	 * 
	 * @param m messaggio d'errore
	 */
	public NotFSMException(String m){
		super(m);
	}
}
