package org.lanvatia.psh.jfruit2.main;

import java.io.File;

import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;

/**
 * This class is used in standalone mode.
 */
public class JLaunch extends Launch {

    public JLaunch() {
        super();
    }

    public JLaunch(ParametersFactory paramFct) {
        super(paramFct);
    }

    /**
     * Read parameters from a properties files, write the parameters to a default properties file and check them
     *
     * @param pathname path of the properties file
     */
    public void readProperties(String pathname) {
        try {
            final File fParam = new File(pathname);
            /* Load parameter file */
            if (!fParam.exists()) {
                throw new ParseException("File " + fParam.getPath() + " not found");
            }
            paramFct.load(fParam, null);
            paramFct.writeAndCheck();
            paramFct.print();

        } catch (final Exception e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        } catch (final Error e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        }
    }

    /**
     * Read the input file
     *
     * @param begin    beginning date, in dab (day after bloom)
     * @param pathname path of the input file
     */
    public void readInput(int begin, int end, String pathname) {
        try {
            if (paramFct == null || !paramFct.isValid()) {
                throw new ConfigurationException("Parameters must be read before calling \"readInput\" method");
            }
            /* Getting data */
            input = new Input(paramFct);
            final File fInput = new File(pathname);
            this.begin = begin;
            this.end = input.fromFile(fInput, begin, end);

        } catch (final Exception e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        } catch (final Error e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            System.out.println("FATAL : " + message);
        }
    }

    /**
     * Run the simulation and write results.
     *
     * @param pathname path of the results file. Set to null for no output file.
     */
    public void run(String pathname) throws ArithmeticException, Exception, Error {
        if (paramFct == null || !paramFct.isValid()) {
            throw new ConfigurationException("Parameters must be read before calling \"run\" method");
        }
        if (input == null || !input.isValid()) {
            throw new ConfigurationException("Input File must be read before calling \"run\" method");
        }
        result = new Result();
        final int active = paramFct.getJfruit2Param().getActive();
        result.init(input.getLength(), input.getAge2Minute(), active);

        input.resetLine();
        newModel();
        loop();
        if (pathname != null) {
            final File fOutput = new File(pathname);
            result.toFile(fOutput);
        }
    }

    /**
     * Init the Input and set the delta at the beginning for stepwise calculations.
     */
    public Input initInput(int delta) throws ConfigurationException {
        if (paramFct == null || !paramFct.isValid()) {
            throw new ConfigurationException("Parameters must be read before calling \"initInput\" method");
        }
        /* Getting data */
        input = new Input(paramFct);
        input.setDelta(delta);
        input.init(2); // FIXME n>2 !!!
        input.alloc();
        newModel();
        return input;
    }
}
