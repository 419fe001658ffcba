package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.lanvatia.psh.jfruit2.main.Constants;

/**
 * Parameters of the Sugar section. Temperatures are read in °C and stored in K.
 */
public class SugarParameters extends BaseParameters {

	/**
	 * ODE solving method
	 * 1 Euler, 2 RK2, 4 RK4
	 */
	private Integer odeMethod = null;

	/**
	 * Modified Water content in fruit pulp (if true)
	 */
	private Boolean modWc = null;

	/**
	 * Partitioning function (1: Birch & Lloyd, 2: Mason & Maxwell)
	 * If 1 Use lambda
	 * If 2 Use lambda and tau3 parameter
	 */
	private Integer k3Func = null;

	/**
	 * Degradation function (1: Constant, 2: Knipfer model, 3: Durand model)
	 */
	private Integer k5mFunc = null;

	/**
	 * allometric function coef f(t)=a.ti^b
	 */
	private double a = Double.NaN;
	private double b = Double.NaN;
	private double c = Double.NaN;

	/**
	 * Dry matter per surface area (gDM/cm2)
	 */
	private double sigmaDM = Double.NaN;

	/**
	 * initial soluble sugar content in fruit pulp expressed as fresh weight basis (g/100g Fresh mass)
	 */
	private double cSol0 = Double.NaN;

	/**
	 * Starch content in fruit pulp (g/100g Fresh mass)
	 */
	private double cSta0 = Double.NaN;

	/**
	 * Fraction of photosynthates partitioned to fruit of fully expanded leaf
	 */
	private double dD0 = Double.NaN;

	/**
	 * Base temperature (°C)
	 */
	private double baseTemp = Double.NaN;

	/**
	 * Upper temperature (°C)
	 * Note: this config file take parameters in °C
	 * but treatments takes parameters in K
	 */
	private double upTemp = Double.NaN;

	/**
	 * Parameter allowing fast adjustment on the sink force
	 * If k3Func = 1  Use lambda only
	 * If k3Func = 2 Use lambda and tau3 parameter
	 */
	private double lambda = Double.NaN;
	private double tau3 = Double.NaN;

	/**
	 * Dehydration limit ratio (WC_L)
	 */
	private double alpha = Double.NaN;

	/**
	 * Accumulation limit ratio (WC_U)
	 */
	private double beta = Double.NaN;

	/**
	 * Turgor activation threshold (Furbank)
	 */
	private double gamma = Double.NaN;

	/**
	 * Parameters for cytosolic degradation(K5)
	 */
	private double k5 = Double.NaN;

	/**
	 * Parameters for mitochondrial degradation(κ_5m0)
	 * If k5mFunc = 1 
	 * -> Use κ_5m0 only
	 * If k5mFunc = 2
	 * -> Knipfer model
	 * -> Use κ_5m0 and U_5m (add u5m parameter)
	 * If k5mFunc = 3
	 * -> Durand model
	 * -> Use κ_5m0 and τ_5m parameter (tau5m)
	 */
	private double k5m0 = Double.NaN;

	/**
	 * Parameters for mitochondrial degradation (U_5m)
	 */
	private double u5m = Double.NaN;

	/**
	 * Parameters for mitochondrial degradation (τ_5m)
	 */
	private double tau5m = Double.NaN;

	/**
	 * Polynomial parameters for blending sugar contents
	 */
	private double as = Double.NaN;
	private double bs = Double.NaN;
	private double cs = Double.NaN;
	private double ks = Double.NaN;

	/**
	 * Unboxing throws when the value is null; getModWc, getK3Func and getK5mFunc behave the same
	 * way. Call them only after a successful verify.
	 */
	public int getOdeMethod() {
		return odeMethod;
	}

	public boolean getModWc() {
		return modWc;
	}

	public int getK3Func() {
		return k3Func;
	}

	public int getK5mFunc() {
		return k5mFunc;
	}

	public double getA() {
		return a;
	}

	public void setA(double a) {
		this.a = a;
	}

	public double getB() {
		return b;
	}

	public void setB(double b) {
		this.b = b;
	}

	public double getC() {
		return c;
	}

	public void setC(double c) {
		this.c = c;
	}

	public double getSigmaDM() {
		return sigmaDM;
	}

	public void setSigmaDM(double sigmaDM) {
		this.sigmaDM = sigmaDM;
	}

	public double getCSol0() {
		return cSol0;
	}

	public void setCSol0(double cSol0) {
		this.cSol0 = cSol0;
	}

	public double getCSta0() {
		return cSta0;
	}

	public void setCSta0(double cSta0) {
		this.cSta0 = cSta0;
	}

	public double getDD0() {
		return dD0;
	}

	public void setDD0(double dD0) {
		this.dD0 = dD0;
	}

	public double getBaseTemp() {
		return baseTemp;
	}

	public void setBaseTemp(double baseTemp) {
		this.baseTemp = baseTemp;
	}

	public double getUpTemp() {
		return upTemp;
	}

	public void setUpTemp(double upTemp) {
		this.upTemp = upTemp;
	}

	public double getLambda() {
		return lambda;
	}

	public void setLambda(double lambda) {
		this.lambda = lambda;
	}

	public double getTau3() {
		return tau3;
	}

	public void setTau3(double tau3) {
		this.tau3 = tau3;
	}

	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public double getK5() {
		return k5;
	}

	public void setK5(double k5) {
		this.k5 = k5;
	}

	public double getK5m0() {
		return k5m0;
	}

	public void setK5m0(double k5m0) {
		this.k5m0 = k5m0;
	}

	public double getU5m() {
		return u5m;
	}

	public void setU5m(double u5m) {
		this.u5m = u5m;
	}

	public double getTau5m() {
		return tau5m;
	}

	public void setTau5m(double tau5m) {
		this.tau5m = tau5m;
	}

	public double getAs() {
		return as;
	}

	public void setAs(double as) {
		this.as = as;
	}

	public double getBs() {
		return bs;
	}

	public void setBs(double bs) {
		this.bs = bs;
	}

	public double getCs() {
		return cs;
	}

	public void setCs(double cs) {
		this.cs = cs;
	}

	public double getKs() {
		return ks;
	}

	public void setKs(double ks) {
		this.ks = ks;
	}

	@Override
	protected void initialyze(Configuration config, HashMap<String, Class<?>> types, HashMap<String, Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException {

		odeMethod = config.getInteger("odeMethod", null);
		// Integer.TYPE is int.class, so toR sends these keys to R as integers.
		types.put("Sugar.odeMethod", Integer.TYPE);
		editable.put("Sugar.odeMethod", false);

		modWc = config.getBoolean("modWc", null);
		// Boolean.TYPE is boolean.class, so toR sends this key to R as a logical.
		types.put("Sugar.modWc", Boolean.TYPE);
		editable.put("Sugar.modWc", false);

		k3Func = config.getInteger("k3Func", null);
		types.put("Sugar.k3Func", Integer.TYPE);
		editable.put("Sugar.k3Func", false);

		k5mFunc = config.getInteger("k5mFunc", null);
		types.put("Sugar.k5mFunc", Integer.TYPE);
		editable.put("Sugar.k5mFunc", false);

		sigmaDM = config.getDouble("sigmaDM", Double.NaN);
		a = config.getDouble("a", Double.NaN);
		b = config.getDouble("b", Double.NaN);
		c = config.getDouble("c", Double.NaN);
		cSol0 = config.getDouble("cSol0", Double.NaN);
		cSta0 = config.getDouble("cSta0", Double.NaN);
		dD0 = config.getDouble("dD0", Double.NaN);
		// Adding the offset to NaN still gives NaN, so a missing temperature still fails verify.
		baseTemp = config.getDouble("baseTemp", Double.NaN) + Constants.Growth.convertT; // C -> K
		upTemp = config.getDouble("upTemp", Double.NaN) + Constants.Growth.convertT;  // C -> K

		lambda = config.getDouble("lambda", Double.NaN);
		// tau3 is read and required even when k3Func is 1.
		tau3 = config.getDouble("tau3", Double.NaN);

		alpha = config.getDouble("alpha", Double.NaN);
		beta = config.getDouble("beta", Double.NaN);
		gamma = config.getDouble("gamma", Double.NaN);

		k5 = config.getDouble("k5", Double.NaN);
		k5m0 = config.getDouble("k5m0", Double.NaN);
		// u5m and tau5m are both read and range-checked, whatever k5mFunc selects.
		u5m = config.getDouble("u5m", Double.NaN);
		tau5m = config.getDouble("tau5m", Double.NaN);

		as = config.getDouble("as", Double.NaN);
		bs = config.getDouble("bs", Double.NaN);
		cs = config.getDouble("cs", Double.NaN);
		ks = config.getDouble("ks", Double.NaN);

	}

	@Override
	protected boolean verify() throws ConfigurationException {
		return this.verify(simpleName);
	}

	protected boolean verify(String simpleName) throws ConfigurationException {
		boolean check = true;

		check &= inList(odeMethod, "odeMethod", new Integer[]{1, 2, 4});

		// modWc only needs to be present; both true and false are accepted.
		check &= isDefined(modWc, "modWc");

		// Note: 1 Birch/Lloyd model, 2 Mason&Maxwell model
		check &= gtoe_ltoe(k3Func, "k3Func", 1, 2);

		// Note: 1 Constant, 2 Knipfer model, 3 Durand model
		check &= gtoe_ltoe(k5mFunc, "k5mFunc", 1, 3);

		// a, b and c must lie strictly inside (-1000, 1000).
		check &= gt_lt(a, "a", -1000., 1000.);
		check &= gt_lt(b, "b", -1000., 1000.);
		check &= gt_lt(c, "c", -1000., 1000.);

		check &= gt_lt(sigmaDM, "sigmaDM", 0., 1.);

		check &= gtoe_ltoe(cSol0, "cSol0", 0., 100.);
		check &= gtoe_ltoe(cSta0, "cSta0", 0., 100.);
		check &= gtoe_ltoe(dD0, "dD0", 0., 1000.);
		// The offset is subtracted again so the limits are in °C. For example, baseTemp 10 °C is
		// stored as 10 + convertT and checked as 10 against 0..30.
		check &= gtoe_ltoe(baseTemp - Constants.Growth.convertT, "baseTemp", 0., 30.);
		check &= gtoe_ltoe(upTemp - Constants.Growth.convertT, "upTemp", 0., 45.);

		// lambda and tau3 accept any defined value, including negative ones.
		check &= isDefined(lambda, "lambda");
		check &= isDefined(tau3, "tau3");

		check &= gtoe_ltoe(alpha, "alpha", 0., 10.);
		check &= gtoe_ltoe(beta, "beta", 0., 10.);
		check &= gtoe_ltoe(gamma, "gamma", 0., 10.);

		check &= gtoe_ltoe(k5, "k5", 0., 100.);
		check &= gtoe_ltoe(k5m0, "k5m0", 0., 100.);
		check &= gtoe_ltoe(u5m, "u5m", 0., 1000.);
		check &= gtoe_ltoe(tau5m, "tau5m", 0., 1000.);

		check &= isDefined(as, "as");
		check &= isDefined(bs, "bs");
		check &= isDefined(cs, "cs");

		// ks must lie between -100 and 0, both included.
		check &= gtoe_ltoe(ks, "ks", -100., 0.);

		return check;
	}

	@Override
	protected void print() {
		print(prefix);
	}

	protected void print(String prefix) {
		summary.info(prefix + "odeMethod=" + odeMethod);
		summary.info(prefix + "modWc=" + modWc);
		summary.info(prefix + "k3Func=" + k3Func);
		summary.info(prefix + "k5mFunc=" + k5mFunc);
		summary.info(prefix + "a=" + a);
		summary.info(prefix + "b=" + b);
		summary.info(prefix + "c=" + c);
		summary.info(prefix + "sigmaDM=" + sigmaDM);
		summary.info(prefix + "cSol0=" + cSol0);
		summary.info(prefix + "cSta0=" + cSta0);
		summary.info(prefix + "dD0=" + dD0);
		// baseTemp and upTemp are printed in Kelvin.
		summary.info(prefix + "baseTemp=" + baseTemp);
		summary.info(prefix + "upTemp=" + upTemp);
		summary.info(prefix + "lambda=" + lambda);
		summary.info(prefix + "tau3=" + tau3);
		summary.info(prefix + "alpha=" + alpha);
		summary.info(prefix + "beta=" + beta);
		summary.info(prefix + "gamma=" + gamma);
		summary.info(prefix + "k5=" + k5);
		summary.info(prefix + "k5m0=" + k5m0);
		summary.info(prefix + "u5m=" + u5m);
		summary.info(prefix + "tau5m=" + tau5m);
		summary.info(prefix + "as=" + as);
		summary.info(prefix + "bs=" + bs);
		summary.info(prefix + "cs=" + cs);
		summary.info(prefix + "ks=" + ks);
	}

}
