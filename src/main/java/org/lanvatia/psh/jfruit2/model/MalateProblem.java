package org.lanvatia.psh.jfruit2.model;

import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;
import org.lanvatia.psh.jfruit2.config.MalateParameters;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * Residuals for x[0], the ionic strength, and x[1], the pH. y[0] is zero when the computed ionic
 * strength equals x[0], and y[1] is zero when anion and cation charges balance.
 */
public class MalateProblem
	implements MultivariateVectorFunction { 
	
	private Malate m;
	private MalateParameters p;
	
	private final int dim = 2; // ionic strength and pH
	private final double[] startPoint = {0, 0};
	/**
	 * CMA-ES requires each sigma to be no larger than its bound range: 0.1 ≤ 1 and 3 ≤ 14.
	 */
	private final double[] s = {0.1, 3}; // range of variation
	private final double[] lB = {0, 0};
	/**
	 * Ionic strength lies in [0, 1] and pH in [0, 14]. Only BOBYQA and CMA-ES receive these
	 * bounds.
	 */
	private final double[] uB = {1, 14};
	private InitialGuess initialGuess;
	private CMAESOptimizer.Sigma sigma;
	private CMAESOptimizer.PopulationSize populationSize;
	private SimpleBounds bounds;

	public InitialGuess getInitialGuess() {
		return initialGuess;
	}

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

	private double h, h2, h3;	
	private double[] pMal = new double[3]; // [alpha0, alpha1, alpha2]
	private double[] pCit = new double[4]; // [alpha0, alpha1, alpha2, alpha3]
	private double[] pPho = new double[4]; // [alpha0, alpha1, alpha2, alpha3]
	private double[] pGlu = new double[3]; // [alpha0, alpha1, alpha2]
	private double[] eMal = new double[3]; // [Mal0, Mal1, Mal2]
	private double[] eCit = new double[4]; // [Cit0, Cit1, Cit2, Cit3]
	private double[] ePho = new double[4]; // [Pho0, Pho1, Pho2, Pho3]
	private double[] eGlu = new double[3]; // [Glu0, Glu1, Glu2]
	private double malate, deltaPsi;
	
	public double getMalate() {
		return malate;
	}

	public double getDeltaPsi() {
		return deltaPsi;
	}

	public MalateProblem(Malate m, MalateParameters p) {
		this.m = m;
		this.p = p;
		setInitialGuess(p.getX10(), p.getX20());
		sigma = new CMAESOptimizer.Sigma(s);
		// Default CMA-ES population is 4 + 3 ln(n). For n = 2 this is 4 + 2.08 = 6.08, rounded up
		// to 7.
		int ps = (int)(Math.ceil(4.0 + 3.0 * Math.log(dim)));
		populationSize = new CMAESOptimizer.PopulationSize(ps);
		bounds = new SimpleBounds(lB, uB);
	}

	@Override
	public double[] value(double[] x)
			throws IllegalArgumentException {
		// STEP 1: REFERENCE TO INPUTS
		double x1 = x[0];
		double x2 = x[1];
		// pH 3 gives h = 1e-3. h2 and h3 are kept for the fraction formulas.
		h = Math.pow(10, -x2);
		h2 = h * h;
		h3 = h2 * h;
		/* STEP 2: COMPUTE CONSTANTS
		   Davies law was used for gamma-(f)H, f = 1 and gamma_H+ = 1	*/
		double sqrt = Math.sqrt(x1);
		// This is log10 of the Davies coefficient for charge 1; a2 and a3 use charge squared, 4
		// and 9. Example: x1 = 0.04 gives pow ≈ -0.079 and a1 ≈ 0.83. A negative x1 makes sqrt
		// NaN.
		double pow = -0.509 * ( sqrt / (1 + sqrt) - 0.3 * x1 );
		double a1 =  Math.pow(10, pow);
		double a2 =  Math.pow(10, 4 * pow);
		double a3 =  Math.pow(10, 9 * pow);
		// Apparent constants are K1 / a1, K2 · a1 / a2 and K3 · a2 / a3.
		double div1 = 1 / a1;
		double ka1c = Constants.Malate.kc1 * div1;
		double ka1p = Constants.Malate.kp1 * div1;
		double ka1m = Constants.Malate.km1 * div1;
		double ka1g = Constants.Malate.kg1 * div1;
		double div2 = a1 / a2;
		double ka2c = Constants.Malate.kc2 * div2;
		double ka2p = Constants.Malate.kp2 * div2;
		double ka2m = Constants.Malate.km2 * div2;
		double ka2g = Constants.Malate.kg2 * div2;
		double div3 = a2 / a3;
		double ka3c = Constants.Malate.kc3 * div3;
		double ka3p = Constants.Malate.kp3 * div3;
		// STEP 3: COMPUTE MALATE TRANSPORT
		deltaPsi = deltaPsi(x2);
		malate = mal(a2, ka1m, ka2m, deltaPsi); // (in mM)
		// STEP 4: COMPUTE EQUIMOLAR CONCENTRATIONS
		pAcid(ka1m, ka2m, pMal);
		// pAcid fills each fraction array before eAcid scales it. mu reads the e arrays and aSum
		// reads the p arrays, so this block must run before both.
		eAcid(malate, pMal, eMal);
		pAcid(ka1c, ka2c, ka3c, pCit);
		eAcid(m.getCit(), pCit, eCit);
		pAcid(ka1p, ka2p, ka3p, pPho);		
		eAcid(m.getPho(), pPho, ePho);
		pAcid(ka1g, ka2g, pGlu);	
		eAcid(m.getGlu(), pGlu, eGlu);
		// STEP 5: COMPUTE IONIC STRENGTH AND CHECK ELECTRONEUTRALITY
		// i.e. f1 (mu - x1)
		double mu = mu(x2);
		// i.e. f2 (a_sum - c_sum)
		double aSum = aSum(x2, malate);
		double cSum = cSum(); 
		// STEP 6: RETURN
		double[] y = new double[2]; 
		y[0] = (mu - x1);
		y[1] = (aSum - cSum);
		return y;
	}
	
	/** Compute the fractions of each dissociation state for 2 exchange protons (e.g. malate) 
	 evaluated at [H] = h, where k vars are the dissociation constants */
	private final void pAcid(double k1, double k2, double[] pAcid) { // dimension 3
		// The three fractions sum to 1. Example: k1 = h with k2 much smaller than h gives about
		// 0.5, 0.5 and 0.
		double denom = 1 + k1 / h + k1 * k2 / h2;
		pAcid[2] = k1 * k2 / (h2 * denom);
		pAcid[1] = k1 / (h * denom);
		pAcid[0] = 1 / denom;
		for (int i = 0; i < 3; i++) {
			Util.assertIsFinite(pAcid[i]);
		}
	}

	/** Compute the fractions of each dissociation state for 3 exchange protons (e.g. citrate/phosphate)
	 evaluated at [H] = h, where k vars are the dissociation constants */
	private final void pAcid(double k1, double k2, double k3, double[] pAcid) { // dimension 4
		double denom = 1 + k1 / h + k1 * k2 / h2 + k1 * k2 * k3 / h3;
		pAcid[3] = k1 * k2 * k3 / (h3 * denom);
		pAcid[2] = k1 * k2 / (h2 * denom);
		pAcid[1] = k1 / (h * denom);
		pAcid[0] = 1 / denom;
		for (int i = 0; i < 4; i++) {
			Util.assertIsFinite(pAcid[i]);
		}
	}

	/* Compute the equimolar concentrations for a given acid */
	private final void eAcid(double acid, double[] pAcid, double[] eAcid) {
		int length = pAcid.length;
		for (int i = 0; i < length; i++) {
			eAcid[i] = acid * pAcid[i];
			Util.assertIsFinite(eAcid[i]);
		}
	}

	/* Return the transmembrane electrical potential (V) imposed by malate transport at
	 a given pHvac */
	private final double deltaPsi(double pHvac) {
		double term1 = -p.getDeltaGATP() / (Constants.Malate.F *
				(p.getN0() + p.getAlpha() * (pHvac - 7.0) +
						p.getBeta() * Math.pow(10, p.getPHcyt() - 7.0)));
		double term2 = Constants.Malate.R * m.getTemp() / Constants.Malate.F * Math.log(10) * (pHvac - p.getPHcyt());
		double deltaPsi = term1 + term2;
		Util.assertIsFinite(deltaPsi);
		return deltaPsi; // in V
	}

	/* Return the molar concentration of Malate */
	private final double mal(double a2, double ka1m, double ka2m, double deltaPsi) {
		double factor1 = 1 / a2 * p.getAMal2Cyt() * Math.exp(192970.0 * deltaPsi / (Constants.Malate.R * m.getTemp()));
		// This equals 1 / pMal[2], the inverse of the fully dissociated fraction, so mal gives
		// total malate.
		double factor2 = (ka1m * ka2m + ka1m * h + h2) / (ka1m * ka2m);
		double mal = factor1 * factor2; 
		Util.assertIsFinite(mal);
		return mal; // in mM
	}

	/* Return the ionic strength */
	private final double mu(double x2) {
		double term3 = 9.0 * (eCit[3] + ePho[3]);
		double term2 = 4.0 * (eCit[2] + eMal[2] + eGlu[2] + ePho[2]);
		double term1 = eCit[1] + eMal[1] + ePho[1] + eGlu[1];
		// Charge-squared terms: H+, OH- as 10^(pH-14), K once, and Mg and Ca with charge 2
		// weighted by 4.
		double term0 = h + Math.pow(10, x2-14) + m.getK() + 4*m.getMg() + 4*m.getCa();
		double mu = 0.5 * (term3 + term2 + term1 + term0);
		Util.assertIsFinite(mu);
		return mu; // in mM
	}	

	/* Return the sum of anion charges */
	private final double aSum(double x2, double mal) {
		double aCit = m.getCit() * (3.0 * pCit[3] + 2.0 * pCit[2] + pCit[1]);
		double aPho = m.getPho() * (3.0 * pPho[3] + 2.0 * pPho[2] + pPho[1]);
		double aMal = mal * (2.0 * pMal[2] + pMal[1]);
		double aGlu = m.getGlu() * (2.0 * pGlu[2] + pGlu[1]);
		double aSum = aCit + aPho + aMal + aGlu + Math.pow(10, x2-14);
		Util.assertIsFinite(aSum);
		return aSum; // in mM
	}

	/* Return the sum of cation charges */
	private final double cSum() {
		// Mg and Ca each carry two charges.
		double cSum = h + m.getK() + 2*m.getMg() + 2*m.getCa();
		Util.assertIsFinite(cSum);
		return cSum; // in mM
	}
}
