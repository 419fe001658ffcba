package org.lanvatia.psh.jfruit2.main;

import java.io.File;

import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;

/**
 * Allows to launch JFruit2 using jar libraries (jfruit2.jar).
 * 
 *
 */
public class JLaunch extends Launch {

	/**
	 * Constructor inits a new ParameterFactory 
	 */
	public JLaunch() {
		super();
	}
	
	/**
	 * Constructor inits with an already filled up ParametersFactory
	 * 
	 * @param paramFct ParametersFactory to use
	 */
	public JLaunch(ParametersFactory paramFct) {
		super(paramFct);
	}
	
    /**
	 * Reads, checks and prints the parameters file.
	 *
	 * @param pathname path of the parameters file
	 */
    public void readProperties(String pathname) {
    	// Every exception and error is printed and swallowed, so callers get no signal. readInput,
    	// run and initInput check paramFct.isValid() instead.
    	try {
	    	
	    	// Read parameter options
	        File fParam = new File(pathname);
	        if(!fParam.exists()) {
	            // Raised only to reach the catch below with a readable message.
	            throw new ParseException(
	            		"File " + fParam.getPath() + " not found");
	        }
	    	
	        // Parameter Factory
	    	paramFct.load(fParam, null);
	        paramFct.writeAndCheck();
	        
	    	// print parameters
	        paramFct.print();
	    
    	} catch (Exception e) {
        	String message = (e.getMessage() == null) ?
        			e.toString() : e.getMessage();
        	System.out.println("FATAL : " + message);
        } catch (Error e) {
        	String message = (e.getMessage() == null) ?
        			e.toString() : e.getMessage();
        	System.out.println("FATAL : " + message);
        }
    }
    
    /**
	 * Reads the input file between the begin and end days.
	 *
	 * @param begin beginning day
	 * @param end end day
	 * @param pathname path of the input file
	 */
    public void readInput(int begin, int end, String pathname) {
    	try {
    		// A failed readProperties leaves the parameters invalid, which this guard catches.
    		if(paramFct == null || !paramFct.isValid()) {
	    		throw new ConfigurationException(
	    				"Parameters must be read before calling \"readInput\" method");
	    	}
    	
	    	// Init Input
	    	input = new Input(paramFct);
	    	
	        // Input file
	        File fInput = new File(pathname);
	        
	        // Parameter options
	        this.begin = begin;
	       
	        // end is taken from what fromFile returns, not from the argument.
	        this.end = input.fromFile(fInput, begin, end);
	    
    	} catch (Exception e) {
        	String message = (e.getMessage() == null) ?
        			e.toString() : e.getMessage();
        	System.out.println("FATAL : " + message);
        } catch (Error e) {
        	String message = (e.getMessage() == null) ?
        			e.toString() : e.getMessage();
        	System.out.println("FATAL : " + message);
        }
    }
    
    /**
	 * Runs the model and writes the results to a file if a path is given.
	 *
	 * @param pathname path of the output file, or null
     * @throws Exception 
     * @throws ArithmeticException 
	 */
    public void run(String pathname) throws ArithmeticException, Exception, Error {
    	// Unlike the read methods, run throws its failures to the caller.
    	if(paramFct == null || !paramFct.isValid()) {
    		throw new ConfigurationException(
    				"Parameters must be read before calling \"run\" method");
    	}
    
    	if(input == null || !input.isValid()) {
    		throw new ConfigurationException(
    				"Input File must be read before calling \"run\" method");
    	}
    			
		// Init results structures
        result = new Result();
        int active = paramFct.getJfruit2Param().getActive();
        // The Result is sized from the input length and must exist before loop writes to it.
        result.init(input.getLength(), input.getAge2Minute(), active);
        input.resetLine();
        // Create the model
        newModel();
        // loop
        loop();

        // Create output file, if it is the case
        if(pathname != null) {
	       	// With a null pathname, results stay only in memory, available through getResult.
	       	File fOutput = new File(pathname);
	       	result.toFile(fOutput);
        }  
    }
    
    /**
     * Init and Input from user values
     * 
     * @param delta Size of input (in minute)
     * @throws ConfigurationException
     */
    public Input initInput(int delta) throws ConfigurationException {
    	if(paramFct == null || !paramFct.isValid()) {
    		throw new ConfigurationException(
    				"Parameters must be read before calling \"initInput\" method");
    	}
    	input = new Input(paramFct);
    	// The delta must be set before init and alloc prepare this Input. The models built below
    	// read from it, so the caller fills this same object rather than replacing it.
    	input.setDelta(delta);
    	input.init(2);
    	input.alloc();
    	
    	// Create the model
        newModel();
        
        return input;
    }
    
}
