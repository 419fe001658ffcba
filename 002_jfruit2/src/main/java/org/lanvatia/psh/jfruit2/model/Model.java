package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Base operations for FMs
 */

public interface Model {

	public static final Logger logger = Logger.getLogger("org.lanvatia.psh.jfruit2");
	
	public void init();
	
	public double[] getOutput();
	
	public void compute();

	/* To be used after the building of all FMs, to link them. */
	public void link(ArrayList<Model> fms);

}
