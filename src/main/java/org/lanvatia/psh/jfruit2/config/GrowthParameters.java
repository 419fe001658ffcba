/*
 * Reads growth-model settings from an Apache Commons Configuration source into fields, checks them
 * against fixed bounds, and writes them to the summary log. initialyze runs first: it fills every
 * field and records the fourteen integer and boolean switches in the caller's types and editable
 * maps under a "Growth." key prefix, all marked non-editable. verify then calls one check per
 * field and returns true only when all pass, and print logs every value behind the inherited
 * prefix. Until initialyze runs, or when a key is absent, switches stay null and numeric
 * parameters stay NaN, so the switch getters need their keys present.
 */
package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;

/**
 * Holds one value per growth parameter and is driven through the inherited hooks initialyze,
 * verify and print; simpleName, prefix and summary come from BaseParameters and are used here
 * without being declared.
 */
public class GrowthParameters extends BaseParameters {
    /**
     * Switches are boxed so that null can mark a key missing from the configuration; initialyze
     * passes null as the default, and verify checks each one against a range or a list.
     */
    private Integer odeMethod = null;
    private Integer sigmaPFunc = null;
    private Integer yFunc = null;
    private Integer rhoFunc = null;
    private Integer ssratFunc = null;
    private Integer ctcsFunc = null;
    private Integer piF0Func = null;
    private Integer uaFunc = null;
    /**
     * Flags start null for the same reason as the integer switches; verify only requires them to
     * be defined, since either true or false is acceptable.
     */
    private Boolean stone = null;
    private Boolean pedicel = null;
    private Boolean elasticity = null;
    private Boolean calculPhi = null;
    private Boolean calculLx = null;
    private Boolean calculLx1Lp1 = null;
    /**
     * NaN marks a numeric parameter the configuration did not supply; initialyze uses NaN as its
     * default as well, so an absent key leaves the field NaN rather than 0.0.
     */
    private double stot0 = Double.NaN;
    private double w0 = Double.NaN;
    private double pF0 = Double.NaN;
    private double piP0 = Double.NaN;
    private double phi = Double.NaN;
    private double phiMin = Double.NaN;
    private double phiMax = Double.NaN;
    private double k = Double.NaN;
    private double t0 = Double.NaN;
    private double sigmaP = Double.NaN;
    private double t1 = Double.NaN;
    private double tauS = Double.NaN;
    private double y = Double.NaN;
    private double yMin = Double.NaN;
    private double yMax = Double.NaN;
    private double tyMin = Double.NaN;
    private double tyMax = Double.NaN;
    private double aY = Double.NaN;
    private double share1 = Double.NaN;
    private double share2 = Double.NaN;
    private double noysf1 = Double.NaN;
    private double noysf2 = Double.NaN;
    private double aWt = Double.NaN;
    private double bWt = Double.NaN;
    private double cWt = Double.NaN;
    private double gamma = Double.NaN;
    private double eta = Double.NaN;
    private double ax = Double.NaN;
    private double ap = Double.NaN;
    private double assrat = Double.NaN;
    private double bssrat = Double.NaN;
    private double tssrat = Double.NaN;
    private double apaa = Double.NaN;
    private double bpaa = Double.NaN;
    private double piF0 = Double.NaN;
    private double rho0 = Double.NaN;
    private double kRho = Double.NaN;
    private double rhoMin = Double.NaN;
    private double qm293 = Double.NaN;
    private double q10 = Double.NaN;
    private double nuM = Double.NaN;
    private double km = Double.NaN;
    private double ki = Double.NaN;
    private double tstar = Double.NaN;
    private double tauA = Double.NaN;
    private double delta = Double.NaN;
    private double fpow = Double.NaN;
    private double qg = Double.NaN;
    private double lx = Double.NaN;
    private double lp = Double.NaN;
    private double lxMin = Double.NaN;
    private double lxAsy = Double.NaN;
    private double kx = Double.NaN;
    private double tx = Double.NaN;
    private double lx1 = Double.NaN;
    private double lp1 = Double.NaN;
    private double tMax1 = Double.NaN;
    private double cMin1 = Double.NaN;
    private double ps = Double.NaN;
    private double sigmaX = Double.NaN;
    private double el = Double.NaN;
    
    /**
     * The return type is int, so the boxed field is unboxed; if odeMethod is still null (before
     * initialyze, or with the key absent) Java throws NullPointerException here. The same holds
     * for every integer getter down to getUaFunc. Switches have no setters, so only initialyze
     * changes them.
     */
    public int getOdeMethod() {
        return odeMethod;
    }

    public int getSigmaPFunc() {
        return sigmaPFunc;
    }

    public int getYFunc() {
        return yFunc;
    }

    public int getRhoFunc() {
        return rhoFunc;
    }

    public int getSsratFunc() {
        return ssratFunc;
    }

    public int getCtcsFunc() {
        return ctcsFunc;
    }

    public int getPiF0Func() {
        return piF0Func;
    }

    public int getUaFunc() {
        return uaFunc;
    }

    /**
     * Unboxes to boolean, which throws NullPointerException when the flag was never set;
     * getPedicel through getCalculLx1Lp1 behave the same way.
     */
    public boolean getStone() {
        return stone;
    }

    public boolean getPedicel() {
        return pedicel;
    }

    public boolean getElasticity() {
        return elasticity;
    }

    public boolean getCalculPhi() {
        return calculPhi;
    }

    public boolean getCalculLx() {
        return calculLx;
    }

    public boolean getCalculLx1Lp1() {
        return calculLx1Lp1;
    }

    /**
     * Numeric getters return the field as stored, NaN included, so a caller reading a parameter
     * that was missing from the configuration gets NaN, and any arithmetic on it also yields NaN.
     */
    public double getStot0() {
        return stot0;
    }

    /**
     * Setters overwrite a value loaded by initialyze without checking it, so a value set after
     * verify has run is covered by no bound until verify is called again.
     */
    public void setStot0(double stot0) {
        this.stot0 = stot0;
    }

    public double getW0() {
        return w0;
    }

    public void setW0(double w0) {
        this.w0 = w0;
    }

    /**
     * Unlike the other numeric parameters, pF0 has a getter but no setter, so its value comes only
     * from the configuration.
     */
    public double getPF0() {
        return pF0;
    }

    public double getPiP0() {
        return piP0;
    }

    public void setPiP0(double piP0) {
        this.piP0 = piP0;
    }

    public double getPhi() {
        return phi;
    }

    public void setPhi(double phi) {
        this.phi = phi;
    }

    public double getPhiMin() {
        return phiMin;
    }

    public void setPhiMin(double phiMin) {
        this.phiMin = phiMin;
    }

    public double getPhiMax() {
        return phiMax;
    }

    public void setPhiMax(double phiMax) {
        this.phiMax = phiMax;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getT0() {
        return t0;
    }

    public void setT0(double t0) {
        this.t0 = t0;
    }

    public double getSigmaP() {
        return sigmaP;
    }

    public void setSigmaP(double sigmaP) {
        this.sigmaP = sigmaP;
    }

    public double getT1() {
        return t1;
    }

    public void setT1(double t1) {
        this.t1 = t1;
    }

    public double getTauS() {
        return tauS;
    }

    public void setTauS(double tauS) {
        this.tauS = tauS;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getYMin() {
        return yMin;
    }

    public void setyMin(double yMin) {
        this.yMin = yMin;
    }

    public double getYMax() {
        return yMax;
    }

    public void setyMax(double yMax) {
        this.yMax = yMax;
    }

    public double getTyMin() {
        return tyMin;
    }

    public void setTyMin(double tyMin) {
        this.tyMin = tyMin;
    }

    public double getTyMax() {
        return tyMax;
    }

    public void setTyMax(double tyMax) {
        this.tyMax = tyMax;
    }

    public double getAY() {
        return aY;
    }

    public void setAY(double aY) {
        this.aY = aY;
    }

    public double getShare1() {
        return share1;
    }

    public void setShare1(double share1) {
        this.share1 = share1;
    }

    public double getShare2() {
        return share2;
    }

    public void setShare2(double share2) {
        this.share2 = share2;
    }

    public double getNoysf1() {
        return noysf1;
    }

    public void setNoysf1(double noysf1) {
        this.noysf1 = noysf1;
    }

    public double getNoysf2() {
        return noysf2;
    }

    public void setNoysf2(double noysf2) {
        this.noysf2 = noysf2;
    }

    public double getAWt() {
        return aWt;
    }

    public void setAWt(double aWt) {
        this.aWt = aWt;
    }

    public double getBWt() {
        return bWt;
    }

    public void setBWt(double bWt) {
        this.bWt = bWt;
    }

    public double getCWt() {
        return cWt;
    }

    public void setCWt(double cWt) {
        this.cWt = cWt;
    }

    public double getGamma() {
        return gamma;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    public double getEta() {
        return eta;
    }

    public void setEta(double eta) {
        this.eta = eta;
    }

    public double getAx() {
        return ax;
    }

    public void setAx(double ax) {
        this.ax = ax;
    }

    public double getAp() {
        return ap;
    }

    public void setAp(double ap) {
        this.ap = ap;
    }

    public double getAssrat() {
        return assrat;
    }

    public void setAssrat(double assrat) {
        this.assrat = assrat;
    }

    public double getBssrat() {
        return bssrat;
    }

    public void setBssrat(double bssrat) {
        this.bssrat = bssrat;
    }

    public double getTssrat() {
        return tssrat;
    }

    public void setTssrat(double tssrat) {
        this.tssrat = tssrat;
    }

    public double getApaa() {
        return apaa;
    }

    public void setApaa(double apaa) {
        this.apaa = apaa;
    }

    public double getBpaa() {
        return bpaa;
    }

    public void setBpaa(double bpaa) {
        this.bpaa = bpaa;
    }

    public double getPiF0() {
        return piF0;
    }

    public void setPiF0(double piF0) {
        this.piF0 = piF0;
    }

    public double getRho0() {
        return rho0;
    }

    public void setRho0(double rho0) {
        this.rho0 = rho0;
    }

    public double getkRho() {
        return kRho;
    }

    public void setkRho(double kRho) {
        this.kRho = kRho;
    }

    public double getRhoMin() {
        return rhoMin;
    }

    public void setRhoMin(double rhoMin) {
        this.rhoMin = rhoMin;
    }

    public double getQm293() {
        return qm293;
    }

    public void setQm293(double qm293) {
        this.qm293 = qm293;
    }

    public double getQ10() {
        return q10;
    }

    public void setQ10(double q10) {
        this.q10 = q10;
    }

    public double getNuM() {
        return nuM;
    }

    public void setNuM(double nuM) {
        this.nuM = nuM;
    }

    public double getKm() {
        return km;
    }

    public void setKm(double km) {
        this.km = km;
    }

    public double getKi() {
        return ki;
    }

    public void setKi(double ki) {
        this.ki = ki;
    }

    public double getTstar() {
        return tstar;
    }

    public void setTstar(double tstar) {
        this.tstar = tstar;
    }

    public double getTauA() {
        return tauA;
    }

    public void setTauA(double tauA) {
        this.tauA = tauA;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public double getFpow() {
        return fpow;
    }

    public void setFpow(double fpow) {
        this.fpow = fpow;
    }

    public double getQg() {
        return qg;
    }

    public void setQg(double qg) {
        this.qg = qg;
    }

    public double getLx() {
        return lx;
    }

    public void setLx(double lx) {
        this.lx = lx;
    }

    public double getLp() {
        return lp;
    }

    public void setLp(double lp) {
        this.lp = lp;
    }

    public double getLxMin() {
        return lxMin;
    }

    public void setLxMin(double lxMin) {
        this.lxMin = lxMin;
    }

    public double getLxAsy() {
        return lxAsy;
    }

    public void setLxAsy(double lxAsy) {
        this.lxAsy = lxAsy;
    }

    public double getKx() {
        return kx;
    }

    public void setKx(double kx) {
        this.kx = kx;
    }

    public double getTx() {
        return tx;
    }

    public void setTx(double tx) {
        this.tx = tx;
    }

    public double getLx1() {
        return lx1;
    }

    public void setLx1(double lx1) {
        this.lx1 = lx1;
    }

    public double getLp1() {
        return lp1;
    }

    public void setLp1(double lp1) {
        this.lp1 = lp1;
    }

    public double getTMax1() {
        return tMax1;
    }

    public void setTMax1(double tMax1) {
        this.tMax1 = tMax1;
    }

    public double getCMin1() {
        return cMin1;
    }

    public void setCMin1(double cMin1) {
        this.cMin1 = cMin1;
    }

    public double getPs() {
        return ps;
    }

    public void setPs(double ps) {
        this.ps = ps;
    }

    public double getSigmaX() {
        return sigmaX;
    }

    public void setSigmaX(double sigmaX) {
        this.sigmaX = sigmaX;
    }

    public double getEl() {
        return el;
    }

    public void setEl(double el) {
        this.el = el;
    }

    /**
     * Fills every field from config and registers the switch keys; it must run before verify,
     * print or any switch getter. Each read uses the bare key, for example "odeMethod", while the
     * maps receive it with a "Growth." prefix. Commons Configuration returns the given default
     * when a key is absent and throws ConversionException when a present value cannot be
     * converted; that exception leaves this method and stops the reads that follow.
     */
    @Override
    protected void initialyze(Configuration config, HashMap<String,Class<?>> types, HashMap<String,Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException {
        // getInteger with a null default leaves odeMethod null when the key is missing, which
        // verify then sees; a value such as "two" throws ConversionException instead.
        odeMethod = config.getInteger("odeMethod", null);
        // The primitive int.class is registered although the field is Integer, and the key is
        // marked non-editable; put replaces an earlier entry under the same key, so calling
        // initialyze twice still leaves one entry per key.
        types.put("Growth.odeMethod", int.class);
        editable.put("Growth.odeMethod", false);

        sigmaPFunc = config.getInteger("sigmaPFunc", null);
        types.put("Growth.sigmaPFunc", int.class);
        editable.put("Growth.sigmaPFunc", false);

        yFunc = config.getInteger("yFunc", null);
        types.put("Growth.yFunc", int.class);
        editable.put("Growth.yFunc", false);

        rhoFunc = config.getInteger("rhoFunc", null);
        types.put("Growth.rhoFunc", int.class);
        editable.put("Growth.rhoFunc", false);

        ssratFunc = config.getInteger("ssratFunc", null);
        types.put("Growth.ssratFunc", int.class);
        editable.put("Growth.ssratFunc", false);

        ctcsFunc = config.getInteger("ctcsFunc", null);
        types.put("Growth.ctcsFunc", int.class);
        editable.put("Growth.ctcsFunc", false);

        piF0Func = config.getInteger("piF0Func", null);
        types.put("Growth.piF0Func", int.class);
        editable.put("Growth.piF0Func", false);

        uaFunc = config.getInteger("uaFunc", null);
        types.put("Growth.uaFunc", int.class);
        editable.put("Growth.uaFunc", false);

        // Flags follow the same pattern as the integer switches: a null default, boolean.class
        // registered, and editable set to false.
        stone = config.getBoolean("stone", null);
        types.put("Growth.stone", boolean.class);
        editable.put("Growth.stone", false);

        pedicel = config.getBoolean("pedicel", null);
        types.put("Growth.pedicel", boolean.class);
        editable.put("Growth.pedicel", false);

        elasticity = config.getBoolean("elasticity", null);
        types.put("Growth.elasticity", boolean.class);
        editable.put("Growth.elasticity", false);

        calculPhi = config.getBoolean("calculPhi", null);
        types.put("Growth.calculPhi", boolean.class);
        editable.put("Growth.calculPhi", false);

        calculLx = config.getBoolean("calculLx", null);
        types.put("Growth.calculLx", boolean.class);
        editable.put("Growth.calculLx", false);

        calculLx1Lp1 = config.getBoolean("calculLx1Lp1", null);
        types.put("Growth.calculLx1Lp1", boolean.class);
        editable.put("Growth.calculLx1Lp1", false);

        // From here on values are only read: the numeric parameters are not added to types or
        // editable in this method, so those maps describe just the fourteen switches registered
        // above.
        stot0 = config.getDouble("stot0", Double.NaN);
        w0 = config.getDouble("w0", Double.NaN);
        pF0 = config.getDouble("pF0", Double.NaN);
        piP0 = config.getDouble("piP0", Double.NaN);
        phi = config.getDouble("phi", Double.NaN);
        phiMin = config.getDouble("phiMin",Double.NaN);
        phiMax = config.getDouble("phiMax", Double.NaN);
        k = config.getDouble("k", Double.NaN);
        t0 = config.getDouble("t0", Double.NaN);
        sigmaP = config.getDouble("sigmaP", Double.NaN);
        t1 = config.getDouble("t1", Double.NaN);
        tauS = config.getDouble("tauS", Double.NaN);
        y = config.getDouble("y", Double.NaN);
        yMin = config.getDouble("yMin", Double.NaN);
        yMax = config.getDouble("yMax", Double.NaN);
        tyMin = config.getDouble("tyMin", Double.NaN);
        tyMax = config.getDouble("tyMax", Double.NaN);
        aY = config.getDouble("aY", Double.NaN);
        share1 = config.getDouble("share1", Double.NaN);
        share2 = config.getDouble("share2", Double.NaN);
        noysf1 = config.getDouble("noysf1", Double.NaN);
        noysf2 = config.getDouble("noysf2", Double.NaN);
        aWt = config.getDouble("aWt", Double.NaN);
        bWt = config.getDouble("bWt", Double.NaN);
        cWt = config.getDouble("cWt", Double.NaN);
        gamma = config.getDouble("gamma", Double.NaN);
        eta = config.getDouble("eta", Double.NaN);
        ax = config.getDouble("ax", Double.NaN);
        ap = config.getDouble("ap", Double.NaN);
        assrat = config.getDouble("assrat", Double.NaN);
        bssrat = config.getDouble("bssrat", Double.NaN);
        tssrat = config.getDouble("tssrat", Double.NaN);
        apaa = config.getDouble("apaa", Double.NaN);
        bpaa = config.getDouble("bpaa", Double.NaN);
        piF0 = config.getDouble("piF0", Double.NaN);
        rho0 = config.getDouble("rho0", Double.NaN);
        kRho = config.getDouble("kRho", Double.NaN);
        rhoMin = config.getDouble("rhoMin", Double.NaN);
        qm293 = config.getDouble("qm293", Double.NaN);
        q10 = config.getDouble("q10", Double.NaN);
        nuM = config.getDouble("nuM", Double.NaN);
        km = config.getDouble("km", Double.NaN);
        ki = config.getDouble("ki", Double.NaN);
        tstar = config.getDouble("tstar", Double.NaN);
        tauA = config.getDouble("tauA", Double.NaN);
        delta = config.getDouble("delta", Double.NaN);
        fpow = config.getDouble("fpow", Double.NaN);
        qg = config.getDouble("qg", Double.NaN);
        lx = config.getDouble("lx", Double.NaN);
        lp = config.getDouble("lp", Double.NaN);
        lxMin = config.getDouble("lxMin", Double.NaN);
        lxAsy = config.getDouble("lxAsy", Double.NaN);
        kx = config.getDouble("kx", Double.NaN);
        tx = config.getDouble("tx", Double.NaN);
        lx1 = config.getDouble("lx1", Double.NaN);
        lp1 = config.getDouble("lp1", Double.NaN);
        tMax1 = config.getDouble("tMax1", Double.NaN);
        cMin1 = config.getDouble("cMin1", Double.NaN);
        ps = config.getDouble("ps", Double.NaN);
        sigmaX = config.getDouble("sigmaX", Double.NaN);
        el = config.getDouble("el", Double.NaN);
    }
    /**
     * Delegates to the overload, passing the inherited simpleName field.
     */
    @Override
    protected boolean verify() throws ConfigurationException {
        return verify(simpleName);
    }
    
    /**
     * Calls one helper per field with the value, its key name and, where present, the bounds; the
     * helper chosen and the bounds passed differ from field to field, so change them together with
     * the model that reads the field.
     */
    protected boolean verify(String simpleName) throws ConfigurationException {
        // check starts true and is combined with &=, which, unlike &&, evaluates every helper
        // call; a failure at odeMethod therefore does not skip the checks on later parameters, and
        // the result is true only if every helper returned true.
        boolean check = true;
        // odeMethod is checked against an explicit list rather than a range: 1, 2 and 4 are
        // accepted, so 3 is rejected even though it lies between them.
        check &= inList(odeMethod, "odeMethod", new Integer[]{1, 2, 4});
        // Bounds differ by switch: sigmaPFunc, yFunc, rhoFunc and piF0Func are passed 0 and 2,
        // ssratFunc and uaFunc 1 and 3, ctcsFunc 1 and 2; a value of 0 for ssratFunc therefore
        // lies below its lower bound.
        check &= gtoe_ltoe(sigmaPFunc, "sigmaPFunc", 0, 2);
        check &= gtoe_ltoe(yFunc, "yFunc", 0, 2);
        check &= gtoe_ltoe(rhoFunc, "rhoFunc", 0, 2);
        check &= gtoe_ltoe(ssratFunc, "ssratFunc", 1, 3);
        check &= gtoe_ltoe(ctcsFunc, "ctcsFunc", 1, 2);
        check &= gtoe_ltoe(piF0Func, "piF0Func", 0, 2);
        check &= gtoe_ltoe(uaFunc, "uaFunc", 1, 3);
        // Flags carry no range, so presence is the only property checked.
        check &= isDefined(stone, "stone");
        check &= isDefined(pedicel, "pedicel");
        check &= isDefined(elasticity, "elasticity");
        check &= isDefined(calculPhi, "calculPhi");
        check &= isDefined(calculLx, "calculLx");
        check &= isDefined(calculLx1Lp1, "calculLx1Lp1");
        // stot0 and w0 are passed only a lower bound of 0.0 through gt, while parameters such as k
        // and t0 below get the same 0.0 through gtoe; switching a parameter between these helpers
        // changes which call tests its bound.
        check &= gt(stot0, "stot0", 0.0);
        check &= gt(w0, "w0", 0.0);
        // pF0 and piP0 are passed 0.0 and 20.0, so a value such as 25.0 lies outside the upper
        // bound given.
        check &= gt_ltoe(pF0, "pF0", 0.0, 20.0);
        check &= gt_ltoe(piP0, "piP0", 0.0, 20.0);
        // phi and phiMax are passed an upper bound of 0.5 but phiMin only 0.3, so phiMin=0.4
        // exceeds its bound while phiMax=0.4 does not; no check here compares phiMin with phiMax.
        check &= gtoe_ltoe(phi, "phi", 0.0, 0.5);
        check &= gtoe_ltoe(phiMin,"phiMin", 0.0, 0.3);
        check &= gtoe_ltoe(phiMax, "phiMax", 0.0, 0.5);
        check &= gtoe(k, "k", 0.0);
        check &= gtoe(t0, "t0", 0.0);
        check &= gtoe_ltoe(sigmaP, "sigmaP", 0.0, 1.0);
        check &= gtoe(t1, "t1", 0.0);
        // tauS is passed the narrow bounds 0.0 and 0.1, so a value of 0.2 is outside them.
        check &= gtoe_ltoe(tauS, "tauS", 0.0, 0.1);
        // y, yMin and yMax share the bounds 0.0 and 20.0, and nothing here relates yMin to yMax,
        // so for example yMin=8.0 with yMax=5.0 meets both individual checks.
        check &= gtoe_ltoe(y, "y", 0.0, 20.0);
        check &= gtoe_ltoe(yMin, "yMin", 0.0, 20.0);
        check &= gtoe_ltoe(yMax, "yMax", 0.0, 20.0);
        check &= gtoe(tyMin, "tyMin", 0.0);
        check &= gtoe(tyMax, "tyMax", 0.0);
        // Like aWt, bWt, cWt, apaa, bpaa and qg, aY is passed no bound at all; isDefined is the
        // only call for it, so no check in this method constrains its sign or size.
        check &= isDefined(aY, "aY");
        check &= gtoe(share1, "share1", 0.0);
        check &= gtoe(share2, "share2", 0.0);
        check &= gtoe(noysf1, "noysf1", 0.0);
        check &= gtoe(noysf2, "noysf2", 0.0);
        check &= isDefined(aWt, "aWt");
        check &= isDefined(bWt, "bWt");
        check &= isDefined(cWt, "cWt");
        check &= gt_ltoe(gamma, "gamma", 0.0, 10.0);
        // eta, ax and ap are the only parameters checked with gt_lt, each passed 0.0 and 1.0.
        check &= gt_lt(eta, "eta", 0.0, 1.0);
        check &= gt_lt(ax, "ax", 0.0, 1.0);
        check &= gt_lt(ap, "ap", 0.0, 1.0);
        check &= gtoe(assrat, "assrat", 0.0);
        check &= gtoe(bssrat, "bssrat", 0.0);
        check &= gtoe(tssrat, "tssrat", 0.0);
        check &= isDefined(apaa, "apaa");
        check &= isDefined(bpaa, "bpaa");
        // piF0 has its own upper bound of 15.0, lower than the 20.0 given to pF0 and piP0.
        check &= gtoe_ltoe(piF0, "piF0", 0.0, 15.0);
        check &= gt(rho0, "rho0", 0.0);
        check &= gtoe(kRho, "kRho", 0.0);
        check &= gt(rhoMin, "rhoMin", 0.0);
        check &= gt(qm293, "qm293", 0.0);
        check &= gt_ltoe(q10, "q10", 0.0, 3.0);
        check &= gt(nuM, "nuM", 0.0);
        check &= gt(km, "km", 0.0);
        check &= gt(ki, "ki", 0.0);
        check &= gtoe(tstar, "tstar", 0.0);
        check &= gt(tauA, "tauA", 0.0);
        check &= gtoe(delta, "delta", 0.0);
        check &= gtoe(fpow, "fpow", 0.0);
        check &= isDefined(qg, "qg");
        check &= gtoe(lx, "lx", 0.0);
        check &= gt(lp, "lp", 0.0);
        check &= gtoe(lxMin, "lxMin", 0.0);
        check &= gt(lxAsy, "lxAsy", 0.0);
        check &= gt(kx, "kx", 0.0);
        check &= gt(tx, "tx", 0.0);
        check &= gtoe(lx1, "lx1", 0.0);
        check &= gt(lp1, "lp1", 0.0);
        check &= gt(tMax1, "tMax1", 0.0);
        // cMin1 and sigmaX are both passed 0.0 and 1.0 through gtoe_ltoe, the same helper used for
        // phi and sigmaP.
        check &= gtoe_ltoe(cMin1, "cMin1", 0.0, 1.0);
        // ps is passed an upper bound of 0.0001, far tighter than its neighbours: a value of 0.001
        // is ten times that bound.
        check &= gtoe_ltoe(ps, "ps", 0.0, 0.0001);
        check &= gtoe_ltoe(sigmaX, "sigmaX", 0.0, 1.0);
        check &= gtoe(el, "el", 0.0);
        // Returns the combined result; callers decide what to do with a false value, since nothing
        // after the checks acts on it here.
        return check;
    }
    /**
     * Delegates to the overload, passing the inherited prefix field.
     */
    @Override
    protected void print() {
        print(prefix);
    }
    
    /**
     * Writes one info line per field to the inherited summary logger, each formed as the prefix
     * followed by name=value, so the log can be matched field by field against the configuration.
     */
    protected void print(String prefix) {
        // String concatenation renders an unset switch or flag as "null" instead of throwing as
        // the getters do, so print can also run after a failed verify.
        summary.info(prefix+"odeMethod=" + odeMethod);
        summary.info(prefix+"sigmaPFunc=" + sigmaPFunc);
        summary.info(prefix+"yFunc=" + yFunc);
        summary.info(prefix+"rhoFunc=" + rhoFunc);
        summary.info(prefix+"ssratFunc=" + ssratFunc);
        summary.info(prefix+"ctcsFunc=" + ctcsFunc);
        summary.info(prefix+"piF0Func=" + piF0Func);
        summary.info(prefix+"uaFunc=" + uaFunc);
        summary.info(prefix+"stone=" + stone);
        summary.info(prefix+"pedicel=" + pedicel);
        summary.info(prefix+"elasticity=" + elasticity);
        summary.info(prefix+"calculPhi=" + calculPhi);
        summary.info(prefix+"calculLx=" + calculLx);
        summary.info(prefix+"calculLx1Lp1=" + calculLx1Lp1);
        // An unset numeric parameter is logged as "NaN".
        summary.info(prefix+"stot0=" + stot0);
        summary.info(prefix+"w0=" + w0);
        summary.info(prefix+"pF0=" + pF0);
        summary.info(prefix+"piP0=" + piP0);
        summary.info(prefix+"phi=" + phi);
        summary.info(prefix+"phiMin=" + phiMin);
        summary.info(prefix+"phiMax=" + phiMax);
        summary.info(prefix+"k=" + k);
        summary.info(prefix+"t0=" + t0);
        summary.info(prefix+"sigmaP=" + sigmaP);
        summary.info(prefix+"t1=" + t1);
        summary.info(prefix+"tauS=" + tauS);
        summary.info(prefix+"y=" + y);
        summary.info(prefix+"yMin=" + yMin);
        summary.info(prefix+"yMax=" + yMax);
        summary.info(prefix+"tyMin=" + tyMin);
        summary.info(prefix+"tyMax=" + tyMax);
        summary.info(prefix+"aY=" + aY);
        summary.info(prefix+"share1=" + share1);
        summary.info(prefix+"share2=" + share2);
        summary.info(prefix+"noysf1=" + noysf1);
        summary.info(prefix+"noysf2=" + noysf2);
        summary.info(prefix+"aWt=" + aWt);
        summary.info(prefix+"bWt=" + bWt);
        summary.info(prefix+"cWt=" + cWt);
        summary.info(prefix+"gamma=" + gamma);
        summary.info(prefix+"eta=" + eta);
        summary.info(prefix+"ax=" + ax);
        summary.info(prefix+"ap=" + ap);
        summary.info(prefix+"assrat=" + assrat);
        summary.info(prefix+"bssrat=" + bssrat);
        summary.info(prefix+"tssrat=" + tssrat);
        summary.info(prefix+"apaa=" + apaa);
        summary.info(prefix+"bpaa=" + bpaa);
        summary.info(prefix+"piF0=" + piF0);
        summary.info(prefix+"rho0=" + rho0);
        summary.info(prefix+"kRho=" + kRho);
        summary.info(prefix+"rhoMin=" + rhoMin);
        summary.info(prefix+"qm293=" + qm293);
        summary.info(prefix+"q10=" + q10);
        // qg is logged after q10, not after fpow where it is read and checked, so from here the
        // log order differs from the load order.
        summary.info(prefix+"qg=" + qg);
        summary.info(prefix+"nuM=" + nuM);
        summary.info(prefix+"km=" + km);
        summary.info(prefix+"ki=" + ki);
        summary.info(prefix+"tstar=" + tstar);
        summary.info(prefix+"tauA=" + tauA);
        summary.info(prefix+"delta=" + delta);
        summary.info(prefix+"fpow=" + fpow);
        summary.info(prefix+"lx=" + lx);
        summary.info(prefix+"lp=" + lp);
        summary.info(prefix+"lxMin=" + lxMin);
        summary.info(prefix+"lxAsy=" + lxAsy);
        summary.info(prefix+"kx=" + kx);
        summary.info(prefix+"tx=" + tx);
        summary.info(prefix+"lx1=" + lx1);
        summary.info(prefix+"lp1=" + lp1);
        summary.info(prefix+"tMax1=" + tMax1);
        summary.info(prefix+"cMin1=" + cMin1);
        summary.info(prefix+"ps=" + ps);
        summary.info(prefix+"sigmaX=" + sigmaX);
        summary.info(prefix+"el=" + el);
    }

    
}
