/*
 * Abstract driver that builds a list of simulation models from the active flags in the parameters
 * and then runs them one input line at a time, packing every model's outputs into one flat array
 * that is stored in the result. The constructors set up the shared logger and the parameter
 * factory. Subclasses must provide input and result and call newModel before loop, step or
 * stepToResult, because those methods read fms and values.
 */
package org.lanvatia.psh.jfruit2.main;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvatia.psh.jfruit2.config.Jfruit2Parameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;
import org.lanvatia.psh.jfruit2.model.Citrate;
import org.lanvatia.psh.jfruit2.model.Growth;
import org.lanvatia.psh.jfruit2.model.GrowthQ;
import org.lanvatia.psh.jfruit2.model.Malate;
import org.lanvatia.psh.jfruit2.model.Model;
import org.lanvatia.psh.jfruit2.model.Sugar;
import org.lanvatia.psh.jfruit2.model.Sugar2;
import org.slf4j.MDC;

public abstract class Launch {

    /**
     * Static, so all instances share one logger, and each constructor call assigns it again.
     */
    protected static Log log;

    protected ParametersFactory paramFct;
    protected int begin;
    protected int end;
    protected Input input;
    protected Result result;
    protected ArrayList<Model> fms = new ArrayList<>(); // TODO : Les modèles seront-ils activés grâce à la propriété Active ??
    /**
     * Holds one slot per model output, sized in newModel as the sum of each model's getOLength and
     * reused on every line.
     */
    protected double values[];

    protected static final String newline = System.getProperty("line.separator");

    /**
     * @return the paramFct
     */
    public ParametersFactory getParamFct() {
        return paramFct;
    }

    /**
     * @return the result
     */
    public Result getResult() {
        return result;
    }

    /**
     * @return the fms
     */
    public ArrayList<Model> getFms() {
        return fms;
    }

    /**
     * @return the values
     */
    public double[] getValues() {
        return values;
    }

    protected Launch() {
        initialyze();
        paramFct = new ParametersFactory();
    }

    protected Launch(ParametersFactory paramFct) {
        initialyze();
        this.paramFct = paramFct;
    }

    /**
     * Only the first active flag in this order is used, except that GROWTH may add MALATE after
     * it. For example, GROWTH plus MALATE gives [Growth, Malate], while SUGAR plus CITRATE gives
     * only [Sugar]. With no flag active, fms is empty and values has length zero.
     */
    protected void newModel() {

        fms.clear();
        final Jfruit2Parameters p = paramFct.getJfruit2Param();

        if (p.getActive(Constants.Active.GROWTH)) {
            fms.add(new Growth(input, paramFct));
            if (p.getActive(Constants.Active.MALATE)) {
                fms.add(new Malate(input, paramFct));
            }
        } else if (p.getActive(Constants.Active.SUGAR)) {
            fms.add(new Sugar(input, paramFct));
        } else if (p.getActive(Constants.Active.SUGAR2)) {
            fms.add(new Sugar2(input, paramFct));
        } else if (p.getActive(Constants.Active.CITRATE)) {
            fms.add(new Citrate(input, paramFct));
        } else if (p.getActive(Constants.Active.MALATE)) {
            fms.add(new Malate(input, paramFct));
        } else if (p.getActive(Constants.Active.GROWTHQ)) {
            fms.add(new GrowthQ(input, paramFct));
        }

        int oLength = 0;

        // init runs before getOLength is read, so a model's output length may depend on its
        // initialisation.
        for (final Model fm : fms) {
            fm.init();
            oLength += fm.getOLength();
        }
        values = new double[oLength];
    }

    /**
     * Run the entire model unless an Exception or an Error occur.
     *
     * @throws Exception
     */
    public void loop() throws Exception {
        // Rewinding first lets loop be called again to rerun from the first input line.
        input.resetLine();
        MDC.put("timeJf2", " : " + input.getAgeLog());
        for (int l = 0; l < input.getLength(); l++) {
            MDC.put("timeJf2", " : " + input.getAgeLog());
            //TODO condition for switching models
            Arrays.fill(values, 0.);
            int v = 0;
            // Outputs are copied in list order, so each model's values start right after the
            // previous model's, and link always receives the whole list.
            for (final Model fm : fms) {
                fm.compute();
                fm.link(fms);
                final double[] output = fm.getOutput();
                for (int o = 0; o < output.length; o++) {
                    values[v++] = output[o];
                }
            }
            // The data is stored against the current age before input advances, and addLine then
            // moves the result on to the next line.
            result.setData(input.getAgeM(), values);
            input.nextLine();
            result.addLine();
        }

    }

    /**
     * Compute the next step.
     */
    public void step() {
        // input is not advanced and nothing is stored, so calling step twice works on the same
        // input line.
        MDC.put("timeJf2", " : " + input.getAgeLog());
        Arrays.fill(values, 0.);
        int v = 0;

        for (final Model fm : fms) {
            fm.compute();
            fm.link(fms);
            final double[] output = fm.getOutput();

            for (int o = 0; o < output.length; o++) {
                values[v++] = output[o];
            }
        }
    }

    /**
     * Compute the next step and save the result.
     */
    public void stepToResult() {
        // Does the same as one pass of loop's body, without rewinding input first.
        step();
        result.setData(input.getAgeM(), values);
        input.nextLine();
        result.addLine();
    }

    private void initialyze() {

        // A failure to get the logger is only printed to standard output and swallowed, so
        // construction goes on and log keeps its earlier value.
        try {
            log = Log.getInstance();
        } catch (final Exception e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        } catch (final Error e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        }
    }

}
