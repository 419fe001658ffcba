/*
 * Builds the whole configuration from a properties file and an XML file, then hands each model
 * group its own subset and checks the groups that are switched on. The jfruit2 group is read first
 * because its flags decide which other groups are read, verified and printed. The types and
 * editable maps, filled during initialyze, drive the exchange with R. toR picks each column's R
 * type from them, and fromR writes back only editable keys. The expected order is load, then
 * writeAndCheck, and valid becomes true only after a successful verify.
 */
package org.lanvatia.psh.jfruit2.config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.main.Log;
import org.lanvatia.psh.jfruit2.main.Util;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPInteger;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.RList;
import org.slf4j.MDC;

public class ParametersFactory extends BaseParameters {

	private Configuration configuration;

	private HashMap<String,Class<?>> types = new HashMap<String,Class<?>>();
	private HashMap<String,Boolean> editable = new HashMap<String,Boolean>();

	public  Configuration getConfiguration() {
		return configuration;
	}

	public  void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	private Jfruit2Parameters jfruit2Param;
	public  Jfruit2Parameters getJfruit2Param() {
		return jfruit2Param;
	}

	private GrowthParameters  growthParam;
	public  GrowthParameters  getGrowthParam() {
		return growthParam;
	}

	private SugarParameters   sugarParam;
	public  SugarParameters   getSugarParam() {
		return sugarParam;
	}

	private Sugar2Parameters   sugar2Param;
	public  Sugar2Parameters   getSugar2Param() {
		return sugar2Param;
	}

	private CitrateParameters citrateParam;
	public  CitrateParameters getCitrateParam() {
		return citrateParam;
	}

	private MalateParameters  malateParam;
	public  MalateParameters  getMalateParam() {
		return malateParam;
	}

	private GrowthQParameters  growthQParam;
	public  GrowthQParameters  getGrowthQParam() {
		return growthQParam;
	}

	private boolean valid = false;

	public boolean isValid() {
		return valid;
	}


	// Constructor


	public ParametersFactory() {
		super();
		jfruit2Param  = new Jfruit2Parameters();
		growthParam   = new GrowthParameters();
		sugarParam    = new SugarParameters();
		sugar2Param    = new Sugar2Parameters();
		citrateParam  = new CitrateParameters();
		malateParam   = new MalateParameters();
		growthQParam  = new GrowthQParameters();

	}

	// Method

	public void load(File propertiesFile, File xmlFile) throws ConfigurationException {

		// Seeds the logging context value timeJf2 before loading logs anything. valid is reset so
		// that a newly loaded configuration must pass verify again.
		MDC.put("timeJf2"," : 0 00:00");
		valid = false;

		configuration = createConfig(propertiesFile, xmlFile);

	}

	public void writeAndCheck() throws ConfigurationException, IOException {

		// initialyze needs the configuration set by load, and verify needs the activity flags it
		// computes. If verify throws, updateUtilAndLog is never reached, so it only ever sees
		// checked values.
		this.initialyze();
		this.verify();
		this.updateUtilAndLog();

	}

	/**
	 * The override below ignores its arguments and works on this object's own configuration and
	 * maps, so nulls are enough here.
	 */
	public void initialyze() throws ConversionException, ConfigurationException, NoSuchElementException { this.initialyze(null, null, null); }

	@Override
	public void initialyze(Configuration config, HashMap<String,Class<?>> types,HashMap<String,Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException {

		valid = false;

		// Every key is first registered as a double and editable. Each group's initialyze then
		// overwrites the entries for its own keys, for example Malate.optimizer becomes int and
		// non-editable.
		this.types.clear();
		Iterator<String> iter = configuration.getKeys();
		while (iter.hasNext()) {
			String key = iter.next();
			this.types.put(key,double.class);
			this.editable.put(key,true);
		}

		// jfruit2 is always passed true, and the other groups get their activity flag, so this
		// line must run before the rest.
		jfruit2Param.initialyze(  subset(configuration, "jfruit2",true), this.types, this.editable );
		growthParam.initialyze(   subset(configuration, "Growth",   jfruit2Param.getActive(Active.GROWTH)), this.types, this.editable );
		sugarParam.initialyze(    subset(configuration, "Sugar",    jfruit2Param.getActive(Active.SUGAR)), this.types, this.editable );
		sugar2Param.initialyze(    subset(configuration, "Sugar2",  jfruit2Param.getActive(Active.SUGAR2)), this.types, this.editable );
		citrateParam.initialyze(  subset(configuration, "Citrate",  jfruit2Param.getActive(Active.CITRATE)), this.types, this.editable );
		malateParam.initialyze(   subset(configuration, "Malate",   jfruit2Param.getActive(Active.MALATE)), this.types, this.editable );
		growthQParam.initialyze(  subset(configuration, "GrowthQ",  jfruit2Param.getActive(Active.GROWTHQ)), this.types, this.editable );

	}

	/**
	 * Builds one data-frame column per configuration key. A key with no entry in types falls
	 * through to the string branch.
	 */
	public REXP toR() throws REXPMismatchException {

	    RList list = new RList();
	    Vector<String> names = new Vector<String>();

		Iterator<String> iter = configuration.getKeys();
		while (iter.hasNext()) {
			String key = iter.next();

			REXP valeur;
			Class<?> type = types.get(key);
			if (type == double.class) {
				// For example, Malate.n0 becomes an REXPDouble, and Malate.optimizer, which is
				// registered as int, becomes an REXPInteger.
				valeur = new REXPDouble(configuration.getDouble(key));
			} else if (type == int.class) {
				valeur = new REXPInteger(configuration.getInt(key));
			} else if (type == boolean.class) {
				valeur = new REXPLogical(configuration.getBoolean(key));
			} else {
				valeur = new REXPString(configuration.getString(key));
			}

			names.add(key);
			list.add(valeur);
		}
		list.names = names;

		return REXP.createDataFrame(list);
	}

	/**
	 * Keys are matched to the list elements by position through params.names. The type tests run
	 * in order and the first match decides how the value is stored.
	 */
	public void fromR(RList params) throws ConfigurationException, NoSuchElementException, ConversionException, REXPMismatchException {
		for (int i = 0; i < params.size(); i++) {
		     REXP rexp = params.at(i);
			 String key = (String) params.names.get(i);

			 if (editable.get(key).booleanValue()) {
				 if (rexp.isNumeric()) {
					 configuration.setProperty(key, rexp.asDouble());
				 } else if (rexp.isInteger()) {
					 configuration.setProperty(key, rexp.asInteger());
				 } else if (rexp.isLogical()) {
					 // An R logical is read as an integer and stored as true only when it equals
					 // 1.
					 configuration.setProperty(key, rexp.asInteger()==1);
				 } else {
					 configuration.setProperty(key, rexp.asString());
				 }

			 }
		}

		// This is checked after the updates, so a configuration that is still empty is rejected
		// even if params had entries.
		if (configuration.isEmpty()) throw new ConfigurationException("Configuration source is empty");
	}

	@Override
	public boolean verify() throws ConfigurationException {

		boolean check = true;

		// The jfruit2 group is always checked and the others only when active. The &= collects
		// every group's errors before the single exception below.
		check &= jfruit2Param.verify();
		if (jfruit2Param.getActive(Active.GROWTH)) check &= growthParam.verify();
		if (jfruit2Param.getActive(Active.SUGAR)) check &= sugarParam.verify();
		if (jfruit2Param.getActive(Active.SUGAR2)) check &= sugar2Param.verify();
		if (jfruit2Param.getActive(Active.CITRATE)) check &= citrateParam.verify();
		if (jfruit2Param.getActive(Active.MALATE)) check &= malateParam.verify();
		if (jfruit2Param.getActive(Active.GROWTHQ)) check &= growthQParam.verify();

		// When the method returns rather than throws, the result is always true.
		if (! check) throw new ConfigurationException("Configuration content is not valid");

		valid = true;

		return check;

	}

	@Override
	public void print() {
		// Each group is passed its full prefix here, which bypasses its own print() overload.
		jfruit2Param.print("CONFIG : jfruit2.");
		if (jfruit2Param.getActive(Active.GROWTH)) growthParam.print("CONFIG : Growth.");
		if (jfruit2Param.getActive(Active.SUGAR)) sugarParam.print("CONFIG : Sugar.");
		if (jfruit2Param.getActive(Active.SUGAR2)) sugar2Param.print("CONFIG : Sugar2.");
		if (jfruit2Param.getActive(Active.CITRATE)) citrateParam.print("CONFIG : Citrate.");
		if (jfruit2Param.getActive(Active.MALATE)) malateParam.print("CONFIG : Malate.");
		if (jfruit2Param.getActive(Active.GROWTHQ)) growthQParam.print("CONFIG : GrowthQ.");
	}

	public void updateUtilAndLog() throws IOException {

		// verify has already required exitOnError to be defined and verbosity to lie between -1
		// and 4 before this point is reached.
		Util.setExitOnError(jfruit2Param.getExitOnError());

		Log.getInstance().setLevel(jfruit2Param.getVerbosity());

	}



}
