package org.lanvatia.psh.jfruit2.main;

import java.io.File;

import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;
import org.rosuda.REngine.REXPReference;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineStdOutput;
import org.slf4j.MDC;

/**
 * This class is used when jfruit2 is called in R.<br>
 *  stdout is replace by RWriteConsole and REngine;<br>
 * run() do the simulation and write results on R dataframe.<br> 
 *
 */
public class RLaunch extends Launch {

    private REngine rEngine;
    private REngineStdOutput rstdout;

    private enum ReadFrom {

        FILE, DATAFRAME;
    };

    public void paramFromFile(REXPReference rexp) {
        readParameters(ReadFrom.FILE, rexp);
    }

    public void paramFromDataframe(REXPReference rexp) {
        readParameters(ReadFrom.DATAFRAME, rexp);
    }

    private void readParameters(ReadFrom from, REXPReference rexp) {

        rEngine = null;
        try {
            initR(rexp);

            rstdout.RWriteConsole(rEngine, "reading parameters ..." + newline, 0);
            rstdout.RFlushConsole(rEngine);

            switch (from) {
                case FILE:
                    // Load from file
                    final File fParam = new File(rexp.asString());
                    if (!fParam.exists()) {
                        throw new ParseException("R - File " + fParam.getPath() + " not found");
                    }
                    paramFct.load(fParam, null);
                    paramFct.writeAndCheck();
                    paramFct.print();
                    String name = fParam.getName();
                    final int index = name.lastIndexOf('.');
                    if (index > 0 && index < name.length()) {
                        name = name.substring(0, index);
                    }
                    rEngine.assign(name, paramFct.toR());
                    break;
                case DATAFRAME:
                    // Load from R dataframe
                    paramFct.fromR(rexp.asList());
                    paramFct.writeAndCheck();
                    paramFct.print();
                default:
                    break;
            }

            rstdout.RWriteConsole(rEngine, "done." + newline, 0);
            rstdout.RFlushConsole(rEngine);

        } catch (final UnsupportedOperationException e) {
            System.out.println("Initialization failed : " + e.getMessage() + newline);
        } catch (final Exception e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            rstdout.RWriteConsole(rEngine, message + newline, 1);
            rstdout.RFlushConsole(rEngine);
        }
    }

    public void inputFromFile(int begin, int end, REXPReference rexp) {
        readInput(ReadFrom.FILE, begin, end, rexp);
    }

    public void inputFromDataframe(int begin, int end, REXPReference rexp) {
        readInput(ReadFrom.DATAFRAME, begin, end, rexp);
    }

    private void readInput(ReadFrom from, int begin, int end, REXPReference rexp) {
        rEngine = null;
        try {
            initR(rexp);
            if (paramFct == null || !paramFct.isValid()) {
                throw new ConfigurationException("Parameters must be read before calling \"inputFrom\" method");
            }

            rstdout.RWriteConsole(rEngine, "reading input ..." + newline, 0);
            rstdout.RFlushConsole(rEngine);

            switch (from) {
                case FILE:
                    /* Getting data */
                    input = new Input(paramFct);
                    final File fInput = new File(rexp.asString());
                    this.begin = begin;
                    this.end = input.fromFile(fInput, begin, end);
                    break;
                case DATAFRAME:
                    input = new Input(paramFct);
                    this.begin = begin;
                    this.end = end;
                    input.fromR(rexp.asList(), begin, end);
                default:
                    break;
            }

            rstdout.RWriteConsole(rEngine, "done." + newline, 0);
            rstdout.RFlushConsole(rEngine);

        } catch (final UnsupportedOperationException e) {
            System.out.println("Initialization failed : " + e.getMessage() + newline);
        } catch (final Exception e) {
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            rstdout.RWriteConsole(rEngine, message + newline, 1);
            rstdout.RFlushConsole(rEngine);
        }
    }

    public void initRun(REXPReference rexp) {
        rEngine = null;
        try {
            initR(rexp);

            if (paramFct == null || !paramFct.isValid()) {
                throw new ConfigurationException("Parameters must be read before calling \"run\" method");
            }
            if (input == null || !input.isValid()) {
                throw new ConfigurationException("Input File must be read before calling \"run\" method");
            }

            rstdout.RWriteConsole(rEngine, "running model ..." + newline, 0);
            rstdout.RFlushConsole(rEngine);

            result = new Result();
            final int active = paramFct.getJfruit2Param().getActive();
            result.init(input.getLength(), input.getAge2Minute(), active);

            input.resetLine();
            newModel();
            input.resetLine();

            MDC.put("timeJf2", " : " + input.getAgeLog());

        } catch (final UnsupportedOperationException e) {
            System.out.println("Initialization failed : " + e.getMessage() + newline);
        } catch (final ArithmeticException e) {
            if (e.getMessage() != null) {
                rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
                rstdout.RFlushConsole(rEngine);
            }
        } catch (final Exception e) {
            rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
            rstdout.RFlushConsole(rEngine);
        }
    }

    public void run(REXPReference rexp) {
        rEngine = null;
        try {
            initR(rexp);

            if (paramFct == null || !paramFct.isValid()) {
                throw new ConfigurationException("Parameters must be read before calling \"run\" method");
            }
            if (input == null || !input.isValid()) {
                throw new ConfigurationException("Input File must be read before calling \"run\" method");
            }

            rstdout.RWriteConsole(rEngine, "running model ..." + newline, 0);
            rstdout.RFlushConsole(rEngine);

            result = new Result();
            final int active = paramFct.getJfruit2Param().getActive();
            result.init(input.getLength(), input.getAge2Minute(), active);

            input.resetLine();
            newModel();
            loop();

            result.toR(rexp.asString(), rEngine);
            rstdout.RWriteConsole(rEngine, "done." + newline, 0);
            rstdout.RFlushConsole(rEngine);

        } catch (final UnsupportedOperationException e) {
            System.out.println("Initialization failed : " + e.getMessage() + newline);
        } catch (final ArithmeticException e) {
            if (e.getMessage() != null) {
                rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
                rstdout.RFlushConsole(rEngine);
            }
        } catch (final Exception e) {
            rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
            rstdout.RFlushConsole(rEngine);
        }
    }

    public void getSimResults(REXPReference rexp) {
        rEngine = null;
        try {
            initR(rexp);

            result.toR(rexp.asString(), rEngine);
            rstdout.RWriteConsole(rEngine, "done." + newline, 0);
            rstdout.RFlushConsole(rEngine);

        } catch (final UnsupportedOperationException e) {
            System.out.println("Initialization failed : " + e.getMessage() + newline);
        } catch (final ArithmeticException e) {
            if (e.getMessage() != null) {
                rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
                rstdout.RFlushConsole(rEngine);
            }
        } catch (final Exception e) {
            rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
            rstdout.RFlushConsole(rEngine);
        }
    }

    private void initR(REXPReference rexp) throws UnsupportedOperationException {
        rEngine = rexp.getEngine();
        if (rEngine == null) {
            throw new UnsupportedOperationException("rEngine cannot be initialized");
        }
        if (rstdout == null) {
            rstdout = new REngineStdOutput();
        }
    }

}
