package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.lang3.ArrayUtils;
import org.lanvatia.psh.jfruit2.main.Constants.Active;

/*
 ***************************************
 * Description technique des paramètres
 ***************************************
 */
/*
 * La configuration est divisée en groupe de paramètres (model parameters)
 *
 * Pour chaque-un (Jfruit2Parameters, SugarParameters...) les paramètres
 * sont repertoriés sous forme d'attributs privés avec leur accesseur respectif
 * (getter & setter)
 *
 * Les paramètres d'un groupe sont initialisés en utilisant
 * la méthode initialyze(subset(configuration, "groupName", ...), types, editable):
 * le sub-set contient la liste des paramètres de la configuration
 * qui concerne ce groupe.
 * (le nom du groupe est sensible à la casse dans le fichier !)
 *
 * Après l'initialisation, la méthode verify() contrôle les valeurs.
 *
 *
 * Pour le groupe jfruit2Parameters, les valeurs de code de l'application
 * sont définies par vérification des flags pour chaque solveur : si vrai, la
 * puissance de code correspondant au solveur est ajouté.
 **/
public class Jfruit2Parameters extends BaseParameters {
	// Fields

	private Boolean exitOnError = null;
	private Integer verbosity = null;

	private Boolean growth = null;
	private Boolean sugar = null;
	private Boolean sugar2 = null;
	private Boolean citrate = null;
	private Boolean malate = null;
	private Boolean growthq = null;

	private int active = 0;
	/**
	 * Accepted combinations of Active bits in active. Any other combination fails verify(), even
	 * if each bit is valid on its own.
	 */
	private final int[] activeOk = new int[]{1,2,4,8,16,32,3,5,9,11,13,25,27,29};

	// Property accessors

	public boolean getExitOnError() {
		// Unboxing: a null exitOnError throws NullPointerException, so use this getter only after
		// verify() has passed.
		return exitOnError;
	}

	public int getVerbosity() {
		// Same unboxing rule: a null verbosity throws NullPointerException.
		return verbosity;
	}

	public int getActive() {
		return active;
	}

	/**
	 * True when any bit of mask is set in active, not necessarily all of them.
	 */
	public boolean getActive(int mask) {
		return (active & mask) != 0;
	}


	// Method


	@Override
	protected void initialyze(Configuration config, HashMap<String,Class<?>> types,HashMap<String,Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException	{
		// écriture du paramètre, sa valeur sera null si il n'est pas définit dans la configuration
		// la méthode parent renvoie une exception si le paramètre n'est pas correctement décrit

		exitOnError = config.getBoolean( "exitOnError", null);
		types.put("jfruit2.exitOnError",boolean.class);
		editable.put("jfruit2.exitOnError",false);

		verbosity = config.getInteger( "verbosity", null);
		types.put("jfruit2.verbosity",int.class);
		editable.put("jfruit2.verbosity",false);

		growth = config.getBoolean( "growth", null);
		types.put("jfruit2.growth",boolean.class);
		editable.put("jfruit2.growth",false);

		sugar = config.getBoolean( "sugar", null);
		types.put("jfruit2.sugar",boolean.class);
		editable.put("jfruit2.sugar",false);

		sugar2 = config.getBoolean( "sugar2", null);
		types.put("jfruit2.sugar2",boolean.class);
		editable.put("jfruit2.sugar2",false);

		citrate = config.getBoolean( "citrate", null);
		types.put("jfruit2.citrate",boolean.class);
		editable.put("jfruit2.citrate",false);

		malate = config.getBoolean( "malate", null);
		types.put("jfruit2.malate",boolean.class);
		editable.put("jfruit2.malate",false);

		growthq = config.getBoolean( "growthq", null);
		types.put("jfruit2.growthq",boolean.class);
		editable.put("jfruit2.growthq",false);


		// Rebuilt from NONE on every call, so bits from an earlier load do not persist. A missing
		// or false flag adds no bit.
		active = Active.NONE;
		if (growth != null && growth) active |= Active.GROWTH;
		if (sugar != null && sugar) active |= Active.SUGAR;
		if (sugar2 != null && sugar2) active |= Active.SUGAR2;
		if (citrate != null && citrate) active |= Active.CITRATE;
		if (malate != null && malate) active |= Active.MALATE;
		if (growthq != null && growthq) active |= Active.GROWTHQ;

	}

	@Override
	protected boolean verify() throws ConfigurationException	{
		// Test de conformité des valeurs du groupe de paramètres : retourne (global)True si les valeurs sont correctes

		return verify(simpleName);

	}

	protected boolean verify(String simpleName) throws ConfigurationException	{
		boolean check = true;
		// écriture des tests pour chaque paramètres à contrôler

		check &= isDefined( exitOnError, "exitOnError" );

		// Inclusive range: -1 through 4.
		check &= gtoe_ltoe( verbosity, "verbosity", -1, 4 );

		// The flags are judged as one combination. Having none set is reported separately from
		// having a combination missing from activeOk.
		if (active == Active.NONE) {
			check = false;
			logger.error("No model activated : please check boolean values to choose the model");
		}
		else if (! ArrayUtils.contains(activeOk,active)) {
			check = false;
			logger.error("Model not defined properly : please check boolean values to choose the model");
		}


		return check;
	}

	@Override
	protected void print()	{
		print(prefix);
	}

	protected void print(String prefix)	{
		summary.info(prefix+"exitOnError="+exitOnError);
		summary.info(prefix+"verbosity="+verbosity);
		// A null flag is shown as false, matching how it was folded into active. growthq is
		// printed only when it was given.
		summary.info(prefix+"growth="+(growth==null?false:growth));
		summary.info(prefix+"sugar="+(sugar==null?false:sugar));
		summary.info(prefix+"sugar2="+(sugar2==null?false:sugar2));
		summary.info(prefix+"citrate="+(citrate==null?false:citrate));
		summary.info(prefix+"malate="+(malate==null?false:malate));
		if (growthq != null) summary.info(prefix+"growthq="+growthq);
	}

}
