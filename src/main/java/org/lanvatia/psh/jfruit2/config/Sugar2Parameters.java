/*
 * Loads, checks and logs the Sugar2 model's parameters: an integer ODE method choice, scalar
 * constants and initial concentrations, and three nine-entry coefficient arrays. initialyze reads
 * each value from the configuration, using NaN (or null for odeMethod) when a key is absent, and
 * registers odeMethod's type and editability in the maps it is given. verify then tests ranges and
 * presence on those stored values, and print writes each one to the summary log with a prefix.
 * initialyze must run before verify and print, or they see only the NaN defaults.
 */
package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.lanvatia.psh.jfruit2.main.Constants;

/**
 * Les paramètres de Sugar2
 *
 */
public class Sugar2Parameters extends BaseParameters
{
    // static parameters
    private Integer odeMethod = null;

    private double sigmaDM = Double.NaN;
    private double s0 = Double.NaN;
    private double tRef = Double.NaN;
    private double cSuc0 = Double.NaN;
    private double cSor0 = Double.NaN;
    private double cGlu0 = Double.NaN;
    private double cFru0 = Double.NaN;
    private double cSta0 = Double.NaN;
    private double lambdaS = Double.NaN;

    /**
     * Nine NaN entries, indices 0 to 8, matching the loops below; NaN marks a coefficient not yet
     * read so isDefined can reject it.
     */
    private double[] ka = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN};
    private double[] kb = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN};
    private double[] kc = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN};

    private double[] k = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN};

    /**
     * Unboxes odeMethod, so calling this while the key was absent (field still null) throws
     * NullPointerException.
     */
    public int getOdeMethod(){ return odeMethod; }
    
    public double getSigmaDM(){ return sigmaDM; }
    public void setSigmaDM(double sigmaDM){ this.sigmaDM = sigmaDM; }
    public double getS0(){ return s0; }
    public void setS0(double s0){ this.s0 = s0; }
    public double getTRef(){ return tRef; }
    public void setTRef(double tRef){ this.tRef = tRef; }
    public double getCSuc0(){ return cSuc0; }
    public void setCSuc0(double cSuc0){ this.cSuc0 = cSuc0; }
    public double getCSor0(){ return cSor0; }
    public void setCSor0(double cSor0){ this.cSor0 = cSor0; }
    public double getCGlu0(){ return cGlu0; }
    public void setCGlu0(double cGlu0){ this.cGlu0 = cGlu0; }
    public double getCFru0(){ return cFru0; }
    public void setCFru0(double cFru0){ this.cFru0 = cFru0; }
    public double getCSta0(){ return cSta0; }
    public void setCSta0(double cSta0){ this.cSta0 = cSta0; }
    public double getLambdaS(){ return lambdaS; }
    public void setLambdaS(double lambdaS){ this.lambdaS = lambdaS; }

    /**
     * The index must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
     */
    public double getKa(int i) { return ka[i]; }
    public void setKa(int i, double ka) { this.ka[i] = ka; }
    public double getKb(int i) { return kb[i]; }
    public void setKb(int i, double kb) { this.kb[i] = kb; }
    public double getKc(int i) { return kc[i]; }
    public void setKc(int i, double kc) { this.kc[i] = kc; }
    
    /**
     * Returns the field's own array, so changes made by the caller change this object.
     */
    public double[] getK(){ return k; }

    @Override
    protected void initialyze(
        Configuration config,
        HashMap<String, Class<?>> types,
        HashMap<String, Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException
    {
        // static parameters
        odeMethod = config.getInteger("odeMethod", null);
        // Only odeMethod is registered in the type and editable maps, under the "Sugar2." prefix,
        // and it is marked not editable.
        types.put("Sugar2.odeMethod", int.class);
        editable.put("Sugar2.odeMethod", false);
        
        sigmaDM = config.getDouble("sigmaDM", Double.NaN);
        s0 = config.getDouble("s0", Double.NaN);
        // A missing tRef stays NaN after the offset is added below, so verify still rejects it.
        tRef = config.getDouble("tRef", Double.NaN);
        // degrees to Kelvin
        tRef += Constants.Growth.convertT;

        cSuc0 = config.getDouble("cSuc0", Double.NaN);
        cSor0 = config.getDouble("cSor0", Double.NaN);
        cGlu0 = config.getDouble("cGlu0", Double.NaN);
        cFru0 = config.getDouble("cFru0", Double.NaN);
        cSta0 = config.getDouble("cSta0", Double.NaN);
        lambdaS = config.getDouble("lambdaS", Double.NaN);
    
        for(int i = 0 ; i < 9 ; i++)
        {
            // Keys are built by suffixing the index, e.g. i = 3 reads ka3, kb3 and kc3.
            ka[i] = config.getDouble("ka"+i, Double.NaN);
            kb[i] = config.getDouble("kb"+i, Double.NaN);
            kc[i] = config.getDouble("kc"+i, Double.NaN);
        }
    }

    /**
     * Delegates with the inherited simpleName.
     */
    @Override
    protected boolean verify() throws ConfigurationException { return verify(simpleName); }
    protected boolean verify(String simpleName) throws ConfigurationException
    {
        // Uses &= rather than && so every check is still evaluated after an earlier one fails.
        boolean check = true;
        // Only 1, 2 and 4 are accepted; a null odeMethod is passed as is to inList.
        check &= inList(odeMethod, "odeMethod", new Integer[]{1, 2, 4});
        // make sure sigmaDM is between 0 and 1
        check &= gt_lt(sigmaDM, "sigmaDM", 0.0, 1.0);
        // make sure s0 is greater than 0
        check &= gt(s0, "s0", 0.0);
        // make sure tRef is greater than 0 (K)
        check &= gt(tRef, "tRef", 0.0);
        // make sure the initial concentrations are between 0 and 100
        check &= gtoe_ltoe(cSuc0, "cSuc0", 0.0, 100.0);
        // Bounds are inclusive here, unlike the strict bounds used for sigmaDM, s0 and tRef.
        check &= gtoe_ltoe(cSor0, "cSor0", 0.0, 100.0);
        check &= gtoe_ltoe(cGlu0, "cGlu0", 0.0, 100.0);
        check &= gtoe_ltoe(cFru0, "cFru0", 0.0, 100.0);
        check &= gtoe_ltoe(cSta0, "cSta0", 0.0, 100.0);
        // make sure lambdaS is between 0 and 1
        check &= gtoe_ltoe(lambdaS, "lambdaS", 0.0, 1.0);
        for(int i = 0 ; i < 9 ; i++)
        {
          // Coefficients are only required to be defined; no range is enforced on them.
          check &= isDefined(ka[i], "ka"+i);
          check &= isDefined(kb[i], "kb"+i);
          check &= isDefined(kc[i], "kc"+i);
        }
        return check;
    }
    /**
     * Delegates with the inherited prefix.
     */
    @Override
    protected void print() { print(prefix); }
    protected void print(String prefix)
    {
        // Prints "null" when odeMethod was absent, since string concatenation accepts a null
        // Integer.
        summary.info(prefix + "odeMethod=" + this.odeMethod);
        summary.info(prefix + "sigmaDM=" + this.sigmaDM);
        summary.info(prefix + "s0=" + this.s0);
        // Logs tRef after the conversion offset was added, not the raw configured value.
        summary.info(prefix + "tRef=" + this.tRef);
        summary.info(prefix + "cSuc0=" + this.cSuc0);
        summary.info(prefix + "cSor0=" + this.cSor0);
        summary.info(prefix + "cGlu0=" + this.cGlu0);
        summary.info(prefix + "cFru0=" + this.cFru0);
        summary.info(prefix + "cSta0=" + this.cSta0);
        summary.info(prefix + "lambdaS=" + this.lambdaS);
    
        for(int i=0 ; i<9 ; i++)
        {
            summary.info(prefix + "ka"+i+"=" + this.ka[i]);
            summary.info(prefix + "kb"+i+"=" + this.kb[i]);
            summary.info(prefix + "kc"+i+"=" + this.kc[i]);
        }
    }

}
