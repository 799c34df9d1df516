package org.bralaren.uniroma1.swsce.fsm;

/**
  * Realizza uno stato per un automa a stati finiti
 *
 **/
public class State implements Comparable<State>{
	
	/** Identificatore dello stato*/
	private String name;
	
	/** Descrizione dello stato */
	private StateDescription description;
	
	/** identificatore dello stato per l'automa*/
	private int stateID;

	/**
	 * Costruttore
	 *
	 * @param name identificatore dello stato
	 * @param sd Descrizione dello stato
	 */
	public State(String name, StateDescription sd){
		// The ID starts at -1, meaning not yet numbered by assignStatesID.
		this.name = name;
		description = sd;
		stateID=-1;
	}

	/**
	 * Costruttore 
	 */
	public State(){
		name = null;
		description = null;
		stateID=-1;
	}

	
	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	/**
	 * Rappresentazione stringa dello stato
	 *
	 * @return la rappresentazione stringa dello stato
	 */
	@Override
	public String toString(){
		return  name + " " + description;
	}

	/**
	 * Controlla se e' uguale all'oggetto passato (overridden)
	 *
	 * @param o Oggetto State
	 * @return vero se l'oggetto State e' uguale all'oggetto passato, falso altrimenti
	 */
	@Override
	public boolean equals(Object o) {
		// Name comparison ignores case, as hashCode does.
		if(o == null) return false;
		if(!getClass().equals(o.getClass())) return false;
		
		State s = (State) o;
		
		// A null name or description equals only a null one.
		if((name == null ? s.name == null : name.equalsIgnoreCase(s.name)) &&
				description == s.description)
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
		// Example: with name "a" or "A" (hash 97) and no description, the code is 17*37+97 = 726.
		int code=17;
		if(name!=null){
			code*=37;
			code+=name.toLowerCase().hashCode();
		}
		
		if(description!=null){
			code*=37;
			code+=description.toString().hashCode();
		}
		
		return code;
	}
	
	/**
	 * Compara con l'oggetto passato
	 *
	 * @param s il riferimento allo stato da confrontare
	 * @return un valore negativo, zero o positivo se this e' minore, uguale o maggiore di s, rispettivamente
	 */
	@Override
	public int compareTo(State s){
		// Equal states give 0, which stays consistent with equals. Names that differ only in case
		// are ordered by their descriptions.
		if(equals(s))
			return 0;
		if(name.equalsIgnoreCase(s.name))
			return description.compareTo(s.description);
		return name.compareToIgnoreCase(s.name);
	}
	
	/**
	 * Restituisce il nome dello stato
	 *
	 * @return il nome dello stato
	 */
	public String getName() {
		return name;
	}

	/**
	 * Imposta l'identificatore dello stato
	 *
	 * @param name identificatore dello stato
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Restituisce la descrizione dello stato
	 *
	 * @return Descrizione dello stato
	 */
	public StateDescription getDescription() {
		return description;
	}

	/**
	 * Imposta la descrizione dello stato
	 *
	 * @param sd la descrizione da impostare
	 */
	public void setDescription(StateDescription sd) {
		this.description = sd;
	}	
}
