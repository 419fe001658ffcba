package org.lanvatia.psh.jfruit2.main;

import java.util.ArrayList;

import org.apache.log4j.MDC;
import org.lanvatia.psh.jfruit2.config.Jfruit2Parameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;
import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.model.Citrate;
import org.lanvatia.psh.jfruit2.model.Growth;
import org.lanvatia.psh.jfruit2.model.Malate;
import org.lanvatia.psh.jfruit2.model.Model;
import org.lanvatia.psh.jfruit2.model.Sugar;
import org.lanvatia.psh.jfruit2.model.Sugar2;

/**
 * Abstract class launch mandatory step and models to 
 * start Jfruit problems.
 * 
 *
 */
public abstract class Launch {
	
	/** Log. */
	protected static Log log;
	
	/** Parameter Factory. */
    protected ParametersFactory paramFct;
	/** Begin age of literal running. */
	protected int begin;
	/** End age of literal running. */
	protected int end;
	/** Ressources implementation. All data come from here.
	 * @see Input
	 *  */
	protected Input input;
	/** Results of the run.
	 * @see Result
	 *  */
	protected Result result;
	/** The list of the active models.
	 * @see Model */
	protected ArrayList<Model> fms = new ArrayList<Model>();
	/** Outputs of all models for the current step. */
	protected ArrayList<double[]> values = new ArrayList<double[]>();
	/** Shortcut to System.getProperty("line.separator"); */
	protected final String newline = System.getProperty("line.separator");
	
	/**
	 * Method lets return of the ParametersFactory object
	 * to access parameters value
	 * 
	 * @return ParametersFactory object
	 * @see ParametersFactory
	 */
	public ParametersFactory getParamFct() {
		return paramFct;
	}

	/**
	 * Method lets return of the final result to access 
	 * diagnostic values.
	 * 
	 * @return Result object
	 * @see Result
	 */
	public Result getResult() {
		return result;
	}
	
	/**
	 * Method lets return of the list of active models.
	 * 
	 * @return list of Model objects
	 * @see Model
	 */
	public ArrayList<Model> getFms() {
		return fms;
	}
	
	/**
	 * Constructor inits a new ParameterFactory 
	 */
	protected Launch() {
		super();
		initialyze();
		paramFct = new ParametersFactory();
	}
	
	/**
	 * Constructor inits with an already filled up ParametersFactory
	 * 
	 * @param paramFct ParametersFactory to use
	 */
	protected Launch(ParametersFactory paramFct) {
		super();
		initialyze();
		this.paramFct = paramFct;
	}
	
	/**
	 * Create a new model Fm depending on the user activate models
	 */
	protected void newModel() {
		fms.clear();
		Jfruit2Parameters p = paramFct.getJfruit2Param();
		if (p.getActive(Active.GROWTH)) {
			fms.add(new Growth(input, paramFct));
			if (p.getActive(Active.MALATE)) {
				fms.add(new Malate(input, paramFct));
			}
		} else if (p.getActive(Active.SUGAR)) {
			fms.add(new Sugar(input, paramFct));
		} else if (p.getActive(Active.SUGAR2)) {
			fms.add(new Sugar2(input, paramFct));
		} else if (p.getActive(Active.CITRATE)) {
			fms.add(new Citrate(input, paramFct));
		} else if (p.getActive(Active.MALATE)) {
			fms.add(new Malate(input, paramFct));
		}
	}
	
	/**
     * This method takes care of running the differents
     * models over all input lines and storing their
     * outputs in the result.
     * 
     * @throws Exception 
     */
    public void loop() throws Exception {
    	input.resetLine();
    	
    	// Data initialization on input 
    	MDC.put("timeJf2", " : " + input.getAgeLog());
        for (Model fm: fms) {
        	fm.init();
        }
        for(int l=0; l<input.getLength(); l++){

        	MDC.put("timeJf2", " : " + input.getAgeLog());

            values.clear();
            // Loop calculates diagnostics from
            // each model
            for (Model fm: fms){
                //diagnostics calculation
            	fm.compute();
                
                //Data linkage between models
                fm.link(fms);
                //Add Fm diagnostics to the vector of output  
                values.add(fm.getOutput());
            }
            result.setData(input.getAgeM(), values);

            input.nextLine();
    		result.addLine();
        }
    }
    
    public void step() {
    	MDC.put("timeJf2", " : " + input.getAgeLog());
        values.clear();
        // Loop calculates diagnostics from
        // each model
        for (Model fm: fms){
            //diagnostics calculation
        	fm.compute();
            
            //Data linkage between models
            fm.link(fms);
            //Add Fm diagnostics to the vector of output  
            values.add(fm.getOutput());
        }
    }
	
	/**
	 * Init Jfruit configuration objects.
	 */
	private void initialyze() {
		try {
	    	// Logger
	        log = Log.getInstance();
	        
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
}
