/*
 * Simulates fruit growth over one input step by integrating first-order ODEs with a fixed-step
 * Apache Commons Math integrator. The state vector starts with storage assimilates s and water
 * mass w. Depending on configuration it then holds turgor pF, four SUGAR pools, six SUGAR2 pools
 * and citrate; the constructor sizes it, and compute, computeDerivatives and getOutput pack and
 * unpack it in that same order. init must run before the first compute. Each computeDerivatives
 * call overwrites shared fields (pressures, areas, fluxes), and value(), driven by the Brent
 * solver for the pedicel concentration, reads those fields in the middle of that call.
 */
package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.analysis.solvers.UnivariateSolver;
import org.apache.commons.math3.exception.NoBracketingException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;
import org.apache.commons.math3.ode.nonstiff.EulerIntegrator;
import org.apache.commons.math3.ode.nonstiff.MidpointIntegrator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.lanvatia.psh.jfruit2.config.CitrateParameters;
import org.lanvatia.psh.jfruit2.config.GrowthParameters;
import org.lanvatia.psh.jfruit2.config.Jfruit2Parameters;
import org.lanvatia.psh.jfruit2.config.MalateParameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.config.Sugar2Parameters;
import org.lanvatia.psh.jfruit2.config.SugarParameters;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * Simulation of growth.
 */
public class Growth implements Model, FirstOrderDifferentialEquations, UnivariateFunction {

    private static final Logger logger = Logger.getLogger("org.lanvatia.psh.jfruit2");
    /**
     * Parameters.
     */
    private Jfruit2Parameters jp;
    /**
     * Parameter groups taken once in the constructor; the sugar, sugar2, citrate and malate groups
     * are read only under the matching Active flag.
     */
    private GrowthParameters p;
    private SugarParameters sp;
    private Sugar2Parameters sp2;
    private CitrateParameters cp;
    private MalateParameters mp;
    /**
     * Input values.
     */
    private Input input;
    /**
     * Temperature (in K)
     */
    private double temp;
    /**
     * Water vapor.
     */
    private double ha;
    /**
     * Xylem balance (in bar).
     */
    private double psiX;
    /**
     * Fictive phloem concentration (in mol.m-3).
     */
    private double cpm;
    /**
     * Coeff. describing decline in water potential in fruit (in ° GC).
     */
    private double rho;
    /**
     * Initial stress-related osmotic potential  (in bar).
     */
    private double piF0;
    /**
     * Osmotic potential in phloem (in bar).
     */
    private double piP;
    /**
     * Osmotic potential at pedicel (in bar).
     */
    private double piV;
    /**
     * Total phloem pressure at xylem entry (in bar).
     */
    private double pP;
    /**
     * Phloem pressure at pedicel (in bar).
     */
    private double pV;
    /**
     * Stone mass (in g).
     */
    private double sfStone;
    /**
     * Area available for water exchange with surroundings (in cm2).
     */
    private double aF;
    /**
     * Concentration of compounds counting toward the cohesion stress in sap (in mol.cm-3).
     */
    private double ctcs;
    /**
     * Stress-related osmotic potential  (in bar).
     */
    private double piF;
    /**
     * Transpiration rate (in cm3.h-1).
     */
    private double tF;
    /**
     * Phloem concentration at pedicel.
     */
    private double cV;
    /**
     * Unloading flux into storage pool  (in g.s-1).
     */
    private double ua;
    /**
     * Water inflow from xylem (in cm3.h-1).
     */
    private double ux1;
    /**
     * Phloem flux at pedicel (in cm3.h-1).
     */
    private double up1;
    /**
     * Xylem hydraulic conductance (in cm3.h−1.bar-1).
     */
    private double khx;
    /**
     * Phloem hydraulic conductance (in cm3.h−1.bar-1).
     */
    private double khp;
    /**
     * Water influx from xylem (in cm3.h-1).
     */
    private double ux;
    /**
     * Assimilates influx from phloem (in cm3.h-1).
     */
    private double up;
    /**
     * Assimilates molar flux (in g.s-1).
     */
    private double masfls;
    /**
     * Assimilates passive molar flux (in g.s-1).
     */
    private double pasfls;
    /**
     * Maintenance respiration flux (in g.s-1).
     */
    private double rM;
    /**
     * Growth respiration flux (in g.s-1).
     */
    private double rG;
    /**
     * Water weight (in g).
     */
    private double w;
    /**
     * Assimilates in the storage pool (in g).
     */
    private double s;
    /**
     * Turgor pressure (in bar).
     */
    private double pF1;
    /**
     * Turgor pressure (in bar).
     */
    private double pF2;
    /**
     * Turgor pressure (in bar).
     */
    private double pF;
    /**
     * Fruit volume (in cm3).
     */
    private double v;
    /**
     * Module state mirrored from the state vector: dD and the m* pools for the sugar modules, and
     * cit; mSta and mSyn serve both the SUGAR and SUGAR2 layouts.
     */
    private double dD;
    private double mSol;
    private double mSuc;
    private double mSor;
    private double mGlu;
    private double mFru;
    private double mSta;
    private double mSyn;
    private double cit;
    /**
     * y0 holds the state at the start of a step, y1 receives the integrated state and yDot takes
     * the final derivative evaluation; all three have length yLength.
     */
    private final double[] y0;
    private final double[] y1;
    private final double[] yDot;
    /**
     * Shared cursor for every pack and unpack loop; each loop sets it to 0 before use.
     */
    private int i;
    /**
     * Model time of the current derivative call: _t is the integrator time and _tD = _t / 24, used
     * by the laws expressed in days.
     */
    private double _t;
    private double _tD;
    /**
     * Chosen by odeMethod in the constructor: 1 Euler, 2 midpoint, 4 classical Runge-Kutta, each
     * with the same fixed step.
     */
    private FirstOrderIntegrator integrator;
    /**
     * Solver of nonlinear equations.
     */
    private final UnivariateSolver cVSolver = new BrentSolver(1.0e-12);
    /**
     * Bounds of the search interval for the phloem concentration at pedicel.
     */
    private final double cVMin = 0.0;
    /**
     * Brent searches cV only within [0, 0.999]; if value() has the same sign at both ends it
     * throws NoBracketingException, which computeDerivatives catches.
     */
    private final double cVMax = 0.999;
    /**
     * Maximal number of evaluations for solving nonlinear equations.
     */
    private final int maxIteration = 200;
    /**
     * Phloem concentration.
     */
    private double cP;
    /**
     * Reflection coeff. of maximum membrane permeability to water.
     */
    private double phi;
    /**
     * Reflection coeff. of maximum membrane permeability to solutes.
     */
    private double sigmaP;
    /**
     * Yield threshold (in bar).
     */
    private double yF;
    /**
     * Assimilates in the stone (in g).
     */
    private double sStone;
    /**
     * Xylem exchange area of fruit.
     */
    private double ax;
    /**
     * Phloem exchange area of fruit.
     */
    private double ap;
    /**
     * Hydraulic conductivity of xylem (in cm.h−1.bar-1).
     */
    private double lx;
    /**
     * Hydraulic conductivity of base of pedicel (in cm.h−1.bar-1).
     */
    private double lx1;
    /**
     * Hydraulic conductivity of base of phloem (in cm.h−1.bar-1).
     */
    private double lp1;
    /**
     * Concentration of compounds actively unloaded into the sap that counts towards the cohesion (in mol.cm-3).
     */
    private double css;
    /**
     * Dissolved ionic concentration into fruit (in mol.cm-3).
     */
    private double cDiss;
    /**
     * Respiration rate (in s-1).
     */
    private double qm;
    /**
     * Result array of length oLength; getOutput refills and returns this same instance on each
     * call.
     */
    private double output[];
    private int oLength;
    private int yLength;

    public double getSigmaP() {
        return sigmaP;
    }

    public double getaF() {
        return aF;
    }

    /**
     * Replaces the dissolved ion concentration used in the fruit osmotic pressure; init also
     * assigns it, so a value set before init is overwritten.
     */
    public void setCDiss(double cDiss) {
        this.cDiss = cDiss;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getOLength() {
        return oLength;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public double[] getOutput() {
        // Fill order is 27 base values, then 4 for SUGAR, 6 for SUGAR2 and 1 for CITRATE, matching
        // the oLength counted in the constructor; pF is written even when it is not a state
        // variable.
        i = 0;
        output[i++] = piP;
        output[i++] = piV;
        output[i++] = pP;
        output[i++] = pV;
        output[i++] = sfStone;
        output[i++] = aF;
        output[i++] = ctcs;
        output[i++] = piF;
        output[i++] = tF;
        output[i++] = cV;
        output[i++] = ua;
        output[i++] = ux1;
        output[i++] = up1;
        output[i++] = khx;
        output[i++] = khp;
        output[i++] = ux;
        output[i++] = up;
        output[i++] = masfls;
        output[i++] = pasfls;
        output[i++] = rM;
        output[i++] = rG;
        output[i++] = w;
        output[i++] = s;
        output[i++] = pF1;
        output[i++] = pF2;
        output[i++] = pF;
        output[i++] = v;
        if (jp.getActive(Active.SUGAR)) {
            output[i++] = dD;
            output[i++] = mSol;
            output[i++] = mSta;
            output[i++] = mSyn;
        }
        if (jp.getActive(Active.SUGAR2)) {
            output[i++] = mSuc;
            output[i++] = mSor;
            output[i++] = mGlu;
            output[i++] = mFru;
            output[i++] = mSta;
            output[i++] = mSyn;
        }
        if (jp.getActive(Active.CITRATE)) {
            output[i++] = cit;
        }
        return output;
    }

    public Growth(Input input, ParametersFactory pf) {
        this.input = input;
        jp = pf.getJfruit2Param();
        p = pf.getGrowthParam();
        sp = pf.getSugarParam();
        sp2 = pf.getSugar2Param();
        cp = pf.getCitrateParam();
        mp = pf.getMalateParam();
        // Sizes state and output together: 2 state slots and 27 outputs at base, plus one state
        // slot for elastic turgor with no extra output. Example: elasticity and SUGAR on give
        // yLength 2+1+4 = 7 and oLength 27+4 = 31.
        yLength = 2;
        oLength = 27;
        if (p.getElasticity()) {
            yLength++;
        }
        if (jp.getActive(Active.SUGAR)) {
            yLength += 4;
            oLength += 4;
        }
        if (jp.getActive(Active.SUGAR2)) {
            yLength += 6;
            oLength += 6;
        }
        if (jp.getActive(Active.CITRATE)) {
            yLength++;
            oLength++;
        }
        y0 = new double[yLength];
        y1 = new double[yLength];
        yDot = new double[yLength];
        output = new double[oLength];
        // The input step is divided by 60 so that it is in the same unit as t0 and t in compute,
        // which are input ages divided by 60; one integrate call then spans exactly one step.
        final double step = input.getDelta() / 60.0;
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
            default:
                break;
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void init() {
        w = p.getW0();
        pF = p.getPF0();
        double wT = 0;
        // With a stone, stone assimilates saturate exponentially with initial total assimilates
        // stot0, stone fresh mass is linear in them, and s keeps the remainder; total mass wT adds
        // the three. Without a stone, wT is a quadratic of w + s.
        if (p.getStone()) {
            sStone = p.getShare1() * (1.0 - Math.exp(-p.getShare2() * p.getStot0()));
            sfStone = p.getNoysf1() + p.getNoysf2() * sStone;
            s = p.getStot0() - sStone;
            wT = w + s + sfStone;
        } else {
            s = p.getStot0();
            wT = p.getAWt() * Math.pow(w + s, 2.0) + p.getBWt() * (w + s) + p.getCWt();
        }
        // Volume is each mass divided by its density; fruit area follows the power law gamma *
        // wT^eta and must lie in (0, 2000).
        v = w / Constants.Growth.Dw + s / Constants.Growth.Ds;
        aF = p.getGamma() * Math.pow(wT, p.getEta());
        if (0.0 >= aF || aF >= 2000) {
            Util.error("Value out of range : 0 < aF < 2000 (value=" + aF + ")");
        }
        if (jp.getActive(Active.SUGAR)) {
            dD = sp.getDD0();
            // Initial pools are given as percentages of s, hence 0.01, times each sugar's sigma
            // constant; mSyn takes what remains of s * sigmaDM and must stay positive.
            mSol = s * sp.getCSol0() * 0.01 * Constants.Sugar.sigmaSol;
            mSta = s * sp.getCSta0() * 0.01 * Constants.Sugar.sigmaSta;
            mSyn = (s * sp.getSigmaDM() - mSol - mSta);
            if (mSyn <= 0) {
                Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
            }
        }
        if (jp.getActive(Active.SUGAR2)) {
            mSuc = s * sp2.getCSuc0() * 0.01 * Constants.Sugar.sigmaSuc;
            mSor = s * sp2.getCSor0() * 0.01 * Constants.Sugar.sigmaSor;
            mGlu = s * sp2.getCGlu0() * 0.01 * Constants.Sugar.sigmaGlu;
            mFru = s * sp2.getCFru0() * 0.01 * Constants.Sugar.sigmaFru;
            mSta = s * sp2.getCSta0() * 0.01 * Constants.Sugar.sigmaSta;
            mSyn = (s * sp2.getSigmaDM() - mSuc - mSor - mGlu - mFru - mSta);
            if (mSyn <= 0) {
                Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
            }
        }
        cit = (jp.getActive(Active.CITRATE)) ? cp.getCit0() : 0.0;
        if (jp.getActive(Active.MALATE)) {
            final double malate = mp.getMalate0();
            // Dissolved ions sum malate, input column 7 and the terms 10^-pH and 10^(pH-14), then
            // divide by 1000; at pH 4 the two terms are 1e-4 and 1e-10.
            final double k = input.getData(7);
            final double pH = mp.getX20();
            cDiss = (malate + k + Math.pow(10, -pH) + Math.pow(10, pH - 14)) / 1000;
        } else {
            cDiss = 0.0;
        }
        // piF0Func 2 reads piF0 from input and is refused together with MALATE; computeDerivatives
        // likewise sets piF0 to 0 in that combination.
        if (p.getPiF0Func() == 2 && jp.getActive(Active.MALATE)) {
            Util.error("Invalid value : Growth.piF0Func=2 when MALATE is active");
        }
        phi = p.getPhi();
        // sigmaP starts from its law at time 1 and yF from the constant Y; computeDerivatives
        // recomputes sigmaP on each call and yF when yFunc is 1 or 2.
        sigmaP = calculSigmaP(1);
        yF = p.getY();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void compute() {
        // sets initial conditions
        i = 0;
        // Packs the current fields in the layout computeDerivatives unpacks.
        y0[i++] = s;
        y0[i++] = w;
        if (p.getElasticity()) {
            y0[i++] = pF;
        }
        if (jp.getActive(Active.SUGAR)) {
            y0[i++] = dD;
            y0[i++] = mSol;
            y0[i++] = mSta;
            y0[i++] = mSyn;
        }
        if (jp.getActive(Active.SUGAR2)) {
            y0[i++] = mSuc;
            y0[i++] = mSor;
            y0[i++] = mGlu;
            y0[i++] = mFru;
            y0[i++] = mSta;
            y0[i++] = mSyn;
        }
        if (jp.getActive(Active.CITRATE)) {
            y0[i++] = cit;
        }
        final double t0 = (input.getAgeM() - input.getDelta()) / 60.0;
        final double t = input.getAgeM() / 60.0;
        integrator.integrate(this, t0, y0, t, y1);
        // For methods other than Euler the derivatives are evaluated once more at (t, y1), so the
        // shared fields read by getOutput reflect the end-of-step state.
        if (p.getOdeMethod() != 1) {
            computeDerivatives(t, y1, yDot);
        }
        i = 0;
        s = y1[i++];
        w = y1[i++];
        if (p.getElasticity()) {
            // A slightly negative integrated turgor is stored as 0.
            pF = Math.max(y1[i++], 0);
        }
        if (jp.getActive(Active.SUGAR)) {
            dD = y1[i++];
            mSol = y1[i++];
            mSta = y1[i++];
            mSyn = y1[i++];
        }
        if (jp.getActive(Active.SUGAR2)) {
            mSuc = y1[i++];
            mSor = y1[i++];
            mGlu = y1[i++];
            mFru = y1[i++];
            mSta = y1[i++];
            mSyn = y1[i++];
        }
        if (jp.getActive(Active.CITRATE)) {
            cit = y1[i++];
        }
        // Viability bounds on the new state; each violation is passed to Util.error with the
        // offending value.
        if (0 >= s || s >= 100) {
            Util.error("Value out of range 0 < s < 100 (value=" + s + ")");
        }
        if (0 >= w || w >= 1500) {
            Util.error("Value out of range 0 < w < 1500 (value=" + w + ")");
        }
        if (0 > pF || pF > 50) {
            Util.error("Value out of range 0 <= pF <= 50 (value=" + pF + ")");
        }
        if (jp.getActive(Active.SUGAR)) {
            if (mSol <= 0) {
                Util.error("Value out of range 0 < mSol (value=" + mSol + ")");
            }
            if (mSta <= 0) {
                Util.error("Value out of range 0 < mSta (value=" + mSta + ")");
            }
            if (mSyn <= 0) {
                Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
            }
        }
        if (jp.getActive(Active.SUGAR2)) {
            if (mSuc <= 0) {
                Util.error("Value out of range 0 < mSuc (value=" + mSuc + ")");
            }
            if (mSor <= 0) {
                Util.error("Value out of range 0 < mSor (value=" + mSor + ")");
            }
            if (mGlu <= 0) {
                Util.error("Value out of range 0 < mGlu (value=" + mGlu + ")");
            }
            if (mFru <= 0) {
                Util.error("Value out of range 0 < mFru (value=" + mFru + ")");
            }
            if (mSta <= 0) {
                Util.error("Value out of range 0 < mSta (value=" + mSta + ")");
            }
            if (mSyn <= 0) {
                Util.error("Value out of range 0 < mSyn (value=" + mSyn + ")");
            }
        }
        if (jp.getActive(Active.CITRATE) && cit <= 0) {
            Util.error("Value out of range 0 < cit (value=" + cit + ")");
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void link(ArrayList<Model> fms) {
        if (jp.getActive(Active.MALATE)) {
            // The Malate model is expected at index 1 of the list and receives citrate per unit of
            // water, cit / w.
            Malate mal = (Malate) fms.get(1);
            final double cCitW = cit / w;
            mal.setCit(cCitW);
        }
    }

    /** 
     * {@inheritDoc }
     */
    @Override
    public int getDimension() {
        // The integrator sizes its work arrays from this; it must equal the slot count packed in
        // compute.
        return yLength;
    }

    /**
     * Computes the derivatives of growth and other models.
     */
    @Override
    public void computeDerivatives(final double t, final double[] y, final double[] yDot) {
        // Inputs are sampled at t * 60, back in the unit of the input age.
        final double _tM = t * 60;
        temp = input.getData(0, _tM);
        ha = input.getData(1, _tM);
        psiX = input.getData(2, _tM);
        cpm = input.getData(3, _tM);
        rho = input.getData(4, _tM);
        if (p.getPiF0Func() == 2 && !jp.getActive(Active.MALATE)) {
            piF0 = input.getData(5, _tM);
        } else {
            piF0 = 0.0;
        }
        _t = t;
        _tD = t / 24;
        i = 0;
        // Unpacks the trial state into the shared fields, so intermediate integrator stages
        // overwrite s, w and the pools until compute restores them from y1.
        s = y[i++];
        w = y[i++];
        if (p.getElasticity()) {
            pF = y[i++];
        }
        if (jp.getActive(Active.SUGAR)) {
            dD = y[i++];
            mSol = y[i++];
            mSta = y[i++];
            mSyn = y[i++];
        }
        if (jp.getActive(Active.SUGAR2)) {
            mSuc = y[i++];
            mSor = y[i++];
            mGlu = y[i++];
            mFru = y[i++];
            mSta = y[i++];
            mSyn = y[i++];
        }
        if (jp.getActive(Active.CITRATE)) {
            cit = y[i++];
        }
        if (jp.getActive(Active.SUGAR2)) {
            // Mass concentration of phloem sap from the molar one: with SUGAR2 the molar mass
            // mixes sucrose and sorbitol by lambdaS, otherwise it is sucrose alone; the result
            // must lie in (0, 1.5].
            cP = cpm * (sp2.getLambdaS() * Constants.Growth.M_suc + (1 - sp2.getLambdaS()) * Constants.Growth.M_sor);
        } else {
            cP = cpm * Constants.Growth.M_suc;
        }
        if (0 >= cP || cP > 1.5) {
            Util.error("Value out of range : 0 < cP <= 1.5 (value=" + cP + ")");
        }
        // Van 't Hoff osmotic pressure R*T*c added to piP0; phloem pressure adds the xylem
        // potential psiX, and both must stay in (0, 30].
        piP = p.getPiP0() + Constants.Growth.R * temp * cpm;
        if (0 >= piP || 30 < piP) {
            Util.error("Value out of range : 0 < piP <= 30 (value=" + piP + ")");
        }
        pP = psiX + piP;
        if (0 >= pP || 30 < pP) {
            Util.error("Value out of range : 0 < pP <= 30 (value=" + pP + ")");
        }
        if (p.getCalculPhi()) {
            // Logistic in time: with k > 0, phi starts near phiMax, drops towards phiMin and is at
            // their mean when t equals t0.
            phi = p.getPhiMin() + ((p.getPhiMax() - p.getPhiMin()) / (1 + Math.exp(p.getK() * (_t - p.getT0()))));
        }
        sigmaP = calculSigmaP(_t);
        switch (p.getYFunc()) {
            case 1:
                // Linear in days between (tyMax, yMax) and (tyMin, yMin), clamped outside; e.g.
                // yMax 2, yMin 0.5, tyMax 10, tyMin 40 give slope -0.05, intercept 2.5 and yF 1.5
                // on day 20.
                final double pte = (p.getYMax() - p.getYMin()) / (p.getTyMax() - p.getTyMin());
                final double ordOri = p.getYMax() - pte * p.getTyMax();
                yF = pte * _tD + ordOri;
                if (_tD < p.getTyMax()) {
                    yF = p.getYMax();
                }
                if (_tD > p.getTyMin()) {
                    yF = p.getYMin();
                }
                break;
            case 2:
                // Yield threshold rises linearly with current turgor.
                yF = p.getY() + p.getAY() * pF;
                break;
            default:
                break;
        }
        double wT = 0;
        if (p.getStone()) {
            // Same saturation as in init, but the total is s plus the sStone left by the previous
            // call, so the value carries over between calls; it must stay in (0, 10].
            sStone = p.getShare1() * (1.0 - Math.exp(-p.getShare2() * (s + sStone)));
            if (0 >= sStone || 10 < sStone) {
                Util.error("Value out of range : 0 < sStone <= 10 (value=" + sStone + ")");
            }
            sfStone = p.getNoysf1() + p.getNoysf2() * sStone;
            wT = w + s + sfStone;
        } else {
            wT = p.getAWt() * Math.pow(w + s, 2.0) + p.getBWt() * (w + s) + p.getCWt();
        }
        v = w / Constants.Growth.Dw + s / Constants.Growth.Ds;
        aF = p.getGamma() * Math.pow(wT, p.getEta());
        if (0 >= aF || 2000 <= aF) {
            Util.error("Value out of range : 0 < aF < 2000 (value=" + aF + ")");
        }
        // Xylem and phloem exchange areas are fixed fractions of fruit area, and conductances
        // multiply them by conductivities; lx may follow a logistic in time.
        ax = p.getAx() * aF;
        ap = p.getAp() * aF;
        if (p.getCalculLx()) {
            lx = p.getLxMin() + p.getLxAsy() / (1 + Math.exp(p.getKx() * (_t - p.getTx())));
        } else {
            lx = p.getLx();
        }
        khx = ax * lx;
        khp = ap * p.getLp();
        lx1 = p.getLx1();
        lp1 = p.getLp1();
        // Before tMax1, pedicel conductivities ramp linearly from cMin1 of their value to full;
        // e.g. cMin1 0.2, tMax1 100 and t 50 give factor 0.6.
        if (p.getCalculLx1Lp1() && _t < p.getTMax1()) {
            final double factor = p.getCMin1() + (1 - p.getCMin1()) * _t / p.getTMax1();
            lx1 *= factor;
            lp1 *= factor;
        }
        double ssrat = 0.0;
        // Share of s counted as soluble sugar: linear, saturating plus 0.1, or Gompertz-shaped in
        // days; any result outside (0, 1) is reported.
        switch (p.getSsratFunc()) {
            case 1:
                ssrat = p.getAssrat() * _tD + p.getBssrat();
                break;
            case 2:
                ssrat = p.getBssrat() * (1 - Math.exp(-_tD * p.getAssrat())) + 0.1;
                break;
            case 3:
                ssrat = p.getBssrat() * Math.exp(-Math.exp((p.getAssrat() * Math.exp(1) * (p.getTssrat() - _tD) / p.getBssrat()) + 1));
                break;
            default:
                break;
        }
        if (0 >= ssrat || 1 <= ssrat) {
            Util.error("Value out of range : 0 < ssrat < 1 (value=" + ssrat + ")");
        }
        // trouver concentration des hexoses pour calculer ctcs
        if (jp.getActive(Active.SUGAR)) {
            // css is a mass of soluble sugar per gram of water: the SUGAR soluble pool, the SUGAR2
            // sucrose and sorbitol pools, or else the fraction ssrat of s.
            css = (mSol / Constants.Sugar.sigmaSol) / w;
        } else if (jp.getActive(Active.SUGAR2)) {
            css = (mSuc / Constants.Sugar.sigmaSuc + mSor / Constants.Sugar.sigmaSor) / w;
        } else {
            css = ssrat * s / w;
        }
        if (jp.getActive(Active.SUGAR2)) {
            // ctcs is molar: with SUGAR2 each pool is divided by its own fixed constant, otherwise
            // css is divided by the sucrose or glucose molar mass per ctcsFunc.
            ctcs = (mSuc / 144.10829999999999 + mSor / 71.89 + mGlu / 72 + mFru / 72) / w;
        } else {
            switch (p.getCtcsFunc()) {
                case 1:
                    ctcs = css / Constants.Growth.M_suc;
                    break;
                case 2:
                    ctcs = css / Constants.Growth.M_glu;
                    break;
                default:
                    break;
            }
        }
        // Citrate per water mass, scaled by 1000, joins sugars and dissolved ions in the van 't
        // Hoff osmotic pressure of the fruit.
        final double cCitW = cit / (1000 * w);
        final double osmf = Constants.Growth.R * temp * (ctcs + cCitW + cDiss);
        switch (p.getPiF0Func()) {
            case 0:
                piF = p.getPiF0() + osmf;
                break;
            case 1:
                //  Calcul de piF0
                final double paa = p.getApaa() * _tD + p.getBpaa();
                final double osmf_sol = paa * osmf;
                piF = osmf_sol + osmf;
                break;
            case 2:
                piF = piF0 + osmf;
                break;
            default:
                break;
        }
        // Transpiration
        final double pStar = 0.00804817 * Math.exp(0.0546961 * (temp - Constants.Growth.convertT));
        final double alpha = Constants.Growth.M_w * pStar / (Constants.Growth.R * temp);
        // rho from input may be replaced by an exponential decay in days floored at rhoMin (case
        // 1) or by a law of total mass (case 2).
        switch (p.getRhoFunc()) {
            case 1:
                rho = p.getRho0() * Math.exp(-_tD * p.getkRho());
                if (rho < p.getRhoMin()) {
                    rho = p.getRhoMin();
                }
                break;
            case 2:
                rho = Math.exp(p.getRhoMin() + p.getRho0() * Math.exp(-wT * p.getkRho()));
                break;
            default:
                break;
        }
        // Transpiration is area times alpha times rho times the gap between hf and air ha;
        // slightly negative values, when ha exceeds hf, are accepted down to -0.5.
        tF = aF * alpha * rho * (Constants.Growth.hf - ha);
        if (-0.5 > tF || tF > 125) {
            Util.error("Value out of range : -0.5 <= tF <= 125 (value=" + tF + ")");
        }
        // Respiration
        qm = p.getQm293() * Math.pow(p.getQ10(), ((temp - Constants.Growth.convertT - 20) / 10));
        // Unloading at the pedicel end
        cV = cP;
        piV = piP;
        if (p.getPedicel()) {
            try {
                // Brent solves value(cV) = 0 with at most 200 evaluations; value() reads the
                // fields set above in this call, so this step must stay after them.
                cV = cVSolver.solve(maxIteration, this, cVMin, cVMax);
            } catch (NoBracketingException e) {
                Util.error(e.getMessage());
                cV = Double.NaN;
            }
            if (jp.getActive(Active.SUGAR2)) {
                piV = p.getPiP0() + Constants.Growth.R * temp * cV / (sp2.getLambdaS() * Constants.Growth.M_suc + (1 - sp2.getLambdaS()) * Constants.Growth.M_sor);
            } else {
                piV = p.getPiP0() + Constants.Growth.R * temp * cV / Constants.Growth.M_suc;
            }
        }
        // When phloem flow up is negative, outgoing solute carries fruit concentration css, plus
        // hexoses with SUGAR2, instead of cV; up here still holds the previous call's value, since
        // it is assigned further down.
        double cS = cV;
        if (up < 0) {
            cS = (jp.getActive(Active.SUGAR2)) ? css + ((mGlu / Constants.Sugar.sigmaGlu) + (mFru / Constants.Sugar.sigmaFru)) / w : css;
        }
        // Unloading in the fruit
        ua = calculUa(cV);
        // Coefficients of the linearised volume balance; pV is taken from them only with a
        // pedicel, otherwise it equals pP.
        double[] coef = calculateCoef(cV, cS, piV);
        pV = pP;
        if (p.getPedicel()) {
            pV = calculatePv(coef, piV);
        }
        up1 = 0;
        ux1 = 0;
        if (p.getPedicel()) {
            // Pedicel phloem flow follows the pressure drop; pedicel xylem flow follows the drop
            // in pressure minus osmotic potential.
            up1 = lp1 * (pP - pV);
            ux1 = lx1 * (pP - piP - (pV - piV));
        }
        if (!p.getElasticity()) {
            final double aCoef = coef[0];
            final double bCoef = coef[1];
            final double cCoef = coef[2];
            // Value of pF
            pF1 = (aCoef + bCoef * pV - cCoef * (piV - piF) + v * phi * yF) / (bCoef + v * phi);
            pF2 = pV + (aCoef - cCoef * (piV - piF)) / bCoef;
            if (pF2 < 0) {
                pF2 = 0;
            }
            if (pF1 > yF) {
                pF = pF1;
            } else {
                pF = pF2;
            }
        }
        // Inflows are conductance times the pressure drop minus the reflection-weighted osmotic
        // drop; ux must stay inside (-125, 125).
        ux = khx * (pV - pF - p.getSigmaX() * (piV - piF));
        up = khp * (pV - pF - sigmaP * (piV - piF));
        if (-125 >= ux || ux >= 125) { // Field of viability
            Util.error("Value out of range : -125 < ux < 125 (value=" + ux + ")");
        }
        // Unloading at the phloem end
        masfls = (1 - sigmaP) * cS * up;
        pasfls = ap * p.getPs() * (cV - css);
        if (logger.isEnabledFor(Level.WARN) && 1.0e-4 <= Math.abs(pasfls)) {
            logger.warn("Value out of range : -1e-4 < pasfls < 1e-4 (value=" + pasfls + ")");
        }
        final double us = ua + masfls + pasfls;
        // Metabolisme
        rM = qm * s;
        rG = 0;
        if (us - rM >= 0) {
            rG = p.getQg() / (1 + p.getQg()) * (us - rM);
        }
        final double rF = rM + rG;
        if (0 >= rF) {
            Util.error("Value out of range : 0 < rF (value=" + rF + ")");
        }
        final double dsDt = us - rF;
        // Water balance adds respiration water rwtr * rF and subtracts transpiration.
        final double dwDt = ux + up + Constants.Growth.rwtr * rF - tF;
        i = 0;
        yDot[i++] = dsDt;
        yDot[i++] = dwDt;
        if (p.getElasticity()) {
            // Elastic turgor change: El/v times the volume change rate from water and assimilate
            // flows, less El*phi*(pF - yF) while turgor exceeds yield.
            double dpFDt = p.getEl() / v * ((ux + up - tF) / Constants.Growth.Dw + (us - rF) / Constants.Growth.Ds);
            if (pF > yF) {
                dpFDt -= p.getEl() * phi * (pF - yF);
            }
            yDot[i++] = dpFDt;
        }
        if (jp.getActive(Active.SUGAR)) {
            // Each module writes its derivatives from cursor i onward, then the cursor advances by
            // its slot count, keeping the layout used by compute.
            Sugar.sugar(t, temp, us, rF, w, s, dD, mSol, mSta, sp, i, yDot);
            i += 4;
        }
        if (jp.getActive(Active.SUGAR2)) {
            Sugar2.sugar(t, temp, us, rF, mSuc, mSor, mGlu, mFru, mSta, sp2, i, yDot);
            i += 6;
        }
        if (jp.getActive(Active.CITRATE)) {
            // Citrate receives the assimilates left after soluble sugar, s - css * w.
            final double ms = s - css * w;
            Citrate.citrate(rF, ms, cp, i, yDot);
            i++;
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public double value(final double cV) {
        // Residual for Brent: for a trial cV it redoes piV, unloading, coefficients and pV as
        // computeDerivatives does, and returns pedicel solute flow minus uptake into the fruit; it
        // writes only locals and reads the fields set before the solve.
        double piV = 0.0;
        if (jp.getActive(Active.SUGAR2)) {
            piV = p.getPiP0() + Constants.Growth.R * temp * cV / (sp2.getLambdaS() * Constants.Growth.M_suc + (1 - sp2.getLambdaS()) * Constants.Growth.M_sor);
        } else {
            piV = p.getPiP0() + Constants.Growth.R * temp * cV / Constants.Growth.M_suc;
        }
        double cS = cV;
        if (up < 0) {
            cS = (jp.getActive(Active.SUGAR2)) ? css + ((mGlu / Constants.Sugar.sigmaGlu) + (mFru / Constants.Sugar.sigmaFru)) / w : css;
        }
        final double ua = calculUa(cV);
        final double[] coef = calculateCoef(cV, cS, piV);
        final double pV = calculatePv(coef, piV);
        final double up2 = khp * (pV - pF - sigmaP * (piV - piF));
        final double masfls = (1 - sigmaP) * cS * up2;
        final double pasfls = ap * p.getPs() * (cV - css);
        final double us2 = ua + masfls + pasfls;
        final double up1 = lp1 * (pP - pV);
        // Mean concentration along the pedicel; cP 0.4 and cV 0.2 give 0.3.
        final double us1 = up1 * ((cP + cV) / 2);
        return us1 - us2;
    }

    /**
     * Computes the the reflection coefficient of maximum membrane permeability to solutes.
     */
    private double calculSigmaP(final double t) {
        // Constant sigmaP, or 1 - exp(-tauS*t^2) rising from 0, or a logistic that equals 0.5 when
        // t is t1.
        double sigmaP = p.getSigmaP();
        switch (p.getSigmaPFunc()) {
            case 1:
                sigmaP = 1 - Math.exp(-p.getTauS() * t * t);
                break;
            case 2:
                sigmaP = 1 / (1 + Math.exp(-p.getTauS() * (t - p.getT1())));
                break;
            default:
                break;
        }
        return sigmaP;
    }

    /**
     * Michaelis-Menten in cV times s*nuM, damped by a logistic around tstar (case 1), also scaled
     * by (1/stot0)^El (case 2), or divided by t + delta*stot0^fpow (case 3). With cV = Km and t =
     * tstar, case 1 gives s*nuM/4.
     */
    private double calculUa(final double cV) {
        double ua = 0.0;
        switch (p.getUaFunc()) {
            case 1:
                ua = s * p.getNuM() * cV / ((p.getKm()
                        + cV) * (1.0 + Math.exp((_t - p.getTstar()) / p.getTauA())));
                break;
            case 2:
                ua = Math.pow(1.0 / p.getStot0(), p.getEl()) * (s * p.getNuM() * cV) / ((p.getKm()
                        + cV) * (1.0 + Math.exp((_t - p.getTstar()) / p.getTauA())));
                break;
            case 3:
                ua = s * p.getNuM() * cV / ((p.getKm() + cV) * (_t
                        + p.getDelta() * Math.pow(p.getStot0(), p.getFpow())));
                break;
            default:
                break;
        }
        if (ua < 0) {
            Util.error("Value out of range : 0 < ua (value=" + ua + ")");
        }
        return ua;
    }

    /**
     * a, b and c express the volume growth rate as a + b*(pV - pF) - c*(piV - piF), folding in
     * unloading, respiration, respiration water and transpiration; e and f give pV = e*pF + f from
     * the pedicel balance and are 0 without a pedicel.
     */
    private double[] calculateCoef(final double cV, final double cS, final double piV) {
        // values for quick efforts
        final double prod1 = khx + khp;
        final double prod2 = khx + khp * sigmaP;
        final double prod3 = ua + ap * p.getPs() * (cV - css);
        final double prod4 = cS * (1.0 - sigmaP) * khp;
        // computing of hypothetic pV and corresponding coefficients
        double num1 = (Constants.Growth.rwtr * (qm * s + p.getQg() * prod3) - tF * (1.0 + p.getQg())) / Constants.Growth.Dw;
        double num2 = (prod3 - qm * s) / Constants.Growth.Ds;
        final double aCoef = (num1 + num2) * (1.0 / (1.0 + p.getQg()));
        num1 = (Constants.Growth.rwtr * p.getQg() * prod4 + prod1 * (1.0 + p.getQg())) / Constants.Growth.Dw;
        num2 = prod4 / Constants.Growth.Ds;
        final double bCoef = (num1 + num2) * (1.0 / (1.0 + p.getQg()));
        num1 = (Constants.Growth.rwtr * p.getQg() * (prod4 * sigmaP) + prod2 * (1.0 + p.getQg())) / Constants.Growth.Dw;
        num2 = (prod4 * sigmaP) / Constants.Growth.Ds;
        final double cCoef = (num1 + num2) * (1.0 / (1.0 + p.getQg()));
        final double eCoef = (p.getPedicel()) ? prod1 / (prod1 + lx1 + lp1) : 0.0;
        final double fCoef = (p.getPedicel()) ? (lx1 * (pP - (piP - piV)) + lp1 * pP + prod2 * (piV - piF)) / (prod1 + lx1
                + lp1) : 0.0;
        return new double[]{aCoef, bCoef, cCoef, eCoef, fCoef};
    }

    /**
     * Elastic: pV follows from the current pF. Otherwise the volume equation is combined with pV =
     * e*pF + f for two regimes: pV1 for growth, pV2 for none, floored at f so the implied pF is
     * not negative; pV1 is kept when its implied pF, (pV1 - f)/e, exceeds yF.
     */
    private double calculatePv(final double[] coef, final double piV) {
        final double aCoef = coef[0];
        final double bCoef = coef[1];
        final double cCoef = coef[2];
        final double eCoef = coef[3];
        final double fCoef = coef[4];
        double pV = 0.0;
        if (p.getElasticity()) {
            pV = eCoef * pF + fCoef;
        } else {
            // value of pV with pF = Y
            final double pV1 = (eCoef * (aCoef - cCoef * (piV - piF) + v * phi * yF) + fCoef * (bCoef + v * phi)) / (v * phi + bCoef * (1 - eCoef));
            // value of pV with pF = 0
            final double pV2_star = (eCoef * (aCoef - cCoef * (piV - piF)) + fCoef * bCoef) / (bCoef * (1 - eCoef));
            // compute real value of pV considering the fact that pF >= 0 and pV[i] >= piV[i]
            final double pV2;
            // value of pV with pF = 0
            if (pV2_star > fCoef) {
                pV2 = pV2_star;
            } else {
                pV2 = fCoef;
            }
            // pF calculated with pV = pV1
            final double pF1 = (pV1 - fCoef) / eCoef;
            // compute real value of pV
            if (pF1 > yF) {
                pV = pV1;
            } else {
                pV = pV2;
            }
        }
        return pV;
    }
}
