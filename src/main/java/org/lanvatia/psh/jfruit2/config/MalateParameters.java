/*
 * Reads the Malate parameter group from its configuration subset, checks the values and logs them.
 * initialyze fills the fields: optimizer defaults to 1, and each double is left as NaN when its
 * key is absent. verify then runs every range check through the inherited helpers, and print logs
 * each value under a prefix. Only optimizer gets its own entry in the shared types and editable
 * maps, so the doubles keep the double type and editable entry the factory gives every key.
 */
package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;

/**
 * Paramètres de la partie Malate du code
 **/
public class MalateParameters extends BaseParameters {

	private Integer optimizer = null;

	private double deltaGATP = Double.NaN;
	private double n0 = Double.NaN;
	private double alpha = Double.NaN;
	private double beta = Double.NaN;

	private double pHcyt = Double.NaN;
	private double aMal2Cyt = Double.NaN;

	private double x10 = Double.NaN;
	private double x20 = Double.NaN;
	private double malate0 = Double.NaN;


	// Property accessors

	public int getOptimizer() {
		// Call this only after initialyze, because the field starts as null and unboxing it would
		// throw.
		return optimizer;
	}

	public double getDeltaGATP() {
		return deltaGATP;
	}
	public void setDeltaGATP(double deltaGATP) {
		this.deltaGATP = deltaGATP;
	}

	public double getN0() {
		return n0;
	}
	public void setN0(double n0) {
		this.n0 = n0;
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

	public double getPHcyt() {
		return pHcyt;
	}
	public void setPHcyt(double pHcyt) {
		this.pHcyt = pHcyt;
	}

	public double getAMal2Cyt() {
		return aMal2Cyt;
	}
	public void setAMal2Cyt(double aMal2Cyt) {
		this.aMal2Cyt = aMal2Cyt;
	}

	public double getX10() {
		return x10;
	}
	public void setX10(double x10) {
		this.x10 = x10;
	}

	public double getX20() {
		return x20;
	}
	public void setX20(double x20) {
		this.x20 = x20;
	}

	public double getMalate0() {
		return malate0;
	}
	public void setMalate0(double malate0) {
		this.malate0 = malate0;
	}


	// Method


	@Override
	protected void initialyze(Configuration config, HashMap<String,Class<?>> types,HashMap<String,Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException {
		// With a default of 1 the field is never null after this call. It is registered as int and
		// non-editable, so toR sends it as an integer and fromR leaves it unchanged.
		optimizer = config.getInteger( "optimizer", 1 );
		types.put("Malate.optimizer",int.class);
		editable.put("Malate.optimizer",false);

		// NaN stands for a missing value, which verify then rejects or accepts through its
		// helpers.
		deltaGATP = config.getDouble( "deltaGATP", Double.NaN );
		n0 = config.getDouble( "n0", Double.NaN );
		alpha = config.getDouble( "alpha", Double.NaN );
		beta = config.getDouble( "beta", Double.NaN );
		pHcyt = config.getDouble( "pHcyt", Double.NaN );
		aMal2Cyt = config.getDouble( "aMal2Cyt", Double.NaN );
		x10 = config.getDouble( "x10", Double.NaN );
		x20 = config.getDouble( "x20", Double.NaN );
		malate0 = config.getDouble( "malate0", Double.NaN );

	}

	@Override
	protected boolean verify() throws ConfigurationException	{

		return verify(simpleName);

	}


	protected boolean verify(String simpleName) throws ConfigurationException	{

		boolean check = true;

		// The &= accumulation lets every check run and report, even after an earlier one fails.
		// Only 1 or 2 is accepted here.
		check &= inList( optimizer, "optimizer", new Integer[]{1, 2} );

		// deltaGATP must be at most 0. pHcyt and x20 are bounded to 0 to 14 inclusive, and the
		// other concentrations and state values must be non-negative.
		check &= ltoe( deltaGATP, "deltaGATP", 0.0 );
		check &= isDefined( n0, "n0" );
		check &= isDefined( alpha, "alpha" );
		check &= isDefined( beta, "beta" );
		check &= gtoe_ltoe( pHcyt, "pHcyt", 0.0, 14.0 );
		check &= gtoe( aMal2Cyt, "aMal2Cyt", 0.0 );

		check &= gtoe( x10, "x10", 0.0 );
		check &= gtoe_ltoe( x20, "x20", 0.0, 14.0 );

		check &= gtoe( malate0, "malate0", 0.0 );

		return check;
	}

	@Override
	protected void print()	{
		// The factory calls print(String) directly with its own "CONFIG : Malate." prefix, so this
		// overload uses the inherited prefix only when called on its own.
		print(prefix);
	}

	protected void print(String prefix)	{
		summary.info(prefix+"optimizer="+optimizer);

		summary.info(prefix+"deltaGATP="+deltaGATP);
		summary.info(prefix+"n0="+n0);
		summary.info(prefix+"alpha="+alpha);
		summary.info(prefix+"beta="+beta);
		summary.info(prefix+"pHcyt="+pHcyt);
		summary.info(prefix+"aMal2Cyt="+aMal2Cyt);
		summary.info(prefix+"x10="+x10);
		summary.info(prefix+"x20="+x20);
		summary.info(prefix+"malate0="+malate0);
	}

}
