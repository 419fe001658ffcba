/*
 * Computes the malate state at each time step by finding two unknowns, mu and pH, that drive the
 * two residuals of a MalateProblem to zero by least squares. The problem is built with this object
 * and its parameters. init builds the problem and one of four optimizers, so it must run before
 * compute. compute reads the step's inputs from Input, solves, and keeps the answer as the next
 * step's starting guess. link then hands a dissolved-solute concentration to the growth model.
 */
package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimplePointChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.LeastSquaresConverter;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.PowellOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.random.Well19937c;
import org.lanvatia.psh.jfruit2.config.Jfruit2Parameters;
import org.lanvatia.psh.jfruit2.config.MalateParameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.main.Util;

/**
 * <p>Malate class.</p>
 *
 */
public class Malate implements Model {

    /**
     * Its active-model flags select the input column layout in compute and whether link does
     * anything.
     */
    private Jfruit2Parameters jp;
    private MalateParameters p;
    private Input input;

    // Entry variables
    private double temp;
    /**
     * Read from the input when growth is inactive; otherwise it keeps whatever value setCit last
     * gave it.
     */
    private double cit;
    private double pho;
    private double glu;
    private double k;
    private double mg;
    private double ca;

    // optimized values
    private double malate;
    private double deltaPsi;
    private double pH;
    private double mu;

    // Minimisation parameters
    private static final int MAX_ITER = 100;
    private static final int MAX_EVAL = 1000;
    private static final double REL_TOL = 1e-6;
    /**
     * A negative absolute tolerance never exceeds the relative bound, so only REL_TOL decides
     * convergence in the checkers that use it.
     */
    private static final double ABS_TOL = -1; // default value

    private MalateProblem problem;
    private MultivariateFunction mFunction;
    private ObjectiveFunction oFunction;
    private MultivariateOptimizer optimizer;

    /**
     * Set in init and cleared after the first solve, so only the first compute passes the full
     * optimization data.
     */
    private boolean firstCall;

    // Output
    private int i;
    private double[] output;
    private int oLength;

    /**
     * <p>Getter for the field <code>temp</code>.</p>
     *
     * @return a double.
     */
    public double getTemp() {
        return temp;
    }

    /**
     * <p>Getter for the field <code>cit</code>.</p>
     *
     * @return a double.
     */
    public double getCit() {
        return cit;
    }

    /**
     * <p>Setter for the field <code>cit</code>.</p>
     *
     * @param cit a double.
     */
    public void setCit(double cit) {
        this.cit = cit;
    }

    /**
     * <p>Getter for the field <code>pho</code>.</p>
     *
     * @return a double.
     */
    public double getPho() {
        return pho;
    }

    /**
     * <p>Getter for the field <code>glu</code>.</p>
     *
     * @return a double.
     */
    public double getGlu() {
        return glu;
    }

    /**
     * <p>Getter for the field <code>k</code>.</p>
     *
     * @return a double.
     */
    public double getK() {
        return k;
    }

    /**
     * <p>Getter for the field <code>mg</code>.</p>
     *
     * @return a double.
     */
    public double getMg() {
        return mg;
    }

    /**
     * <p>Getter for the field <code>ca</code>.</p>
     *
     * @return a double.
     */
    public double getCa() {
        return ca;
    }

    /** {@inheritDoc} */
    @Override
    public int getOLength() {
        return oLength;
    }

    /** {@inheritDoc} */
    @Override
    public double[] getOutput() {
        i = 0;
        output[i++] = malate;
        output[i++] = deltaPsi;
        output[i++] = pH;
        output[i++] = mu;
        return output;
    }

    /**
     * <p>Constructor for Malate.</p>
     *
     * @param input a {@link org.lanvatia.psh.jfruit2.data.Input} object.
     * @param pf a {@link org.lanvatia.psh.jfruit2.config.ParametersFactory} object.
     */
    public Malate(Input input, ParametersFactory pf) {
        //init params
        this.input = input;
        this.jp = pf.getJfruit2Param();
        this.p = pf.getMalateParam();
        oLength = 4;

        output = new double[oLength];
    }

    @Override
    public void init() {
        // initialiser deltaPsi pH curMalate
        double[] observations = {0, 0};
        problem = new MalateProblem(this, p);
        mFunction = new LeastSquaresConverter(problem, observations);
        oFunction = new ObjectiveFunction(mFunction);

        switch (p.getOptimizer()) {
            case 1:
                // Five interpolation points is 2n+1 for the two unknowns, inside the allowed range
                // of 4 to 6.
                optimizer = new BOBYQAOptimizer(5);
                break;
            case 2:
                // Arguments are max iterations, stop fitness 0, active CMA, no diagonal-only
                // iterations, 10 feasibility retries, a seeded generator and no statistics.
                optimizer = new CMAESOptimizer(MAX_ITER, 0.0, true, 0, 10, new Well19937c(), false, new SimplePointChecker<PointValuePair>(REL_TOL, ABS_TOL));
                break;
            case 3:
                // Powell rejects a non-positive absolute tolerance, so the smallest positive
                // double is used instead of ABS_TOL.
                optimizer = new PowellOptimizer(REL_TOL, Double.MIN_VALUE);
                break;
            case 4:
                optimizer = new SimplexOptimizer(REL_TOL, ABS_TOL);
                break;
        }
        firstCall = true;
    }

    @Override
    public void compute() {

        // recuperation des entrees
        double t = input.getAgeM();
        // when Growth is active, cit is not read from the input but set through setCit
        if (jp.getActive(Active.GROWTH)) {
            temp = input.getData(0, t);
            pho = input.getData(5, t);
            glu = input.getData(6, t);
            k = input.getData(7, t);
            mg = input.getData(8, t);
            ca = input.getData(9, t);

        } else {
            temp = input.getData(0, t);
            cit = input.getData(1, t);
            pho = input.getData(2, t);
            glu = input.getData(3, t);
            k = input.getData(4, t);
            mg = input.getData(5, t);
            ca = input.getData(6, t);
        }

        PointValuePair solution = null;
        if (firstCall) {
            switch (p.getOptimizer()) {
                case 1:
                    // BOBYQA and CMA-ES get the problem's bounds; Powell and the simplex run
                    // unbounded.
                    solution = optimizer.optimize(problem.getInitialGuess(),
                            GoalType.MINIMIZE, oFunction, new MaxEval(MAX_EVAL),
                            problem.getBounds());
                    break;
                case 2:
                    solution = optimizer.optimize(problem.getInitialGuess(),
                            GoalType.MINIMIZE, oFunction, problem.getSigma(),
                            problem.getPopulationSize(), new MaxEval(MAX_EVAL), problem.getBounds());
                    break;
                case 3:
                    solution = optimizer.optimize(problem.getInitialGuess(),
                            GoalType.MINIMIZE, oFunction, new MaxEval(MAX_EVAL));
                    break;
                case 4:
                    solution = optimizer.optimize(problem.getInitialGuess(),
                            GoalType.MINIMIZE, oFunction, new MaxEval(MAX_EVAL),
                            new NelderMeadSimplex(2));
                    break;
            }
            firstCall = false;
        } else {
            // The optimizer keeps the goal, objective, evaluation limit and bounds from the first
            // call, so only the new starting point is passed.
            solution = optimizer.optimize(problem.getInitialGuess());
        }

        // malate and deltaPsi come from the problem object after solving, not from the optimum
        // point.
        malate = problem.getMalate(); // malate concentration (hypothesis)
        deltaPsi = problem.getDeltaPsi();
        // The point is ordered (mu, pH), matching the order given to setInitialGuess below.
        pH = solution.getKey()[1];
        mu = solution.getKey()[0];
        // update
        problem.setInitialGuess(mu, pH);
    }

    @Override
    public void link(ArrayList<Model> fms) {
        if (jp.getActive(Active.GROWTH)) {
            // This assumes the growth model is the first entry of the list.
            Growth growth = (Growth) fms.get(0);

            // mM = mmol/L
            double cDiss = (malate + glu + k + Math.pow(10.0, -pH) + Math.pow(10.0, pH - 14)) / 1000.0;
            Util.assertIsFinite(cDiss);
            growth.setCDiss(cDiss);
        }
    }
}
