package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;
import org.apache.commons.math3.ode.nonstiff.EulerIntegrator;
import org.apache.commons.math3.ode.nonstiff.MidpointIntegrator;
import org.lanvatia.psh.jfruit2.config.CitrateParameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Util;

public class Citrate
	implements Model, FirstOrderDifferentialEquations {

	private CitrateParameters p;
	private Input input;
	
	private double cit, w, s, cCitW, cCit, cCitS, rF, ms;
	
	/** The init values y0 and output y1 of the ODE */ 
	private final double [] y0, y1;
	private int i;
	
	private FirstOrderIntegrator integrator;
	private double[] output;
	private int oLength;
	private int yLength;
	
	@Override 
	public double[] getOutput() {
		i = 0;
		output[i++] = cit;
		output[i++] = cCitW;
		output[i++] = cCit;
		output[i++] = cCitS;
		return output;
	}

	public Citrate(Input input, ParametersFactory pf) {
		this.input = input;
		p = pf.getCitrateParam();
		yLength = 1; // one unknown variable
		oLength = 4; // number of ouptuts		
		y0 = new double[yLength];
		y1 = new double[yLength];
		output = new double[oLength];
		double step = (input.getDelta()) / 60.0;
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
			default: 
				break; 
		}
		
	}

	@Override
	public void init() {
		cit = p.getCit0();
	}

	@Override
	public void compute() {
		// STEP 1: INTEGRATE ODE
		y0[0] = cit; // first unknown
		double t0 = (input.getAgeM() - input.getDelta()) / 60.0;
		double t = input.getAgeM() / 60.0;
		integrator.integrate(this, t0, y0, t, y1); // integrate ODE over this step
		cit = y1[0]; // recover "concentration" (amount!!)
		if (cit <= 0.0) {
			Util.error("Value out of range 0 < cit (value=" + cit + ")");
		}
		// STEP 2: COMPUTE OUTPUT OF THE FM = OUTPUT OF THE PROGRAM
		w = input.getData(0);
		s = input.getData(1);
		cCitW = cit / (1000.0 * w);
		cCit = 19200.0 * cit / (1000.0 * (w + s));
		cCitS = 19200.0 * cit / (1000.0 * s);
	}
	
	@Override
	public int getDimension() {
		return yLength;
	}

	@Override
	public void computeDerivatives(double t, double[] y, double[] ydot)
			throws MaxCountExceededException, DimensionMismatchException {
		double _tM = t * 60.0;
		// STEP 1: get inputs
		rF = input.getData(2, _tM);
		ms = input.getData(3, _tM);		
		// STEP 2: COMPUTE DERIVATIVES (ODE)
		i = 0;
		citrate(rF, ms, p, i, ydot);

	}
	
	@Override
	public void link(ArrayList<Model> fms) {}
	
	public static void citrate(double rF, double ms, CitrateParameters p, int i, double[] yDot) {
		// I.1 scale rF
		double rFm = 1000.0 * rF * 6.0 / 180.0;
		double rate = ms / 1.0;
		// I.2 compute constants k_i from ms
		double k1 = p.getK10() * Math.pow(rate, p.getM1());
		double k3 = p.getK30() * Math.pow(rate, p.getM3());
		double k4 = p.getK40() * Math.pow(rate, p.getM4());
		double k5 = p.getK50() * Math.pow(rate, p.getM5());
		// I.3 compute factors
		double field1 = - 0.25 * (k3+k5) * rFm / (3.0 * k3 + k5);
		double field2 = 0.25 / (k1 * ( 3.0 * k3 + k5));
		double field3 = 3.0 * k4 * k1 * (k3+k5) * p.getPyrCyt();
		double field4 = k5 * k1 * (2. * k5 + 10. * k3) * p.getMalCyt();
		double field5 = k3 + k5;
		double sqrt = 0;
		sqrt += 18.0 * k4 * k4 * p.getPyrCyt() * k1 * k3;
		sqrt += 12.0 * k4 * k4 * p.getPyrCyt() * k1 * k5;
		sqrt += -  6.0 * k4 * p.getPyrCyt() * k1 * k1 * rFm;
		sqrt += 18.0 * k4 * k3 * rFm   * k1;
		sqrt +=   8.0 * k4 * k5 * k5 * p.getMalCyt() * k1;
		sqrt +=   4.0 * k4  * k5 * rFm   * k1;
		sqrt +=   4.0 * k5  * p.getMalCyt() * k1 * k1 * rFm;
		sqrt +=   9.0 * k4 * k4 * k3 * k3;
		sqrt +=   4.0 * k4 * k4 * k5 * k5;
		sqrt += rFm*rFm * k1*k1;
		sqrt +=   9.0 * k4 * k4 * p.getPyrCyt() * p.getPyrCyt() * k1 * k1;
		sqrt +=  12.0 * k4 * k4 * k3 * k5;
		sqrt +=   4.0 * k5 * k5 * p.getMalCyt() * p.getMalCyt() * k1 * k1;
		sqrt += -12.0 * k4 * p.getPyrCyt() * k1 * k1 * k5 * p.getMalCyt();
		sqrt +=  36.0 * k4 * k3 * k5 * p.getMalCyt() * k1;
		sqrt = Math.sqrt(sqrt);
		double field6 = k4 * (5.0*k5 * k3 + 3.0*k3*k3 + 2.0*k5*k5);
		// STEP 3: COMPUTE dcit/dt
		yDot[i] = field1 + field2 * (field3 + field4 - field5*sqrt + field6);	
		Util.assertIsFinite(yDot[i]);
	}

}
