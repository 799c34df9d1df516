package org.bralaren.uniroma1.swsce.fsm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	 * Minimizza l'automa per raffinamento di partizioni.
	 *
	 * Gli stati sono raggruppati per descrizione; un gruppo si divide finche' due
	 * suoi stati differiscono nell'insieme di (azione, servizio, gruppo del target)
	 * delle transizioni uscenti. Di ogni gruppo resta il primo stato nell'ordine
	 * dell'automa: le transizioni sono rivolte agli stati che restano e gli altri
	 * sono rimossi.
	 */
	public void minimizeFsm(){
		Map<State, Object> group = new HashMap<State, Object>();
		for (State s : getStates())
			group.put(s, s.getDescription());
		int groups;
		Map<List<Object>, Integer> ids;
		do {
			groups = new HashSet<Object>(group.values()).size();
			Map<State, Object> refined = new HashMap<State, Object>();
			ids = new HashMap<List<Object>, Integer>();
			for (State s : getStates()) {
				Set<List<Object>> out = new HashSet<List<Object>>();
				for (Transition t : outgoingTransitionOf(s))
					out.add(Arrays.asList(t.getAction(), ((MealyTransition) t).getService(),
							group.get(t.getTarget())));
				List<Object> signature = Arrays.asList(group.get(s), out);
				if (!ids.containsKey(signature))
					ids.put(signature, ids.size());
				refined.put(s, ids.get(signature));
			}
			group = refined;
		} while (ids.size() > groups);

		Map<Object, State> kept = new HashMap<Object, State>();
		for (State s : getStates())
			if (!kept.containsKey(group.get(s)))
				kept.put(group.get(s), s);
		Set<Transition> transitions = getTransitions();
		for (State s : getStates())
			if (kept.get(group.get(s)) != s)
				removeVertex(s);
		for (Transition t : transitions) {
			if (containsEdge(t))
				continue;
			t.setSource(kept.get(group.get(t.getSource())));
			t.setTarget(kept.get(group.get(t.getTarget())));
			addEdge(t.getSource(), t.getTarget(), t);
		}
	}
}
