/*
 * SAX handler that builds one State for each element named "state", with the name matched
 * case-insensitively. It reads the element's name and tipology attributes and keeps the States in
 * document order. Every other element, text and document event is ignored. Run the parse first,
 * then read the result through getStates.
 */
package org.bralaren.uniroma1.swsce.fsm.parser;

import java.util.ArrayList;

import org.bralaren.uniroma1.swsce.fsm.State;
import org.bralaren.uniroma1.swsce.fsm.StateDescription;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class preParseWSTSL extends DefaultHandler {
	
	/**
	 * getStates returns this list itself, not a copy.
	 */
	private ArrayList<State> states = new ArrayList<State>();
	
	private State currentState = null;
	
	
	public ArrayList<State> getStates() {
		return states;
	}
	
	@Override
	public void startDocument() {}
	
	@Override
	public void endDocument() {}
	
	@Override
	public void characters(char[] ch, int start, int len) {}
	
	
	
	
	@Override
	public void startElement(String namespaceURI, String localName,
		String qName, Attributes atts) {
		
		
		if (qName.equalsIgnoreCase("state")) {
			currentState = new State();
			
			currentState.setName(atts.getValue("name"));
	
			// Only the exact values "initial-final", "final" and "transient" set a description;
			// any other value sets none.
			String tipology = atts.getValue("tipology");
			
			if (tipology.equals("initial-final"))
				currentState.setDescription(StateDescription.INITIAL_FINAL);
			
			if (tipology.equals("final"))
				currentState.setDescription(StateDescription.FINAL);
			
			if (tipology.equals("transient"))
				currentState.setDescription(StateDescription.TRANSIENT);
			
			// The State is added even when its tipology matched none of the three values.
			states.add(currentState);
		}
		
	} // startElement()
	
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
	} // endElement()
	
	

}
