package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;
import org.apache.commons.math3.ode.nonstiff.EulerIntegrator;
import org.apache.commons.math3.ode.nonstiff.MidpointIntegrator;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.config.Sugar2Parameters;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * Integrates y = [mSuc, mSor, mGlu, mFru, mSta, mSyn] over time in hours, one input interval per
 * compute.
 */
public class Sugar2 implements Model, FirstOrderDifferentialEquations {

	/*
	 * Model for sugars
	 */
	private Sugar2Parameters p;
	private Input input;

	// Environment
	private double temp;

	// sugars input & output
	private double us, rF;

	// sugars
	private double mSuc, mSor, mGlu, mFru, mSta, mSyn;

	private final double[] y0, y1;

	// index into the y and output arrays
	private int i;

	private FirstOrderIntegrator integrator;

	private double[] output;
	// length of output
	private int oLength;
	// length of y
	private int yLength;

	/*
	 * GETTER
	 */

	@Override
	public int getOLength() {
		return oLength;
	}

	@Override
	public double[] getOutput() {
		i = 0;
		output[i++] = mSuc;
		output[i++] = mSor;
		output[i++] = mGlu;
		output[i++] = mFru;
		output[i++] = mSta;
		output[i++] = mSyn;
		return output;
	}

	public Sugar2(Input input, ParametersFactory pf) {
		this.input = input;
		this.p = pf.getSugar2Param();
		this.yLength = 6;
		this.oLength = 6;
		y0 = new double[yLength];
		y1 = new double[yLength];
		output = new double[oLength];
		// The step equals one input interval in hours, so each compute takes exactly one step.
		double step = input.getDelta() / 60.0;
		// 1: Euler, 2: midpoint, 4: classical Runge-Kutta
		switch (p.getOdeMethod()) {
		case 1:
			integrator = new EulerIntegrator(step);
			break;
		case 2:
			integrator = new MidpointIntegrator(step);
			break;
		case 4:
			integrator = new ClassicalRungeKuttaIntegrator(step);
			break;
		}
	}

	/**
	 * initialize the state variables
	 */
	@Override
	public void init() {
		// Masses come from percentages of s0. mSyn is the rest of s0 × sigmaDM and must be
		// positive.
		double s0 = p.getS0();

		// sugars
		mSuc = s0 * p.getCSuc0() * 0.01 * Constants.Sugar.sigmaSuc;
		mSor = s0 * p.getCSor0() * 0.01 * Constants.Sugar.sigmaSor;
		mGlu = s0 * p.getCGlu0() * 0.01 * Constants.Sugar.sigmaGlu;
		mFru = s0 * p.getCFru0() * 0.01 * Constants.Sugar.sigmaFru;
		mSta = s0 * p.getCSta0() * 0.01 * Constants.Sugar.sigmaSta;
		mSyn = s0 * p.getSigmaDM() - mSuc - mSor - mGlu - mFru - mSta;

		if (mSyn <= 0.0)
			Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
	}

	/**
	 * compute the output parameters for the sugars
	 */
	@Override
	public void compute() {
		// Step 1 - use ODE solver

		// set values of y
		i = 0;
		// This order must match the y and yDot indices in computeDerivatives and sugar.
		y0[i++] = mSuc;
		y0[i++] = mSor;
		y0[i++] = mGlu;
		y0[i++] = mFru;
		y0[i++] = mSta;		
		y0[i++] = mSyn;

		// set limits for ODE solver : start & stop (variable t in computeDerivatives)
		double t0 = (input.getAgeM() - input.getDelta()) / 60.0;
		double t = input.getAgeM() / 60.0;
		// do compute
		integrator.integrate(this, t0, y0, t, y1);

		// Step 2 - set output values
		i = 0;

		// set output values
		mSuc = y1[i++];
		mSor = y1[i++];
		mGlu = y1[i++];
		mFru = y1[i++];
		mSta = y1[i++];
		mSyn = y1[i++];
		
		// validate output values
		if (mSuc <= 0.0)
			Util.error("Value out of range 0 < mSuc (value=" + mSuc + ")");
		if (mSor <= 0.0)
			Util.error("Value out of range 0 < mSor (value=" + mSor + ")");
		if (mGlu <= 0.0)
			Util.error("Value out of range 0 < mGlu (value=" + mGlu + ")");
		if (mFru <= 0.0)
			Util.error("Value out of range 0 < mFru (value=" + mFru + ")");
		if (mSta <= 0.0)
			Util.error("Value out of range 0 < mSta (value=" + mSta + ")");
		if (mSyn <= 0.0)
			Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
}

	/**
	 * return the dimension of y (6)
	 */
	@Override
	public int getDimension() {
		return yLength;
	}

	/**
	 * compute derivatives for the sugars
	 */
	@Override
	public void computeDerivatives(double t, double[] y, double[] yDot)
			throws MaxCountExceededException, DimensionMismatchException {

		// compute value for AGE (in minutes)
		double _tM = t * 60;

		// set environment variables
		temp = input.getData(0, _tM);

		// use hourly values of us & rF
		us = input.getData(1, _tM);
		rF = input.getData(2, _tM);

		// compute derivatives
		i = 0;
		// y[5] is not passed, since no rate depends on mSyn.
		sugar(t, temp, us, rF, y[0], y[1], y[2], y[3], y[4], p, i, yDot);
	}

	/**
	 * link to other models
	 */
	@Override
	public void link(ArrayList<Model> fms) {
	}

	/**
	 * Models for sugars
	 * 
	 * 
	 * @param t
	 *            - age
	 * @param temp
	 *            - temperature
	 * @param us
	 *            - unloaded sugar
	 * @param rF
	 *            - sugar from respiration
	 * @param mSuc
	 *            - mass of sucrose
	 * @param mSor
	 *            - mass of sorbitol
	 * @param mGlu
	 *            - mass of glucose
	 * @param mFru
	 *            - mass of fructose
	 * @param mSta
	 *            - mass of starch
	 * @param p
	 *            - sugar parameters
	 * @param i
	 *            - offset into yDot
	 * @param yDot
	 *            - computed derivatives
	 */
	public static void sugar(double t, double temp, double us, double rF, double mSuc, double mSor, double mGlu, double mFru,
			double mSta, Sugar2Parameters p, int i, double[] yDot) {
		// compute k[] = k[0]..k[8]
		double[] k = p.getK();
		// Each of the nine rates decays with age and is scaled by an Arrhenius factor equal to 1
		// at temp = tRef, so getK must hold at least nine entries. lambdaS splits the supply
		// between sucrose and sorbitol. Sucrose splits half to glucose and half to fructose, and
		// respiration is drawn from fructose only. All exchange terms cancel, so the six
		// derivatives sum to cSupply - rF·sigmaSuc.
		for (int j = 0; j < 9; j++)
			k[j] = p.getKa(j) * Math.exp(-p.getKb(j) * t) * Math.exp(-(p.getKc(j) / Constants.Malate.R) * (1 / temp - 1 / p.getTRef()));

			
		// supply of sucrose from the the stem
		double cSupply = us * Constants.Sugar.sigmaSuc;

		// sucrose (SUC)
		yDot[i + 0] = p.getLambdaS() * cSupply - k[0] * mSuc + k[1] * mGlu * mFru;
						
		// sorbitol (SOR)
		yDot[i + 1] = (1-p.getLambdaS()) * cSupply - k[2] * mSor - k[3] * mSor;
		
		// glucose (GLU)
		yDot[i + 2] = 0.5*k[0]*mSuc + k[3]*mSor + k[5] * mFru + k[7] * mSta
		 - 0.5*k[1] * mGlu * mFru - (k[4] + k[6] + k[8]) * mGlu;
		
		// fructose (FRU)
		yDot[i + 3] = 0.5*k[0]*mSuc + k[2]*mSor + k[4]* mGlu - k[5] * mFru 
		 - 0.5*k[1] * mGlu * mFru  - rF * Constants.Sugar.sigmaSuc;
		
		// starch (STA)
		yDot[i + 4] = k[6] * mGlu - k[7] * mSta;
		
		// cell wall
		yDot[i + 5] = k[8] * mGlu;


		// check values
		for (int j = i; j < i + 6; j++) {
			Util.assertIsFinite(yDot[j]);
		}
	}
}
