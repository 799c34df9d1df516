package org.bralaren.uniroma1.swsce.fsm;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * Rappresenta un Automa a Stati Finiti
 *
 */
public class Fsm extends DirectedMultigraph<State, Transition>{
	
	/**
	 * Set to -1 when built with the empty constructor.
	 */
	private int id;
	private boolean target;
	/**
	 * Sorted copy of the vertices, used for index lookups and ordered walks; the order follows
	 * State.compareTo.
	 */
	private SortedSet<State> states;
	
	/**
	 * Set by addState to the last INITIAL_FINAL state added; it stays null if there is none.
	 */
	private State initialState;
	private String serviceName;
	
		
	/**
	 * Costruttore vuoto
	 */
	public Fsm(){
		super(Transition.class);
		id = -1;
		target=false;
		states=new TreeSet<State>();
		initialState=null;
		serviceName=null;
	}
	
	/**
	 * Costruttore con identificatore e indicatore di target
	 * 
	 * @param id identificatore dell'automa
	 * @param target flag indicante se l'automa e' target
	 */
	public Fsm(int id, boolean target) {
		super(Transition.class);
		this.id = id;
		this.target = target;
		states=new TreeSet<State>();
		initialState=null;
		serviceName=null;
	}
	
	/**
	 * Ritorna il nome del servizio
	 * 
	 * @return il nome del servizio
	 */
	public String getServiceName(){
		return serviceName;
	}
	
	/**
	 * Imposta il nome del servizio
	 * 
	 * @param sn nome del servizio
	 */
	public void setServiceName(String sn){
		serviceName=sn;
	}
	
	
	/**
	 * Imposta l'identificatore degli stati all'interno dell'automa.
	 * 
	 * L'identificatore dello stato iniziale e' settato a 0 e i 
	 * restanti in ordine di visita partendo dallo stato iniziale.
	 */
	public void assignStatesID(){
		// Requires an initial state; with none, the next line throws. Every other state must still
		// have ID -1 for the numbering to restart from 1.
		int i=0;
		//setta l'identificativo dello stato iniziale a 0
		initialState.setStateID(i++);
		Set<Transition> trans;
		// Walks states in sorted order, not breadth-first, so a target gets its ID the first time
		// it appears in that walk. States that are never a target keep -1.
		for (State s:states){
			//Recupera tutte le transizioni uscenti dallo stato
			trans=outgoingTransitionOf(s);
			
			//se lo stato target non e' stato ancora identificato
			//gli assegna un id
			for (Transition t:trans){
				State tar=t.getTarget();
				if (tar.getStateID()==-1)
					tar.setStateID(i++);
			}
		}	
	}
	
	/**
	 * Aggiunge una transizione all'automa.
	 *
	 * Controlla che lo stato iniziale sia unico.
	 *
	 * @param t transizione da aggiungere all'automa
	 * @throws NotFSMException eccezione lanciata nel caso in cui l'automa 
	 * non rispetti la definizione della classe.
	 */
	public void addTransition(Transition t) throws NotFSMException{
		State sr = t.getSource();
		State tg = t.getTarget();
		// States are added before the check so that a transition bringing in a second initial
		// state is caught. That state, however, stays in the graph.
		addState(sr);
		addState(tg);
		// The check also fails when there is no initial state at all, so the first transition must
		// involve an INITIAL_FINAL state.
		if(!checkSingleInitialState())
			throw new NotFSMException("There are multiple initial states");
		addEdge(sr, tg, t);
	}
	
	/**
	 * Aggiunge uno stato all'automa.
	 *
	 * Se lo stato e' iniziale diventa lo stato iniziale dell'automa.
	 *
	 * @param s stato da aggiungere all'automa
	 * @throws NotFSMException eccezione lanciata nel caso in cui l'automa 
	 * non rispetti la definizione della classe.
	 */
	public void addState(State s) throws NotFSMException{
			this.addVertex(s);
			states.add(s);
			// Throws if the description is null. A later INITIAL_FINAL state replaces the earlier
			// one.
			if(s.getDescription().equals(StateDescription.INITIAL_FINAL))
				initialState = s;
	}
	
	/**
	 * Rimuove lo stato, con le sue transizioni, dall'automa e dalla sua copia ordinata degli stati.
	 *
	 * @param s stato da rimuovere
	 * @return true se lo stato era presente
	 */
	@Override
	public boolean removeVertex(State s){
		states.remove(s);
		return super.removeVertex(s);
	}
	
	/**
	 * Restituisce vero se all'automa e' associato uno stato isolato
	 * 
	 * @return true se e' associato uno stato isolato all'automa false altrimenti
	 */
	public boolean checkIsolateStates(){
		// Returns true once some state touches only self-loops or has no edges. The flag is reset
		// by each state's own loops, not carried over from the previous state.
		boolean isolated = false;
		for(State s : states){
			// With no edges the loops below leave this true; a state with only self-loops also
			// ends true, since a self-loop is an incoming edge too.
			if(this.inDegreeOf(s) == 0 && this.outDegreeOf(s) == 0){
				isolated = true;
			}
			
			Set<Transition> edges = this.incomingEdgesOf(s);
			for(Transition t : edges){
				if(!t.getSource().equals(t.getTarget())){
					isolated = false;
					break;
				}
				else isolated = true;
			}
			
			edges = this.outgoingEdgesOf(s);
			for(Transition t : edges){
				if(!t.getSource().equals(t.getTarget())){
					isolated = false;
					break;
				}
			}
			
			if(isolated) break;
		}		
		
		return isolated;
	}

	
	@Override
	public String toString(){
		String s="";
		// There is no separator between the two parts of the string.
		Set<Transition> transitions=this.edgeSet();
		s="States: "+states.toString();
		s+="Transitions: "+transitions.toString();
		return s;
	}

	/**
	 * Ritorna l'identificatore dell'automa
	 * 
	 * @return l'identificatore dell'automa
	 */
	public int getId() {
		return id;
	}

	/**
	 * Imposta l'id dell'automa
	 * 
	 * @param id l'id da impostare
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Ritorna lo stato iniziale dell'automa
	 * 
	 * @return lo stato iniziale dell'automa
	 */
	public State getInitialState(){
		return initialState;
	}
	
	/**
	 * Recupera le transizioni associate all'automa
	 * 
	 * @return l'insieme di tutte le transizioni associate all'automa
	 */
	public Set<Transition> getTransitions(){
		// Returns a copy, so changes do not affect the graph.
		return new HashSet<Transition>(edgeSet());
	}
	
	/**
	 * Recupera gli stati associati all'automa
	 * 
	 * @return l'insieme di tutte gli stati associati all'automa
	 */
	public SortedSet<State> getStates(){
		// Returns a copy; indices match the order used by getStateByIndex and getIndexByState.
		return new TreeSet<State>(states);
	}
	
	/**
	 * Restituisce il numero di stati associati all'automa
	 * 
	 * @return il numero di stati associati all'automa
	 */
	public int stateSize(){
		return states.size();
	}
	
	/**
	 * Ritorna le transizioni presenti tra lo stato sorgente e lo stato target
	 * 
	 * @param s stato sorgente
	 * @param t stato target
	 * @return l'insieme di trnasizioni presenti tra lo stato sorgente e lo stato target
	 */
	public Set<Transition> getTransitionsFromStates(State s, State t){
		return getAllEdges(s, t);
	}

	/**
	 * Ritorna le transizioni uscenti dallo stato.
	 * 
	 * @param s lo stato da cui partono le transizioni
	 * @return tutte le transizioni uscenti dallo stato s
	 */
	public Set<Transition> outgoingTransitionOf(State s){
		return outgoingEdgesOf(s);
	}

	/**
	 * Ritorna la transizione con stato sorgente s e target t.
	 * 
	 * @param s stato sorgente
	 * @param t stato target
	 * @return transizione con sorgente s e target t
	 */
	public Transition getTransitionFromState(State s, State t){
		return getEdge(s, t);
	}

	/** 
	 * Ritorna lo stato dell'automa corrispondente all'indice i
	 * 
	 * @param i indice dello stato da estrarre
	 * @return stato corrispondente all'indice i
	 */
	public State getStateByIndex(int i){
		// toArray allocates a larger array when needed; an out-of-range i throws.
		State[] ss=new State[2];
		ss=states.toArray(ss);
		
		return ss[i];
	}

	/** 
	 * Ritorna il set di stati target delle transizioni uscenti da s con etichetta action.
	 * 
	 * @param s stato sorgente
	 * @param action etichetta delle transizioni da considerare
	 * @return set di stati target delle transizioni uscenti da s con etichetta action
	 */
	public Set<State> getReachableStatesByAction(State s, String action){
		HashSet<State> hs=new HashSet<State>();
		Set<Transition> trans=outgoingTransitionOf(s);
			
		for(Transition t:trans){
			if(t.getAction().equals(action))
				hs.add(t.getTarget());
		}
		
		return hs;
	}

	/**
	 * Ritorna l'indice corrispondente allo stato all'interno del sortedTreeSet.
	 * 
	 * @param s stato da indicare
	 * @return indice dello stato, -1 se lo stato non e' presente
	 */
	public int getIndexByState(State s){
		// Position in the sorted order, found by a linear scan.
		int i=0;
		for(State ss:states){
			if(ss.equals(s))
				return i;
			i++;
		}
		
		return -1;		
	}
	
	/**
	 * Ritorna l'indice corrispondente allo stato con il nome dato all'interno del sortedTreeSet.
	 * 
	 * @param s nome dello stato da indicare
	 * @return indice dello stato, -1 se lo stato non e' presente
	 */
	public int getIndexByStateName(String s){
		int i=0;
		for(State ss:states){
			if(ss.getName().equals(s))
				return i;
			i++;
		}
		
		return -1;		
	}

	/**
	 * Restituisce true se l'automa e' target, false altrimenti
	 *
	 * @return true se l'automa e' target, false altrimenti
	 *
	 */
	public boolean isTarget() {
		return target;
	}

	/**
	 * Imposta l'automa come target se il parametro e' vero
	 *
	 * @param isTarget true se l'automa e' target, false altrimenti
	 */
	public void setTarget(boolean isTarget) {
		this.target = isTarget;
	}
	
	/**
	 * Ritorna la matrice di adiacenza tra gli stati dell'automa
	 * 
	 * @return la matrice di adiacenza tra gli stati dell'automa
	 */
	public boolean[][] adiacenceMatrix(){
		// Rows and columns follow the sorted state order; parallel edges collapse into a single
		// true.
		boolean[][] matrix=new boolean[states.size()][states.size()];
		int i=0;
		for(State s:states){		
			Set<Transition> stellaUsc = outgoingEdgesOf(s);
			for(Transition t: stellaUsc){
				int pos = indexOfState(t.getTarget());
				matrix[i][pos]=true;		
			}
			i++;
		}
		return matrix;
	}
	
	/**
	 * Ritorna l'insieme di transizioni dell'automa che non escono dallo stato
	 * 
	 * @param s stato di riferimento
	 * @return l'insieme di transizioni dell'automa che non escono dallo stato
	 */
	public Set<Transition> nonTransition(State s){
		HashSet<Transition> hs=new HashSet<Transition>();
		Set<Transition> trans=edgeSet();
		Set<Transition> stellaUsc=outgoingEdgesOf(s);
		for(Transition t:trans){
			if(!stellaUsc.contains(t))
				hs.add(t);
		}
		return hs;
	}
	
	/**
	 * Ritorna l'insieme di stati finali nell'automa
	 * 
	 * @return l'insieme di stati finali nell'automa
	 */
	public Set<State> getFinalStates(){
		Set<State> ss=new HashSet<State>();
		for(State s:states){
			if(!s.getDescription().equals(StateDescription.FINAL)&&
					!s.getDescription().equals(StateDescription.INITIAL_FINAL))
				continue;
			ss.add(s);
		}
		return ss;
	}
	
	/**
	 * Ritorna l'indice dello stato all'interno dell'automa, -1 se lo stato non e' presente.
	 * 
	 * @param s stato di riferimento 
	 * @return l'indice dello stato all'interno dell'automa
	 */
	private int indexOfState(State s){
		// With fewer than two states the array keeps a null slot; equals returns false for it, so
		// the lookup still works.
		State[] ss=new State[2];
		ss=states.toArray(ss);
		
		for(int i=0; i<ss.length; i++){
			if(s.equals(ss[i]))
				return i;
		}
		
		return -1;
	}
	
	private boolean checkSingleInitialState() {
		// True only when exactly one INITIAL_FINAL state exists; a third one does not reset ok to
		// true.
		boolean enconteredInitialState = false;
		boolean ok = false;
		for(State s : states) {
			if(s.getDescription() == StateDescription.INITIAL_FINAL && enconteredInitialState == false){
				enconteredInitialState = true;
				ok = true;
			}
			else if(s.getDescription() == StateDescription.INITIAL_FINAL && enconteredInitialState == true) {
					ok = false;
			}
		}		
		return ok;
	}
}
