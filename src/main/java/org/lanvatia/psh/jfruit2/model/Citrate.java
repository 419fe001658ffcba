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
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * <p>Citrate class.</p>
 *
 */
public class Citrate implements Model, FirstOrderDifferentialEquations {

    private CitrateParameters p;
    private Input input;
    private double w;
    private double s;
    private double rF;
    private double ms;
    // internal variables and parameter (not given in param files)
    private double cit;
    private double cCitW;
    private double cCit;
    private double cCitS;
    private final double[] y0;
    private final double[] y1;
    private int i;
    private FirstOrderIntegrator integrator;
    private double[] output;
    private int oLength;
    private int yLength;

    /** {@inheritDoc} */
    @Override
    public int getOLength() {
        return oLength;
    }

    /** {@inheritDoc} */
    @Override
    public double[] getOutput() {
        // This order is the output column order and must fill exactly oLength (4) slots.
        i = 0;
        // concentration totale en acide citrique par litre de fruit (mM)
        output[i++] = cit;
        // concentration en acide citrique par litre de jus (mM)
        output[i++] = cCitW;
        // concentration totale en acide citrique par litre de fruit (g/L)
        output[i++] = cCit;
        // concentration en acide citrique par litre de matière sèche (mM)
        output[i++] = cCitS;
        return output;
    }

    /**
     * <p>Constructor for Citrate.</p>
     *
     * @param input a {@link org.lanvatia.psh.jfruit2.data.Input} object.
     * @param pf a {@link org.lanvatia.psh.jfruit2.config.ParametersFactory} object.
     */
    public Citrate(Input input, ParametersFactory pf) {
        // init params
        this.input = input;
        this.p = pf.getCitrateParam();
        // One state variable (cit) and four outputs; getOutput and compute rely on these sizes.
        yLength = 1;
        oLength = 4;

        y0 = new double[yLength];
        y1 = new double[yLength];

        output = new double[oLength];

        // Integrator time is in hours while delta is in minutes, so a 60-minute step gives 1.0.
        double step = input.getDelta() / 60.0;
        // 1, 2 and 4 select Euler, midpoint and classical Runge-Kutta, each number matching that
        // method's order.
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
        }
    }

    @Override
    public void init() {
        cit = p.getCit0();
    }

    @Override
    public void compute() {

        y0[0] = cit;

        // One step ending at the current age: ageM 1440 and delta 60 give t0 = 23 h and t = 24 h.
        double t0 = (input.getAgeM() - input.getDelta()) / 60.0;
        double t = input.getAgeM() / 60.0;
        integrator.integrate(this, t0, y0, t, y1);
        cit = y1[0];
        if (cit <= 0) {
            Util.error("Value out of range 0 < cit (value=" + cit + ")");
        }

        // w and s are read at the current line after integration, whereas the derivatives read
        // columns 2 and 3 at the integrator's own times.
        w = input.getData(0);
        s = input.getData(1);

        cCitW = cit / (1000 * w);
        cCit = (19200 * cit) / (1000 * (w + s));
        cCitS = (19200 * cit) / (1000 * s);
    }

    @Override
    public int getDimension() {
        return yLength;
    }

    @Override
    public void computeDerivatives(double t, double[] y, double[] yDot) throws MaxCountExceededException, DimensionMismatchException {
        // pour passer en minutes
        double _tM = t * 60.0;

        rF = input.getData(2, _tM);
        ms = input.getData(3, _tM);
        i = 0;
        // i is 0, so the single derivative goes to yDot[0].
        citrate(rF, ms, p, i, yDot);
    }

    @Override
    public void link(ArrayList<Model> fms) {
    }

    /**
     * Compute RHS.
     *
     * @param rF - flux de carbone allant vers l'acide citrique (mmol L-1 jus h-1)
     * @param ms - masse sèche du fruit (g)
     * @param p - paramètres du modèle
     * @param i - indice courant où stocker le résultat
     * @param yDot - tableau des dérivées
     */
    public static void citrate(double rF, double ms, CitrateParameters p, int i, double[] yDot) {

        // Static so Growth can call it with its own state array and index; it writes yDot[i] only.
        // Example: rF = 0.9 gives rFm = 1000 × 0.9 × 6 / 180 = 30.
        double rFm = 1000 * rF * 6 / 180; // rate of flux in mM s^-1 (careful with scaling)

        // rate is 1 when ms equals msRef, where each k equals its k0 value; the exponents M1 to M5
        // scale the k values with dry mass.
        double rate = ms / Constants.Citrate.msRef; // 1. rate is in g/g dry weight
        double k1 = p.getK10() * Math.pow(rate, p.getM1());
        double k3 = p.getK30() * Math.pow(rate, p.getM3());
        double k4 = p.getK40() * Math.pow(rate, p.getM4());
        double k5 = p.getK50() * Math.pow(rate, p.getM5());

        double term1 = -0.25 * (k3 + k5) * rFm / (3 * k3 + k5);

        double term2 = 0.25 / (k1 * (3 * k3 + k5));

        double term3 = 3 * k4 * k1 * (k3 + k5) * p.getPyrCyt();
        double term4 = k5 * k1 * (2 * k5 + 10 * k3) * p.getMalCyt();

        double term5 = k3 + k5;

        double sqrt = 0;

        sqrt += 18 * k4 * k4 * p.getPyrCyt() * k1 * k3;
        sqrt += 12 * k4 * k4 * p.getPyrCyt() * k1 * k5;
        sqrt += -6 * k4 * p.getPyrCyt() * k1 * k1 * rFm;
        sqrt += 18 * k4 * k3 * rFm * k1;
        sqrt += 8 * k4 * k5 * k5 * p.getMalCyt() * k1;
        sqrt += 4 * k4 * k5 * rFm * k1;
        sqrt += 4 * k5 * p.getMalCyt() * k1 * k1 * rFm;
        sqrt += 9 * k4 * k4 * k3 * k3;
        sqrt += 4 * k4 * k4 * k5 * k5;
        sqrt += rFm * rFm * k1 * k1;
        sqrt += 9 * k4 * k4 * p.getPyrCyt() * p.getPyrCyt() * k1 * k1;
        sqrt += 12 * k4 * k4 * k3 * k5;
        sqrt += 4 * k5 * k5 * p.getMalCyt() * p.getMalCyt() * k1 * k1;
        sqrt += -12 * k4 * p.getPyrCyt() * k1 * k1 * k5 * p.getMalCyt();
        sqrt += 36 * k4 * k3 * k5 * p.getMalCyt() * k1;

        // A negative sum gives NaN here, which assertIsFinite below rejects.
        sqrt = Math.sqrt(sqrt);

        double term6 = k4 * (5 * k5 * k3 + 3 * k3 * k3 + 2 * k5 * k5);

        yDot[i] = term1 + term2 * (term3 + term4 - term5 * sqrt + term6);
        Util.assertIsFinite(yDot[i]);
    }
}
