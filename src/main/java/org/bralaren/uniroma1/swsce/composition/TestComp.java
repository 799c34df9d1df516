/*
 * Builds a community of services from the WSTSL files in ./composizioni/<name>/wstsl, where <name>
 * is the working directory name given as the first argument. It parses a target service, writes
 * the knowledge base to <name>.smv and runs the composition through Composer, calling these steps
 * in this order. When the composition succeeds, it prints the matching .nor file from its "State
 * 1" line to the end.
 */
package org.bralaren.uniroma1.swsce.composition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.bralaren.uniroma1.swsce.fsm.parser.FsmFileType;

public class TestComp {
	
	
	public static void main(String[] args) throws Exception{
	    // With no argument, the program exits with status 1 before touching any file.
	    if(args.length < 1){
	            System.out.println("ERRORE! inserire il nome della directory di lavoro");
	            System.exit(1);
	    }
	            
	    String OG = args[0];
	    System.out.println("********************************************************");
	    System.out.println("Initializing....");
	    
	    Community cm = new Community();
	    File dir = new File("./composizioni/"+OG+"/wstsl");
	    System.out.println("Working dir: " + OG);
	    
	    // listFiles returns null when the directory is missing.
	    File[] wstsl = dir.listFiles();
	    if(wstsl == null){
	            System.out.println("ERRORE! directory non trovata: " + dir);
	            System.exit(1);
	    }
	    // Subdirectories are skipped, so the target file, which sits in wstsl/target, is never
	    // added to the community.
	    for (File f : wstsl) {
			
			//accetta solo files...
			if(f.isDirectory())
				continue;
			cm.addService(f, FsmFileType.WSTSL);
		}
	    System.out.println("Community parsed.");
	    Composer test= new Composer(cm, OG);
	    
	    File target = new File("./composizioni/"+OG+"/wstsl/target/" + OG + ".wstsl");
	    test.setTarget(target, FsmFileType.WSTSL);
	    System.out.println("Target parsed.");
	    
	    System.out.println("KB base written on file: "+ OG + ".smv\r\n");
	
	    test.setKBFile(OG + ".smv");
	    test.writeSMV_TLV_KB();

	    System.out.println("********************************************************\r\n");
	    
	    System.out.print("Starting composition...");
	    if(test.calculateComposition()) {
	        System.out.println(" Specification is realizable! \r\n" +
	        		"see composition.xml.");
	        //visualizza nuovamente la nor creata
	        FileReader fr = new FileReader("./composizioni/" + OG +"/" + OG + ".nor");
	        BufferedReader br = new BufferedReader(fr);
	        String s;
	        
	        //scorre fino alla composizione
	        s = br.readLine();
	        // The file must contain a line exactly equal to "State 1"; the check is
	        // case-sensitive.
	        while(!s.equals("State 1"))
	        		s = br.readLine();
	        
	        //scrive a video la porzione
	        System.out.println();
	        // Prints from "State 1" to the end of the file.
	        while(s!=null) {
	        		// The first line printed is "State 1" itself, since s still holds it on entry.
	        		System.out.println(s);
	        		s = br.readLine();
	        }
	        br.close();
	    }else{
	        System.out.println("Composition failed.");
	    }
	}
}
