package org.bralaren.uniroma1.swsce.fsm;

/**
 * Realizza una transizione in un automa a stati finiti
 * 
 */
public class Transition {

	/** Etichetta della transizione*/ 
	private String action;
	/** Stato sorgente */
	private State source;
	/** Stato target */
	private State target;
	/** Condizione a cui e' sottoposta la transizione*/
	private String condition;

	
	/**
	 * Costruttore
	 *
	 * @param action Etichetta della transizione
	 * @param source Stato sorgente
	 * @param target Stato target
	 */
	public Transition(String action, State source, State target){
		this.action = action;
		this.source = source;
		this.target = target;
		// The condition is null until setCondition is called.
		condition=null;
	}

	/**
	 * Costruttore Vuoto
	 */
	public Transition(){
		action = null;
		source = null;
		target = null;
		condition=null;
	}
	
	/**
	 * Costruttore senza etichetta di transizione
	 * 
	 * @param source stato sorgente
	 * @param target stato target
	 */
	public Transition(State source, State target){
		action = null;
		this.source = source;
		this.target = target;
		condition=null;
	}

	/**
	 * Rappresentazione stringa della transizione
	 *
	 * @return la rappresentazione stringa della transizione
	 */
	@Override
	public String toString() {
		// Returned when an endpoint is missing, instead of throwing.
		if(getTarget() != null && getSource() != null)
			return getSource().toString() + " -> " + getTarget().toString() + "[" + action + "]";
		return "La transizione non e' valida";
	}

	/**
	 * Controlla se e' uguale all'oggetto passato (overridden)
	 *
	 * @param o Oggetto transition
	 * @return vero se l'oggetto transition e' uguale all'oggetto passato, falso altrimenti
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(!getClass().equals(o.getClass())) return false;
		
		Transition t = (Transition) o;
		
		// A null action, as with transitions built without a label, equals only a null one.
		// States are compared case-insensitively.
		if((action == null ? t.action == null : action.equals(t.action)) && getSource().equals(t.getSource())
				&& getTarget().equals(t.getTarget()))
			return true;
		
		return false;
	}

	/**
	 * Ritorna il codice dell'oggetto
	 *
	 * @return il codice dell'oggetto
	 */
	@Override
	public int hashCode(){
		// A null field is skipped instead of hashed.
		int code=17;
		if(action!=null){
			code*=37;
			code+=action.hashCode();
		}
		
		if(source!=null){
			code*=37;
			code+=source.hashCode();
		}
		
		if(target!=null){
			code*=37;
			code+=target.hashCode();
		}
		
		return code;
	}

	/**
	 * Restituisce la condizione a cui e' associata la transizione
	 * 
	 * @return la condizione associata alla transizione
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * Imposta la condizione a cui e' associata la transizione
	 * 
	 * @param s la condizione da associare alla transizione
	 */
	public void setCondition(String s) {
		this.condition = s;
	}

	/**
	 * Restituisce l'etichetta della transizione
	 *
	 * @return  l'etichetta della transizione
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * Restituisce lo stato target della transizione
	 *
	 * @return lo stato target della transizione
	 *
	 */
	public State getTarget() {
		return target;
	}

	/**
	 * Restituisce lo stato sorgente della transizione
	 *
	 * @return lo stato sorgente della transizione
	 */
	public State getSource() {
		return source;
	}
	
	/**
	 * Imposta lo stato sorgente della transizione
	 *
	 * @param source lo stato sorgente della transizione
	 *
	 */
	public void setSource(State source) {
		this.source = source;
	}

	/**
	 * Imposta l'etichetta della transizione
	 *
	 * @param action l'etichetta della transizione
	 *
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Imposta lo stato target della transizione
	 *
	 * @param target lo stato target della transizione
	 */
	public void setTarget(State target) {
		this.target = target;
	}
}
