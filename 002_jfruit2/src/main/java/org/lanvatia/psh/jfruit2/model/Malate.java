package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimplePointChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.LeastSquaresConverter;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;
import org.apache.commons.math3.random.Well19937c;
import org.lanvatia.psh.jfruit2.config.Jfruit2Parameters;
import org.lanvatia.psh.jfruit2.config.MalateParameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Util;

public class Malate
	implements Model {

	private Jfruit2Parameters jp;
	private MalateParameters p;
	private Input input; 
	
	private double temp, cit, pho, glu, k, mg, ca; // inputs	
	private double malate, deltaPsi, pH, mu; // outputs
	
	private static final int MAX_ITER = 1000;
	private static final int MAX_EVAL = 1000000; // 1e6
	private static final double REL_TOL = 1e-7;
	private static final double ABS_TOL = 1e-15;
	
	private MalateProblem problem;
	private MultivariateFunction mFunction;
	private ObjectiveFunction oFunction;
	private CMAESOptimizer optimizer;

	public double getTemp() {
		return temp;
	}

	public double getCit() {
		return cit;
	}
	
	public void setCit(double cit) {
		this.cit = cit;
	}

	public double getPho() {
		return pho;
	}

	public double getGlu() {
		return glu;
	}

	public double getK() {
		return k;
	}

	public double getMg() {
		return mg;
	}

	public double getCa() {
		return ca;
	}

	private int i; 
	private double[] output;
	private int oLength;
	
	@Override
	public double[] getOutput() {
		i = 0;
		output[i++] = malate;
		output[i++] = deltaPsi;
		output[i++] = pH;
		output[i++] = mu;
		return output;
	}
	
	public Malate(Input input, ParametersFactory pf) {
		this.input = input;
		jp = pf.getJfruit2Param();
		p = pf.getMalateParam();
		oLength = 4; // number of ouptuts		
		output = new double[oLength];
	}

	@Override
	public void init() {
		double[] observations = new double[2];
		problem = new MalateProblem(this, p);
		mFunction = new LeastSquaresConverter(problem, observations);
		oFunction = new ObjectiveFunction(mFunction);
		optimizer = new CMAESOptimizer(MAX_ITER, 0.0, true, 0, 10, new Well19937c(),
				false, new SimplePointChecker<>(REL_TOL, ABS_TOL));	
	}
	
	@Override
	public void compute() {
		// STEP 1: REFERENCE TO INPUTS
		double t = input.getAgeM();
		if (jp.getActive(1)) {
			temp = input.getData(0, t);
			pho = input.getData(5, t);
			glu = input.getData(6, t);
			k = input.getData(7, t);
			mg = input.getData(8, t);
			ca = input.getData(9, t);
		} else {		
			temp = input.getData(0, t);
			cit = input.getData(1, t);
			pho = input.getData(2, t);
			glu = input.getData(3, t);
			k = input.getData(4, t);
			mg = input.getData(5, t);
			ca = input.getData(6, t);
		}
		// STEP 2: SOLVE PROBLEM
		PointValuePair solution =
				optimizer.optimize(problem.getInitialGuess(),
				GoalType.MINIMIZE,
				oFunction,
				problem.getSigma(),
				problem.getPopulationSize(),
				new MaxEval(MAX_EVAL),
				problem.getBounds());
		// STEP 3: RECOVER OUTPUTS
		malate = problem.getMalate();
		deltaPsi = problem.getDeltaPsi();	
		pH = solution.getKey()[1];		
		mu = solution.getKey()[0];
		// STEP 4: UPDATE INTERNAL VARIABLES FOR NEXT OPTIMIZATION
		problem.setInitialGuess(mu, pH);
	}
	
	@Override
	public void link(ArrayList<Model> fms) {
		if (jp.getActive(1)) { // possibly coupled with Growth module
			// STEP 1: REFERENCE TO THE GROWTH
			Growth growth = (Growth) fms.get(0);
			// STEP 2: COMPUTE AND SET DISSOLVED COMPOUNDS IN THE GROWTH
			double cDiss = (malate + glu + k + Math.pow(10, -pH) + Math.pow(10, pH-14)) / 1000.0;
			Util.assertIsFinite(cDiss);
			growth.setCDiss(cDiss); // this will be used in next iteration of the FM
		}		
	}
}
