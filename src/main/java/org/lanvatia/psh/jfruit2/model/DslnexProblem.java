/*
 * Defines a system of two nonlinear equations in two unknowns as a vector function, and bundles
 * the CMA-ES settings for searching it: a start point, step sizes per coordinate, a population
 * size and no bounds.
 */
package org.lanvatia.psh.jfruit2.model;

import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;

public class DslnexProblem
	implements MultivariateVectorFunction { 

	private final int dim = 2;
	private final double[] startPoint = {0, 0};
	private final double[] s = {1, 0.5}; // range of variation
	private InitialGuess initialGuess;
	private CMAESOptimizer.Sigma sigma;
	private CMAESOptimizer.PopulationSize populationSize;
	private SimpleBounds bounds;
	
	public InitialGuess getInitialGuess() {
		return initialGuess;
	}

	/**
	 * Overwrites the shared startPoint array in place before wrapping it, so each call replaces
	 * the previous guess.
	 */
	public void setInitialGuess(double x1, double x2) {
		startPoint[0] = x1;
		startPoint[1] = x2;
		initialGuess = new InitialGuess(startPoint);
	}

	public CMAESOptimizer.Sigma getSigma() { 
		return sigma; 
	}

	public CMAESOptimizer.PopulationSize getPopulationSize() {
		return populationSize;
	}

	public SimpleBounds getBounds() {
		return bounds;
	}

	public DslnexProblem() {
		setInitialGuess(2.0, 0.5);
		sigma = new CMAESOptimizer.Sigma(s);
		// Standard CMA-ES default: for dim = 2, ceil(4 + 3·ln 2) = ceil(6.08) = 7.
		int ps = (int)(Math.ceil(4.0 + 3.0 * Math.log(dim)));
		populationSize = new CMAESOptimizer.PopulationSize(ps);
		bounds = SimpleBounds.unbounded(dim); 
	}

	@Override
	public double[] value(double[] x)
			throws IllegalArgumentException {
		// Returns residuals that are both zero at a root. At (1, 1): 1 + 1 − 2 = 0 and e⁰ + 1 − 2
		// = 0.
		double[] y = new double[2]; 
		double x0 = x[0];
		double x1 = x[1];
		y[0] = (Math.pow(x0,2) + Math.pow(x1,2) - 2.0);  
		y[1] = (Math.exp( x0 - 1.0 ) + Math.pow(x1,3) - 2.0);
		return y;
	}

}
