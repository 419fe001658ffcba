/*
 * Holds the citrate model's settings. initialyze reads an odeMethod code and eleven doubles from a
 * configuration section and records odeMethod's type and editability in the caller's maps. verify
 * then range-checks every value through the base-class helpers, and print logs each value to the
 * summary logger. Fields start as null or NaN, so any value never read or absent from the
 * configuration stays missing and verify reports it as such.
 */
package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;

/**
 * Parameters of the citrate model
 */
public class CitrateParameters extends BaseParameters {

    /**
     * Boxed so that an absent key stays null and inList reports it as missing.
     */
    private Integer odeMethod = null;
    private double cit0 = Double.NaN;
    private double k10 = Double.NaN;
    private double k30 = Double.NaN;
    private double k40 = Double.NaN;
    private double k50 = Double.NaN;
    private double m1 = Double.NaN;
    private double m3 = Double.NaN;
    private double m4 = Double.NaN;
    private double m5 = Double.NaN;
    private double pyrCyt = Double.NaN;
    private double malCyt = Double.NaN;

    /**
     * Unboxes odeMethod, so it throws NullPointerException while the field is still null.
     */
    public int getOdeMethod() {
        return odeMethod;
    }

    public double getCit0() {
        return cit0;
    }

    public void setCit0(double cit0) {
        this.cit0 = cit0;
    }

    public double getK10() {
        return k10;
    }

    public void setK10(double k10) {
        this.k10 = k10;
    }

    public double getK30() {
        return k30;
    }

    public void setK30(double k30) {
        this.k30 = k30;
    }

    public double getK40() {
        return k40;
    }

    public void setK40(double k40) {
        this.k40 = k40;
    }

    public double getK50() {
        return k50;
    }

    public void setK50(double k50) {
        this.k50 = k50;
    }

    public double getM1() {
        return m1;
    }

    public void setM1(double m1) {
        this.m1 = m1;
    }

    public double getM3() {
        return m3;
    }

    public void setM3(double m3) {
        this.m3 = m3;
    }

    public double getM4() {
        return m4;
    }

    public void setM4(double m4) {
        this.m4 = m4;
    }

    public double getM5() {
        return m5;
    }

    public void setM5(double m5) {
        this.m5 = m5;
    }

    public double getPyrCyt() {
        return pyrCyt;
    }

    public void setPyrCyt(double pyrCyt) {
        this.pyrCyt = pyrCyt;
    }

    public double getMalCyt() {
        return malCyt;
    }

    public void setMalCyt(double malCyt) {
        this.malCyt = malCyt;
    }

    @Override
    protected void initialyze(Configuration config, HashMap<String, Class<?>> types, HashMap<String, Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException {
        // The two-argument getters return the given default for absent keys, so missing entries
        // leave null or NaN instead of throwing; a non-numeric value raises ConversionException.
        odeMethod = config.getInteger("odeMethod", null);
        // Only odeMethod is registered in the type and editability maps, under the key
        // "Citrate.odeMethod", and it is marked not editable.
        types.put("Citrate.odeMethod", int.class);
        editable.put("Citrate.odeMethod", false);

        cit0 = config.getDouble("cit0", Double.NaN);
        k10 = config.getDouble("k10", Double.NaN);
        k30 = config.getDouble("k30", Double.NaN);
        k40 = config.getDouble("k40", Double.NaN);
        k50 = config.getDouble("k50", Double.NaN);
        m1 = config.getDouble("m1", Double.NaN);
        m3 = config.getDouble("m3", Double.NaN);
        m4 = config.getDouble("m4", Double.NaN);
        m5 = config.getDouble("m5", Double.NaN);
        pyrCyt = config.getDouble("pyrCyt", Double.NaN);
        malCyt = config.getDouble("malCyt", Double.NaN);
    }

    @Override
    protected boolean verify() throws ConfigurationException {
        return verify(simpleName);
    }

    protected boolean verify(String simpleName) throws ConfigurationException {
        boolean check = true;

        // Using &= rather than && runs every check, so all faulty fields are logged in one pass.
        // odeMethod must be 1, 2 or 4, so a value of 3 fails.
        check &= inList(odeMethod, "odeMethod", 1, 2, 4);

        check &= gtoe(cit0, "cit0", 0.0);
        check &= gtoe(k10, "k10", 0.0);
        check &= gtoe(k30, "k30", 0.0);
        check &= gtoe(k40, "k40", 0.0);
        check &= gtoe(k50, "k50", 0.0);

        // These four may be negative down to -100; with m3 = -150 the check fails and logs "Value
        // out of range : -100.0 <= Citrate.m3 (value=-150.0)".
        check &= gtoe(m1, "m1", -100d);
        check &= gtoe(m3, "m3", -100d);
        check &= gtoe(m4, "m4", -100d);
        check &= gtoe(m5, "m5", -100d);

        check &= gtoe(pyrCyt, "pyrCyt", 0.0);
        check &= gtoe(malCyt, "malCyt", 0.0);

        return check;
    }

    @Override
    protected void print() {
        print(prefix);
    }

    /**
     * This overload lets a caller supply its own prefix; the no-argument print passes "CONFIG :
     * Citrate.".
     */
    protected void print(String prefix) {
        summary.info(prefix + "odeMethod=" + odeMethod);
        summary.info(prefix + "cit0=" + cit0);
        summary.info(prefix + "k10=" + k10);
        summary.info(prefix + "k30=" + k30);
        summary.info(prefix + "k40=" + k40);
        summary.info(prefix + "k50=" + k50);
        summary.info(prefix + "m1=" + m1);
        summary.info(prefix + "m3=" + m3);
        summary.info(prefix + "m4=" + m4);
        summary.info(prefix + "m5=" + m5);
        summary.info(prefix + "pyrCyt=" + pyrCyt);
        summary.info(prefix + "malCyt=" + malCyt);
    }
}
