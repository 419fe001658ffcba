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
import org.lanvatia.psh.jfruit2.config.SugarParameters;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * Integrates y = [dD, mSol, mSta, mSyn] with a fixed step, over time in hours: AGE in minutes
 * divided by 60.
 */
public class Sugar implements Model, FirstOrderDifferentialEquations {

	/*
	 * Model for sugars
	 */
	private SugarParameters p;
	private Input input;

	// Environment
	private double temp;

	// fruit data
	private double w;
	// sugars input & output
	private double s, us, rF, dD;

	// sugars
	private double mSol, mSta, mSyn;
	// concentrations
	private double cSolDM, cStaDM, cSolFM, cStaFM;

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
		output[i++] = dD;
		output[i++] = mSol;
		output[i++] = mSta;
		output[i++] = mSyn;
		output[i++] = cSolDM;
		output[i++] = cStaDM;
		output[i++] = cSolFM;
		output[i++] = cStaFM;
		return output;
	}

	public Sugar(Input input, ParametersFactory pf) {
		this.input = input;
		this.p = pf.getSugarParam();
		this.yLength = 4;
		this.oLength = 8;
		y0 = new double[yLength];
		y1 = new double[yLength];
		output = new double[oLength];
		// The step is one input interval in hours, so each compute advances the state by exactly
		// one step.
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
	 * initialise the state variables
	 */
	@Override
	public void init() {
		// we assume that S is constant to AGE
		s = input.getData(2);
		dD = p.getDD0();

		// sol & starch
		mSol = s * p.getCSol0() * 0.01 * Constants.Sugar.sigmaSol;
		mSta = s * p.getCSta0() * 0.01 * Constants.Sugar.sigmaSta;
		mSyn = s * p.getSigmaDM() - mSol - mSta;

	}

	/**
	 * compute the output parameters for sta & sol
	 */
	@Override
	public void compute() {
		// Step 1 - use ODE solver

		// set values of y
		i = 0;
		// This order must match the y and yDot indices used in computeDerivatives and sugar.
		y0[i++] = dD;
		y0[i++] = mSol;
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
		dD = y1[i++];
		mSol = y1[i++];
		mSta = y1[i++];
		mSyn = y1[i++];

		// validate output values
		if (mSol <= 0.0)
			Util.error("Value out of range 0 < mSol (value=" + mSol + ")");
		if (mSta <= 0.0)
			Util.error("Value out of range 0 < mSta (value=" + mSta + ")");
		if (mSyn <= 0.0)
			Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");

		// compute concentrations
		w = input.getData(1);
		s = input.getData(2);
		// Concentrations are percentages per dry mass s and per fresh mass w + s, so s must be
		// nonzero.
		cSolDM = 100 * mSol / (Constants.Sugar.sigmaSol * s);
		cStaDM = 100 * mSta / (Constants.Sugar.sigmaSta * s);
		cSolFM = 100 * mSol / (Constants.Sugar.sigmaSol * (w + s));
		cStaFM = 100 * mSta / (Constants.Sugar.sigmaSta * (w + s));
	}

	/**
	 * return the dimension of y (4)
	 */
	@Override
	public int getDimension() {
		return yLength;
	}

	/**
	 * compute derivatives for dD, sol, sta & syn
	 */
	@Override
	public void computeDerivatives(double t, double[] y, double[] yDot)
			throws MaxCountExceededException, DimensionMismatchException {

		// compute value for AGE (in minutes)
		double _tM = t * 60;

		// set environment variables
		temp = input.getData(0, _tM);

		// use hourly values of w, s, us & rF
		w = input.getData(1, _tM);
		s = input.getData(2, _tM);
		us = input.getData(3, _tM);
		rF = input.getData(4, _tM);

		// compute derivatives
		i = 0;
		// Inputs are read at each stage time t, so multi-stage methods see intermediate values.
		// Only y[0..2] are passed, since no derivative depends on mSyn.
		sugar(t, temp, us, rF, w, s, y[0], y[1], y[2], p, i, yDot);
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
	 * @param t
	 *            - age
	 * @param temp
	 *            - temperature
	 * @param us
	 *            - unloaded sugar
	 * @param rF
	 *            - sugar from respiration
	 * @param w
	 *            - mass of water
	 * @param s
	 *            - mass of sugar
	 * @param dD
	 *            - development
	 * @param mSol
	 *            - mass of sol
	 * @param mSta
	 *            - mass of sta
	 * @param p
	 *            - sugar parameters
	 * @param i
	 *            - offset into yDot
	 * @param yDot
	 *            - computed derivatives
	 */
	public static void sugar(double t, double temp, double us, double rF, double w, double s, double dD,
			double mSol, double mSta, SugarParameters p, int i, double[] yDot) {
		// compute temporary values

		// development rate (in day unit)
		double ddDDt = (temp - p.getBaseTemp()) / 24;
		// Zero below base, rising with temp up to upTemp, then falling by the excess over upTemp.
		// Example: base 10, up 30 and temp 35 give (20 - 5) / 24 ≈ 0.625.
		if (temp < p.getBaseTemp())
			ddDDt = 0;
		else if (temp > p.getUpTemp())
			ddDDt = (p.getUpTemp() - p.getBaseTemp() - (temp - p.getUpTemp())) / 24;

		// growth rate : assimilate allocation (kg/Kg/day)
		double dsDdd = 0;
		// Only k3 function 1 reads dsDdd.
		if (temp > p.getBaseTemp() & us > rF)
			dsDdd = (us - rF) / ddDDt;

		// function to convert sol to sta
		double k3 = 0;

		// function to convert sta to sol
		double k5m = 0;
		// Used only by the water-content model.
		double exp = Math.exp((dD - p.getU5m()) / p.getTau5m());

		// compute using 2 methods : new model & old models
		if (p.getModWc()) {
			// wcmax and wc are percentages; their gap scales k3 and k5m exponentially.
			double wcmax = 100 - (p.getA() * Math.exp(-p.getB() * t) + p.getC());
			// Water content tomato (in %)
			double wc = (1 - (s / (w + s))) * 100;
			if (us > rF) {
				double pow = Math.pow((us - rF) / s, p.getTau3() * Math.exp(p.getBeta() * (wcmax - wc)));
				k3 = p.getLambda() * Math.exp(p.getAlpha() * (wcmax - wc)) * pow;
			}

			k5m = p.getK5m0() * Math.exp(p.getGamma() * (wcmax - wc)) / (1 + exp);
		} else {
			// depends on the user's choice
			switch (p.getK3Func()) {
			case 1:
				k3 = p.getLambda() * Math.pow(dsDdd / s, p.getTau3());
				break;
			case 2:

				if (us > rF) {
					k3 = p.getLambda() * Math.pow((us - rF) / s, p.getTau3());
				}
				break;
			}

			// conversion rate mSta -> mSol (1/ day)
			switch (p.getK5mFunc()) {
			case 1:
				k5m = 1 / (p.getAs() + p.getBs() * t + p.getCs() * t * t);
				break;
			case 2:
				k5m = p.getK5m0() * Math.exp(p.getKs() * t);
				break;
			case 3:
				k5m = p.getK5m0() * Math.exp(-p.getAs() * (t - p.getBs()) * (t - p.getBs()));
				break;
			}

		}

		// check parameters are >= 0
		if (k3 < 0)
			Util.error("Value out of range 0 <= k3 (value=" + k3 + ")");
		if (k5m < 0)
			Util.error("Value out of range 0 <= k5m (value=" + k5m + ")");

		// do calculations of derivatives
		// assimilates from stem (g/day)
		double cSupply = us * Constants.Sugar.sigmaSuc;
		// yDot[1..3] sum to cSupply - rF·sigmaSuc. Conversions between sol, sta and syn cancel, so
		// total sugar changes only through supply and respiration.
		yDot[i + 0] = ddDDt;
		yDot[i + 1] = cSupply + p.getK5() * mSta - (k3 + k5m) * mSol - rF * Constants.Sugar.sigmaSuc;
		yDot[i + 2] = k5m * mSol - p.getK5() * mSta;
		yDot[i + 3] = k3 * mSol;

		// log derivates
		if (logger.isDebugEnabled()) {
			// computed concentrations
			double cSolFM = 100 * mSol / (Constants.Sugar.sigmaSol * (w + s));
			double cStaFM = 100 * mSta / (Constants.Sugar.sigmaSta * (w + s));

			StringBuffer str = new StringBuffer(
					Thread.currentThread().getStackTrace()[1].getMethodName() + " ");
			str.append(Util.double2Str(t)); // AGE
			str.append(";" + Util.double2Str(w)); // water
			str.append(";" + Util.double2Str(s)); // sugar
			str.append(";" + Util.double2Str(us)); // US
			str.append(";" + Util.double2Str(rF)); // RF (respiration)
			str.append(";" + Util.double2Str(cSolFM)); // concentration in
														// SOL/gFM
			str.append(";" + Util.double2Str(cStaFM)); // concentration in STA/gFM
			str.append(";" + Util.double2Str(k3)); // k3
			str.append(";" + Util.double2Str(k5m)); // k5m

			logger.debug(str.toString());
		}
		// Checks only the slice at offset i, which lets callers fill part of a larger array.
		for (int j = i; j < i + 4; j++) {
			Util.assertIsFinite(yDot[j]);
		}
	}
}
