/*
 * Holds the growth parameters read from a Configuration. initialyze copies each key into a field,
 * leaving null or NaN when the key is absent; verify range-checks the fields; print logs them
 * through the summary logger with a prefix. All three share the fields. verify should run before
 * print, because it replaces a missing sugarModel with 0, and print relies on that when it unboxes
 * sugarModel for comparison. pa, pb and pc are checked and logged only when sugarModel is 2, and
 * lxMin, lxAsy, kx and tx only when computeLx is true.
 */
package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;

public class GrowthQParameters extends BaseParameters {

    /**
     * The two switches are boxed so that an absent key stays null and can be told apart from a set
     * value; the doubles below use NaN for the same purpose.
     */
    private Integer sugarModel = null;
    private Boolean computeLx = null;
    private double pa = Double.NaN;
    private double pb = Double.NaN;
    private double pc = Double.NaN;
    private double surf1 = Double.NaN;
    private double surf2 = Double.NaN;
    private double psat1 = Double.NaN;
    private double psat2 = Double.NaN;
    private double posmotre = Double.NaN;
    private double ax = Double.NaN;
    private double lx = Double.NaN;
    private double lxMin = Double.NaN;
    private double lxAsy = Double.NaN;
    private double kx = Double.NaN;
    private double tx = Double.NaN;
    private double dw = Double.NaN;
    private double phi = Double.NaN;
    private double y = Double.NaN;
    private double y0 = Double.NaN;
    private double fresh_mass0 = Double.NaN;
    
    public int getSugarModel() {
        return sugarModel;
    }
    
    public boolean getComputeLx() {
        return computeLx;
    }
    
    public double getPa() {
        return pa;
    }
    
    public double getPb() {
        return pb;
    }
    
    public double getPc() {
        return pc;
    }
    
    public double getSurf1() {
        return surf1;
    }
    
    public double getSurf2() {
        return surf2;
    }
    
    public double getPsat1() {
        return psat1;
    }
    
    public double getPsat2() {
        return psat2;
    }
    
    public double getPosmotre() {
        return posmotre;
    }
    
    public double getAx() {
        return ax;
    }
    
    public double getLx() {
        return lx;
    }
    
    public double getLxMin() {
        return lxMin;
    }
    
    public double getLxAsy() {
        return lxAsy;
    }
    
    public double getKx() {
        return kx;
    }
    
    public double getTx() {
        return tx;
    }
    
    public double getDw() {
        return dw;
    }
    
    public double getPhi() {
        return phi;
    }
    
    public double getY() {
        return y;
    }
    
    public double getY0() {
        return y0;
    }
    
    public double getFresh_mass0() {
        return fresh_mass0;
    }
    
    @Override
    protected void initialyze(Configuration config, HashMap<String,Class<?>> types, HashMap<String,Boolean> editable) 
            throws ConversionException, ConfigurationException, NoSuchElementException {
        
        // A missing key yields null rather than an exception. Only these two keys are registered
        // in types and editable, each under the GrowthQ. prefix and marked not editable.
        sugarModel = config.getInteger("sugarModel",null);
        types.put("GrowthQ.sugarModel", Integer.TYPE);
        editable.put("GrowthQ.sugarModel", false);

        computeLx = config.getBoolean("computeLx",null);
        types.put("GrowthQ.computeLx", Boolean.TYPE);
        editable.put("GrowthQ.computeLx", false);
        
        // Each absent key leaves NaN, so an unset value reaches verify as NaN rather than as zero.
        pa = config.getDouble("pa",Double.NaN);
        pb = config.getDouble("pb",Double.NaN);
        pc = config.getDouble("pc",Double.NaN);
        surf1 = config.getDouble("surf1",Double.NaN);
        surf2 = config.getDouble("surf2",Double.NaN);
        psat1 = config.getDouble("psat1",Double.NaN);
        psat2 = config.getDouble("psat2",Double.NaN);
        posmotre = config.getDouble("posmotre",Double.NaN);
        ax = config.getDouble("ax",Double.NaN);
        lx = config.getDouble("lx",Double.NaN);
        lxMin = config.getDouble("lxMin",Double.NaN);
        lxAsy = config.getDouble("lxAsy",Double.NaN);
        kx = config.getDouble("kx",Double.NaN);
        tx = config.getDouble("tx",Double.NaN);
        dw = config.getDouble("dw",Double.NaN);
        phi = config.getDouble("phi",Double.NaN);
        y = config.getDouble("y",Double.NaN);
        y0 = config.getDouble("y0",Double.NaN);
        fresh_mass0 = config.getDouble("fresh_mass0",Double.NaN);
        
    }
    
    @Override
    protected boolean verify() throws ConfigurationException {
        
        // Delegates using the inherited simpleName field.
        return verify(this.simpleName);
        
    }
    
    protected boolean verify(String simpleName) throws ConfigurationException {
        
        // The non-short-circuit &= keeps evaluating every later check after one fails, so a single
        // call runs all range tests and returns false if any of them failed.
        boolean check = true;
        
        check &= gtoe_ltoe(sugarModel, "sugarModel", 1, 2);
        // A missing value becomes 0 only after the range test has seen the null. This lets the
        // sugarModel == 2 comparisons here and in print unbox without a NullPointerException. With
        // 0, the pa, pb and pc checks are skipped.
        sugarModel = sugarModel == null ? 0 : sugarModel;
        
        check &= isDefined(computeLx, "computeLx");
        
        // Only sugar model 2 requires pa, pb and pc; with model 1 they may stay NaN.
        if (sugarModel == 2) {
            check &= isDefined(pa, "pa");
            check &= isDefined(pb, "pb");
            check &= isDefined(pc, "pc");
        }
        
        check &= gtoe_ltoe(surf1, "surf1", 1.0, 9.0);
        check &= gtoe_ltoe(surf2, "surf2", 0.5, 1.0);
        check &= gtoe_ltoe(psat1, "psat1", 0.0, 0.1);
        check &= gtoe_ltoe(psat2, "psat2", 0.01, 0.1);
        check &= gtoe_ltoe(posmotre, "posmotre", 0.0, 12.0);
        check &= gtoe_ltoe(ax, "ax", 0.01, 0.5);
        check &= gtoe_ltoe(lx, "lx", 0.1, 3.0);
        
        // The null test stops a missing computeLx, already reported by isDefined above, from
        // throwing when it is unboxed. The four lx parameters are checked only when the flag is
        // true.
        if (computeLx != null && computeLx) {
            check &= gtoe_ltoe(lxMin, "lxMin", 0.0, 3.0);
            check &= gtoe_ltoe(lxAsy, "lxAsy", 0.05, 3.0);
            check &= gtoe_ltoe(kx, "kx", 1e-8, 2.0);
            check &= gtoe_ltoe(tx, "tx", 1.0, 200.0);
        }
        
        // dw has a lower bound only; any value at or above the limit is accepted however large.
        check &= gtoe(dw, "dw", 0.0);
        
        check &= gtoe_ltoe(phi, "phi", 0.01, 4.0);
        check &= gtoe_ltoe(y, "y", 0.1, 10.0);
        check &= gtoe_ltoe(y0, "y0", 0.0, 0.1);
        check &= gt_lt(fresh_mass0, "fresh_mass0", 0.0, 1600.0); // must be > than zero
        
        return check;
        
    }
    
    @Override
    protected void print() {
        // Uses the inherited prefix field, so every logged line starts with the same tag.
        print(prefix);
    }
    
    protected void print(String prefix) {
        
        summary.info(prefix + "sugarModel=" + sugarModel);
        summary.info(prefix + "computeLx=" + computeLx);
        // These conditions mirror verify, so parameters that verify skipped are not logged either.
        if (sugarModel == 2) {
            summary.info(prefix + "pa=" + pa);
            summary.info(prefix + "pb=" + pb);
            summary.info(prefix + "pc=" + pc);
        }
        summary.info(prefix + "surf1=" + surf1);
        summary.info(prefix + "surf2=" + surf2);
        summary.info(prefix + "psat1=" + psat1);
        summary.info(prefix + "psat2=" + psat2);
        summary.info(prefix + "posmotre=" + posmotre);
        summary.info(prefix + "ax=" + ax);
        summary.info(prefix + "lx=" + lx);
        // The null guard matches verify, so a missing computeLx prints only as null here.
        if (computeLx != null && computeLx) {
            summary.info(prefix + "lxMin=" + lxMin);
            summary.info(prefix + "lxAsy=" + lxAsy);
            summary.info(prefix + "kx=" + kx);
            summary.info(prefix + "tx=" + tx);
        }
        summary.info(prefix + "dw=" + dw);
        summary.info(prefix + "phi=" + phi);
        summary.info(prefix + "y=" + y);
        summary.info(prefix + "y0=" + y0);
        summary.info(prefix + "fresh_mass0=" + fresh_mass0);
        
    }
    
}
