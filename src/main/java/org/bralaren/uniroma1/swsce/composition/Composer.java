/*
 * Builds a composition of services from a target machine and a community of service machines by
 * model checking. writeSMV_TLV_KB writes both as an SMV model to KBURL + KBFILE.
 * calculateComposition runs the external tlv tool on that model and stops with false if the tool
 * fails or reports the specification unrealizable. Otherwise it rewrites the tool's text output as
 * a normalized .nor file, then reads that file into a MealyFsm, composition.xml and
 * composition.sql, all under ./composizioni/<OG>/. setKBFile must be called first, and
 * calculateComposition needs a non-null community.
 */
package org.bralaren.uniroma1.swsce.composition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.bralaren.uniroma1.swsce.fsm.Fsm;
import org.bralaren.uniroma1.swsce.fsm.MealyFsm;
import org.bralaren.uniroma1.swsce.fsm.MealyTransition;
import org.bralaren.uniroma1.swsce.fsm.State;
import org.bralaren.uniroma1.swsce.fsm.StateDescription;
import org.bralaren.uniroma1.swsce.fsm.Transition;
import org.bralaren.uniroma1.swsce.fsm.parser.FsmFileType;
import org.bralaren.uniroma1.swsce.fsm.parser.WSCDLParser;
import org.bralaren.uniroma1.swsce.fsm.parser.WSTSLParser;
import org.xml.sax.SAXException;

public class Composer {

    private Fsm target;
    private Community community;
    /**
     * Base directory "./composizioni/<OG>/" set by every constructor; every generated or read file
     * lives there.
     */
    private String KBURL;
    /**
     * Model file name, set only through setKBFile; its last four characters are cut off and
     * replaced by .smv, .txt or .nor, so it needs a four-character extension such as ".smv".
     */
    private String KBFILE;
    /**
     * Always equal to KBURL; only createOGTableScript reads the .nor file through it.
     */
    private String URLCOMP;
    /**
     * Names both the output folder and the SQL tables.
     */
    private String OG;

    /**
     * Leaves target and community null, so only normalizeOutput can run; writeSMV_TLV_KB then
     * writes nothing.
     */
    public Composer(String OG) {
	this.KBURL = "./composizioni/" + OG + "/";
	this.URLCOMP = this.KBURL;
	this.OG = OG;

    }

    public Composer(Fsm target, String OG) {
	this.KBURL = "./composizioni/" + OG + "/";
	this.URLCOMP = this.KBURL;
	this.target = target;
	this.community = null;
	this.OG = OG;
    }

    public Composer(Community c, String OG) {
	this.KBURL = "./composizioni/" + OG + "/";
	this.URLCOMP = this.KBURL;
	this.community = c;
	this.target = null;
	this.OG = OG;
    }

    public Composer(Fsm target, Community c, String OG) {
	this.KBURL = "./composizioni/" + OG + "/";
	this.URLCOMP = this.KBURL;
	this.target = target;
	this.community = c;
	this.OG = OG;
    }

    public void setKBFile(String fileName) {
	this.KBFILE = fileName;
    }

    public Fsm getTarget() {
	return target;
    }

    public void setTarget(Fsm target) {
	// Mutates the passed machine itself, giving it id 0, before storing it.
	target.setId(0);
	this.target = target;
    }

    /**
     * Picks the SAX handler by file type; any other type leaves target unchanged, and parse or I/O
     * errors are only printed, so target also stays as before.
     */
    public void setTarget(File fsm, FsmFileType inputType) {
	SAXParserFactory parserFact = SAXParserFactory.newInstance();
	SAXParser parser = null;
	try {
	    parser = parserFact.newSAXParser();
	    if (inputType.equals(FsmFileType.WSCDL)) {
		WSCDLParser wp = new WSCDLParser();
		parser.parse(fsm, wp);
		Fsm s = wp.getFsm();
		// Marks the parsed machine as the target; storing it through setTarget(Fsm) also gives it
		// id 0.
		s.setTarget(true);
		this.setTarget(s);
	    }
	    if (inputType.equals(FsmFileType.WSTSL)) {
		WSTSLParser wp = new WSTSLParser(fsm);
		parser.parse(fsm, wp);
		Fsm s = wp.getFsm();
		s.setTarget(true);
		this.setTarget(s);
	    }
	} catch (SAXException ex) {
	    ex.printStackTrace();
	} catch (ParserConfigurationException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Returns false if tlv cannot start, exits non-zero, reports an unrealizable specification, or
     * its output cannot be read. Otherwise it writes the .nor, XML and SQL files and returns true;
     * exceptions from those later steps reach the caller.
     */
    public boolean calculateComposition() throws Exception {

	// COMPOSITION COMPUTATION
	String perc = KBURL + KBFILE;
	// Example: KBURL "./composizioni/Test9/" and KBFILE "Test9.smv" give
	// "./composizioni/Test9/Test9", so tlv reads Test9.smv and its output goes to Test9.txt.
	perc = perc.substring(0, perc.length() - 4);
	try {
	    // No working directory is set, so tlv and comp-inv.pf are looked up relative to the JVM's
	    // own working directory.
	    ProcessBuilder pb = new ProcessBuilder("tlv", "comp-inv.pf", perc + ".smv");
	    pb.redirectOutput(new File(perc + ".txt"));
	    Process thePr = pb.start();
	    // Closing tlv's standard input gives it end-of-input at once, so it cannot block waiting
	    // for input.
	    OutputStream os = thePr.getOutputStream();
	    os.close();
	    if (thePr.waitFor() != 0) {
		System.err.println("exit value = " + thePr.exitValue());
		return false;
	    }

	} catch (Throwable t) {
	    t.printStackTrace();
	    return false;
	}

	// check se esiste una composizione
	FileReader fr;
	// An output that can't be read means no composition.
	try {
	    fr = new FileReader(perc + ".txt");
	    BufferedReader br = new BufferedReader(fr);
	    String s = br.readLine();

	    while (s != null) {

		if (s.trim().equals("Specification is unrealizable")) {
		    br.close();
		    return false;
		}
		s = br.readLine();
	    }
	    br.close();
	} catch (IOException e) {
	    e.printStackTrace();
	    return false;
	}

	// Must run before parseComposition and createOGTableScript, since both read the .nor file it
	// writes.
	normalizeOutput();

	//scrive l'automa nel XML
	MealyFsm compo = parseComposition();
	writeXMLComposition(compo);
	// The community size sets how many State_S columns the SQL table gets.
	createOGTableScript(OG, community.getSize());

	return true;
    }

    /**
     * Writes composition.sql: drops and recreates the two tables, then adds one insert per state
     * block and one per (source, target) pair from the .nor file, parsed the same way as in
     * parseComposition.
     */
    private void createOGTableScript(String OG, int n) {
	FileWriter fw = null;
	try {
	    fw = new FileWriter("./composizioni/" + OG + "/composition.sql");
	} catch (IOException e) {
	    e.printStackTrace();
	}
	PrintWriter pw = new PrintWriter(fw, true);

	pw.println("DROP TABLE " + OG + " cascade;");
	pw.println("DROP TABLE " + OG + "_nextState cascade;");
	pw.println();
	// Example with n = 2: columns STATE, IN_ACT, TargetState, State_S1, State_S2, OUT_ACT, which
	// is six columns, matching each insert's 'Statek' plus n + 3 values.
	String sqlCreate = "CREATE TABLE " + OG + " (" + "\r\n"
		+ "\tSTATE varchar(10) primary key, " + "\r\n"
		+ "\tIN_ACT varchar(30) not null, " + "\r\n"
		+ "\tTargetState VARCHAR(4) not null, " + "\r\n";
	String sqlCreate2 = "CREATE TABLE " + OG + "_nextState(" + "\r\n"
		+ "\tSTATE_SOURCE varchar(20) references " + OG + "(STATE), " + "\r\n"
		+ "\tSTATE_TARGET varchar(20) references " + OG + "(STATE)" + "\r\n"
		+ ");";

	for (int i = 1; i <= n; i++) {
	    sqlCreate += "\tState_S" + i + " VARCHAR(4) not null," + "\r\n";
	}
	sqlCreate += "\tOUT_ACT varchar(4) not null" + "\r\n"
		+ ");";
	pw.println(sqlCreate + "\r\n");
	pw.println(sqlCreate2 + "\r\n");

	try {

	    String insertSql = "INSERT INTO " + OG + " values (";
	    FileReader fr = new FileReader(URLCOMP + KBFILE.substring(0, KBFILE.length() - 4) + ".nor");
	    BufferedReader br = new BufferedReader(fr);

	    String s = br.readLine();
	    int k = 1;
	    String[] componenti = new String[n + 4];
	    int z = 0;

	    // Skips everything before the first state block.
	    while (!(s.equals("State 1"))) {
		s = br.readLine();
	    }

	    while (!s.equals("")) {
		z = 0;
		s = br.readLine();
		while (!s.equals("")) {
		    s = s.trim();
		    String[] linea = s.split(",");
		    for (int i = 0; i < linea.length; i++) {
			if (!linea[i].trim().equals("")) {
			    String[] st = linea[i].trim().split("=");
			    componenti[z++] = st[1].trim();
			}
		    }
		    s = br.readLine();
		    s = s.trim();
		}
		String sql = insertSql + "'State" + k + "'";
		k++;
		// Writes the first n + 3 values in file order; IN_ACT gets the first and OUT_ACT the last.
		for (int y = 0; y < n + 3; y++) {
		    sql += ",'" + componenti[y] + "'";
		}
		sql += ")";
		pw.println(sql + ";");
		s = br.readLine();
		s = s.trim();

	    }
	    s = br.readLine();
	    s = s.trim();
	    s = br.readLine();
	    s = br.readLine();
	    pw.println();
	    // Each line is split on single spaces: token 1 is the source, token 4 the first target,
	    // and tokens from 5 on are further targets. Example: tokens [a, 1, b, c, 2, 3] give rows
	    // ('State1','State2') and ('State1','State3').
	    while (!s.equals("")) {
		String[] linea = s.split(" ");
		String source = linea[1].trim();
		String target = linea[4].trim();
		String sqlInsert = "insert into " + OG + "_nextState values('State" + source + "','State" + target + "');";
		pw.println(sqlInsert);
		for (int i = 5; i < linea.length; i++) {
		    target = linea[i].trim();
		    sqlInsert = "insert into " + OG + "_nextState values('State" + source + "','State" + target + "');";
		    pw.println(sqlInsert);
		}
		s = br.readLine();
	    }
	    br.close();

	} catch (IOException e) {

	    e.printStackTrace();
	}
	pw.close();
    }

    /**
     * Writes composition.xml with one STATE element per state, one TRANSITION element per distinct
     * outgoing action, and a TARGET element for each transition with that action; an I/O error is
     * thrown to the caller.
     */
    private void writeXMLComposition(MealyFsm m) throws Exception {

	FileWriter fw = new FileWriter("./composizioni/" + OG + "/composition.xml");
	PrintWriter pw = new PrintWriter(fw, true);
	pw.println("<TS>");
	Set<State> states = m.getStates();
	for (State s : states) {
	    pw.println("\t<STATE name=\"" + s.getName() + "\">");
	    Set<Transition> transitions = m.outgoingTransitionOf(s);
	    // Actions already written for this state.
	    Set<String> written = new HashSet<String>();
	    for (Transition trans : transitions) {
		MealyTransition t = (MealyTransition) trans;
		// One TRANSITION element per action
		if (!written.add(t.getAction()))
		    continue;
		pw.println("\t\t<TRANSITION action=\"" + t.getAction() + "\">");
		// Lists every transition with this action, each with its own service, so a
		// nondeterministic action produces several TARGET elements.
		for (Transition _t : transitions) {
		    if (_t.getAction().equals(t.getAction()))
			pw.println("\t\t\t<TARGET state=\"" + _t.getTarget().getName() + "\" service=\"" + ((MealyTransition) _t).getService() + "\"/>");
		}
		pw.println("\t\t</TRANSITION>");
	    }
	    pw.println("\t</STATE>");
	}
	pw.println("</TS>");
	pw.close();

    }

    /**
     * Reads the .nor file into a MealyFsm. It reads state blocks from "State 1" up to two
     * consecutive blank lines and keys each block's values as "State1", "State2", and so on. It
     * then reads the transition lines that follow, up to the next blank line.
     */
    private MealyFsm parseComposition() throws Exception {
	File normalized = new File(KBURL + KBFILE.substring(0, KBFILE.length() - 4) + ".nor");
	FileReader fr = new FileReader(normalized);
	BufferedReader br = new BufferedReader(fr);
	MealyFsm compo = new MealyFsm();
	Hashtable<String, String[]> db = new Hashtable<String, String[]>();
	String s;
	// Has 3 + community.size() slots; only its length is used after the loop, to find the last
	// slot.
	String[] tupla = new String[3 + community.size()];

	s = br.readLine();
	int k = 1;
	int n = community.getSize();
	String[] componenti = new String[n + 4];
	int z = 0;

	// Throws NullPointerException if the file ends before a line equal to "State 1".
	while (!(s.equals("State 1"))) {
	    s = br.readLine();
	}

	// A block ends at a blank line; the line after it is either the next block's header or a
	// second blank line that ends the state list.
	while (!s.equals("")) {
	    tupla = new String[3 + community.size()];
	    z = 0;
	    s = br.readLine();
	    // Each value line holds comma-separated "name = value" pairs; only the part after '=' is
	    // kept, in file order.
	    while (!s.equals("")) {
		s = s.trim();
		String[] linea = s.split(",");
		for (int i = 0; i < linea.length; i++) {
		    if (!linea[i].trim().equals("")) {
			String[] st = linea[i].trim().split("=");
			componenti[z++] = st[1].trim();
		    }
		}
		s = br.readLine();
		s = s.trim();
	    }
	    for (int y = 0; y < n + 3; y++) {
		tupla[y] = componenti[y];
	    }
	    // A fresh tupla is stored for each block, but componenti is reused, and z is reset so the
	    // next block overwrites it from slot 0.
	    db.put("State" + k, tupla);
	    s = br.readLine();
	    s = s.trim();
	    k++;
	}

	// Once the state list ends, the next two lines are skipped and the third is the first
	// transition line.
	s = br.readLine();
	s = s.trim();
	s = br.readLine();
	s = br.readLine();
	State ss;

	while (!s.equals("")) {
	    String[] linea = s.split(" ");
	    String source = linea[1].trim();
	    // The state named "1" is created as INITIAL_FINAL; every other source and every target is
	    // TRANSIENT.
	    if (!source.equals("1")) {
		ss = new State(source, StateDescription.TRANSIENT);
	    } else {
		ss = new State(source, StateDescription.INITIAL_FINAL);
	    }
	    String target = linea[4].trim();
	    State tt = new State(target, StateDescription.TRANSIENT);
	    // The action and the service come from the target state's tuple: its first value is the
	    // action and its last value, parsed as an int, is the service, so a non-numeric value
	    // throws NumberFormatException.
	    MealyTransition t = new MealyTransition(db.get("State" + target)[0], ss,
		    tt, Integer.parseInt(db.get("State" + target)[tupla.length - 1]));
	    compo.addTransition(t);
	    for (int i = 5; i < linea.length; i++) {
		target = linea[i].trim();
		tt = new State(target, StateDescription.TRANSIENT);
		t = new MealyTransition(db.get("State" + target)[0], ss, tt,
			Integer.parseInt(db.get("State" + target)[tupla.length - 1]));
		compo.addTransition(t);
	    }
	    s = br.readLine();
	}
	br.close();

	return compo;
    }

    /**
     * Copies the tlv output (.txt) line by line to .nor. On lines starting with "In" it keeps only
     * the In.S, In.action, In.T and Out fields, each followed by ", ". Errors are only printed.
     */
    private void normalizeOutput() {

	// NORMALIZZAZIONE OUTPUT
	File to_normalize = new File(KBURL + KBFILE.substring(0, KBFILE.length() - 4) + ".txt");
	File normalized = new File(KBURL + KBFILE.substring(0, KBFILE.length() - 4) + ".nor");

	try {
	    FileReader fr = new FileReader(to_normalize);
	    FileWriter fw = new FileWriter(normalized);

	    BufferedReader br = new BufferedReader(fr);
	    PrintWriter pw = new PrintWriter(fw, true);

	    String temp = br.readLine();
	    String daScrivere = "";

	    int j = 1;

	    while (temp != null) {

		if (temp.startsWith("State")) {
		    // j is the next expected service number and restarts at 1 for each state block.
		    j = 1;
		}

		daScrivere = "";

		if (temp.startsWith("In")) {
		    String[] componenti = temp.split(",");

		    for (int i = 0; i < componenti.length; i++) {
			componenti[i] = componenti[i].trim();

			if ((componenti[i].startsWith("In.S"))) {

			    // Example: "In.S2 = 1" gives "2 = 1", whose first digit is compared with j.
			    temp = componenti[i].substring(4);

			    // a skipped service index is filled in with value 0
			    if (Integer.parseInt(temp.substring(0, 1)) != j) {
				daScrivere += "In.S" + j + " = 0, ";
				daScrivere += componenti[i] + ", ";
				j++;
			    } else {
				daScrivere += componenti[i] + ", ";
			    }

			    j++;
			}

			if ((componenti[i].startsWith("In.action"))) {

			    daScrivere += componenti[i] + ", ";

			}

			if ((componenti[i].startsWith("In.T"))) {

			    daScrivere += componenti[i] + ", ";
			}

			if ((componenti[i].startsWith("Out"))) {
			    daScrivere += componenti[i] + ", ";
			}

		    }
		} else {
		    // Lines not starting with "In", including headers and blank lines, are copied
		    // unchanged, so the block layout that parseComposition expects is kept.
		    daScrivere += temp;
		}
		pw.println(daScrivere);

		temp = br.readLine();
	    }
	    br.close();
	    pw.close();

	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Collects the set of distinct actions of the target and of every service; both must be
     * non-null.
     */
    private Set<String> getAllActions() {
	HashSet<String> hs = new HashSet<String>();
	for (Transition t : this.target.getTransitions()) {
	    hs.add(t.getAction());
	}

	for (Fsm fsm : this.community.getServices()) {
	    for (Transition t : fsm.getTransitions()) {
		hs.add(t.getAction());
	    }
	}
	return hs;
    }

    /**
     * Writes the NuSMV/TLV model only when both target and community are set; otherwise it does
     * nothing. An IOException reaches the caller as an UncheckedIOException.
     */
    public void writeSMV_TLV_KB() {


	if (this.target != null && this.community != null) {

	    try {
		PrintWriter pw = new PrintWriter(new FileOutputStream(KBURL + this.KBFILE), true);
		pw.println("-- KBFILE: " + KBFILE);
		pw.println("MODULE main");
		pw.println("VAR");
		// Out picks a service index on each step and In moves the target and services; good holds
		// while no failure occurs.
		pw.println("\tIn:  system Input(Out.index);");
		pw.println("\tOut: system Output;");
		pw.println("DEFINE");
		pw.println("\tgood := !In.failure;");

		pw.println();
		pw.println("MODULE Output");
		pw.println("VAR");
		// Index starts at 0 and afterwards takes any value in 1..N, so from the second step on
		// exactly one service is selected.
		pw.println("\tindex : 0.." + this.community.getSize() + ";");
		pw.println("ASSIGN");
		pw.println("\tinit(index) := 0;");
		pw.println("\tnext(index) := 1.." + this.community.getSize() + ";");

		pw.println();
		pw.println("MODULE Input(index)");
		pw.println("VAR");
		// The action domain is nil plus every community action.
		String acts = "{nil";
		for (String s : this.community.getActions()) {
		    acts += "," + s;
		}
		acts += "};";
		pw.println("\taction  : " + acts);
		pw.println("\tT1 : mT1(action);");

		String servicesFailure = "(";
		String _final = "(T1.final -> (";
		// Example with two services: failure := (S1.failure | S2.failure) | !(T1.final ->
		// (S1.final & S2.final)).
		for (int i = 1; i <= this.community.size(); i++) {
		    pw.println("\tS" + i + " : mS" + i + "(index,action);");

		    if (i < this.community.size()) {
			servicesFailure += "S" + i + ".failure | ";
			_final += "S" + i + ".final & ";
		    } else {
			servicesFailure += "S" + i + ".failure)";
			_final += "S" + i + ".final))";
		    }
		}
		pw.println("DEFINE");
		pw.println("\t failure:= " + servicesFailure + " | !" + _final + ";");
		pw.println();
		pw.println("MODULE mT1(act)");
		pw.println("VAR");
		// Every module starts at location 0; locations are the machine's state indices.
		pw.println("\tloc : 0.." + (this.target.stateSize() - 1) + ";");
		pw.println("ASSIGN");
		pw.println("\tinit(loc) := 0;");
		pw.println("\tinit(act) := nil;");
		pw.println("\tnext(loc) :=");
		pw.println("\tcase");
		pw.println();

		for (int i = 0; i < this.target.stateSize(); i++) {
		    String _state = "loc = " + i;
		    State thisState = target.getStateByIndex(i);
		    if (thisState.getDescription().equals(StateDescription.FINAL)) {
			// A final state may stay put when no action is requested.
			pw.println("\t\t" + _state + " & act = nil : " + i + ";");
		    }
		    for (Transition t : this.target.outgoingTransitionOf(thisState)) {
			String _act = "act = " + t.getAction();
			pw.println("\t\t" + _state + " & " + _act + ": " + this.target.getIndexByState(t.getTarget()) + ";");

		    }

		}
		pw.println();
		pw.println("\t\tTRUE: loc;");
		pw.println("\tesac;");
		pw.println();
		pw.println("\tnext(act) :=");
		pw.println("\tcase");

		// The next action is chosen from the actions leaving the state just reached; at the
		// initial state with act = nil, it is any action leaving that state.
		Set<Transition> _st = this.target.outgoingTransitionOf(target.getInitialState());
		int id = target.getIndexByState(target.getInitialState());
		String temp = "loc = " + id + " & act = nil : {";
		for (Transition t : _st) {
		    temp = temp + t.getAction() + ",";
		}
		temp = temp.substring(0, temp.length() - 1);
		temp += "};";
		pw.println("\t\t" + temp);

		for (int i = 0; i < this.target.stateSize(); i++) {
		    for (Transition t : this.target.outgoingTransitionOf(target.getStateByIndex(i))) {
			String _temp = "loc = " + i + " & act = " + t.getAction() + " : ";
			String _acts = " {";
			State st = t.getTarget();
			Set<Transition> s_t = this.target.outgoingTransitionOf(st);
			for (Transition _t : s_t) {
			    _acts = _acts + _t.getAction() + ",";
			}
			_acts = _acts.substring(0, _acts.length() - 1);
			_acts += "};";
			// A transition into a state with no outgoing transitions adds no line, so a later
			// branch decides its next action.
			if (!(s_t.isEmpty())) {
			    pw.println("\t\t" + _temp + _acts);
			}
		    }

		}
		// SMV case branches are tried in order, so this nil branch applies only where no earlier
		// branch matched.
		String orLoc = "(";

		for (State _s : this.target.getStates()) {
		    if (!(_s.getDescription().equals(StateDescription.INITIAL_FINAL))) {
			orLoc += "loc = " + this.target.getIndexByState(_s) + " | ";
		    }
		}
		// Cuts the trailing "| ", leaving one space before the closing parenthesis.
		orLoc = orLoc.substring(0, orLoc.length() - 2);
		orLoc += ") : {nil};";
		pw.println("\t\t" + orLoc);
		pw.println("\t\tTRUE : {act};");
		pw.println("\tesac;");
		pw.println("DEFINE");
		String _f = "final := (";
		Set<State> _fin = this.target.getFinalStates();
		for (State s : _fin) {
		    _f += " loc = " + this.target.getIndexByState(s) + "|";
		}
		_f = _f.substring(0, _f.length() - 1);
		_f += ");";
		pw.println("\t" + _f);

		// Module names use getId(), while Input instantiates mS1..mS<size> by position, so the
		// service ids must be exactly 1..size.
		for (Fsm fsm : this.community.getServices()) {
		    pw.println("MODULE mS" + fsm.getId() + "(index,action)");
		    pw.println("DEFINE");
		    pw.println("VAR");
		    pw.println("\tloc : 0.." + (fsm.stateSize() - 1) + ";");
		    pw.println("ASSIGN");
		    pw.println("\tinit(loc) := 0;");
		    pw.println("\tnext(loc) :=");
		    pw.println("\tcase");
		    // An unselected service keeps its location.
		    pw.println("\t\tindex !=" + fsm.getId() + " : loc;");

		    LinkedList<String> hs = new LinkedList<String>();
		    for (int i = 0; i < fsm.stateSize(); i++) {
			String _state = "loc = " + i;
			State thisState = fsm.getStateByIndex(i);
			if (thisState.getDescription().equals(StateDescription.FINAL)) {
			    pw.println("\t\t" + _state + " & action = nil : {" + i + "};");
			    hs.add(_state + " & action in {nil}");
			}
			for (Transition t : fsm.outgoingTransitionOf(thisState)) {
			    String _act = "action in {" + t.getAction() + "}";
			    String _temp = "{";
			    // Every state reachable by this action is a possible next location, which models
			    // nondeterministic services.
			    for (State _s : fsm.getReachableStatesByAction(thisState, t.getAction())) {
				_temp += fsm.getIndexByState(_s) + ",";
			    }
			    _temp = _temp.substring(0, _temp.length() - 1);
			    _temp += "}";
			    pw.println("\t\t" + _state + " & " + _act + ":" + _temp + ";");
			    // Records every guard that permits a move, for the failure definition below.
			    hs.add(_state + " & " + _act);
			}
		    }
		    pw.println("TRUE : loc;");
		    pw.println("esac;");
		    pw.println("DEFINE");
		    // A selected service fails when none of its guards holds: it has no transition for the
		    // requested action and is not idling at a final state with nil.
		    String f = "failure := index = " + fsm.getId() + " & !(";
		    for (String s : hs) {
			f += "(" + s + ")|";
		    }
		    f = f.substring(0, f.length() - 1);
		    f += ");";
		    pw.println(f);
		    _f = "final := (";
		    _fin = fsm.getFinalStates();
		    for (State s : _fin) {
			_f += " loc = " + fsm.getIndexByState(s) + "|";
		    }
		    _f = _f.substring(0, _f.length() - 1);
		    _f += ");";
		    pw.println("\t" + _f);

		    pw.println();
		}
		pw.close();
	    } catch (IOException ex) {
		throw new UncheckedIOException(ex);
	    }
	}


    }

    /**
     * Only normalizes ./composizioni/Test9/Test9.txt into Test9.nor; it neither runs tlv nor
     * builds any model.
     */
    public static void main(String arg[]) {
	String OG = "Test9";
	Composer c = new Composer(OG);
	c.setKBFile(OG + ".smv");
	c.normalizeOutput();
    }

}
