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
 * R package jfruit2
 * <p>
 * This version of the model has been developed to work with R via the jfruit2 package and JRI
 * <p>
 * Three steps are required to run the simulation : <ol>
 * <li> Read the parameters mandatory for the model from a parameter file (paramFromFile) or from an R dataframe (paramFromDataframe)
 * <li> Read the input. Input may be provided from a file (inputFromFile) or from an R dataframe (inputFromDataframe)
 * <li> Perform the simulation from the R level, provide output
 * </ol>
 * <p>
 * Note that the file format to specify parameters and input file is the same for the Java jfruit2 and the R jfruit2.
 * <p>
 * The errors are printed on the R console.
 */
public class RLaunch extends Launch {

   // REngine instance
   private REngine rEngine;

   // output stream
   private REngineStdOutput rstdout;

   /**
    * Values required by internal methods readParameters and readInput
    * <p>
    * FILE : read data from a file
    * DATAFRAME : read data from an R dataframe
    */
   private enum ReadFrom {
      FILE,
      DATAFRAME;
   }

   /**
    * Read parameters mandatory for the model from the parameters file
    * and check them
    * <p>
    * Print an error message on bad or missing value
    * <p>
    * @param rexp a REXPReference containing all the information related to the stream of data to be created from R : rEngine and filename
    * <p>
    * rexp.asString() should contain the complete path to the parameter file
    */
   public void paramFromFile(REXPReference rexp) {
      this.readParameters(ReadFrom.FILE, rexp);
   }

   /**
    * Read parameters mandatory for the model from an R dataframe
    * and check them
    * <p>
    * Print an error message on bad or missing value
    * <p>
    * @param rexp a REXPReference containing all the information related to the stream of data to be created from R : rEngine and dataframe
    */
   public void paramFromDataframe(REXPReference rexp) {
      this.readParameters(ReadFrom.DATAFRAME, rexp);
   }

   /**
    * Read parameters
    *
    * @param from defines the origin of input data, FILE reads data from a parameter file, DATAFRAME reads data from an R dataframe
    * @param rexp a REXPReference containing all the information related to the stream of data to be created from R, the file path or the dataframe
    * @see paramFromFile
    * @see paramFromDataframe
    */
   private void readParameters(ReadFrom from, REXPReference rexp) {
      // Cleared so an engine from an earlier call is never reused. If initR fails, the first
      // handler below reports on standard output instead.
      this.rEngine = null;

      try {
         // Fetches the engine from this call's reference and creates the console stream on first
         // use.
         this.initR(rexp);
         // oType 0 is used for progress text; the handlers below use 1 for error messages.
         this.rstdout.RWriteConsole(this.rEngine, "reading parameters ..." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

         switch (from) {
            case FILE:
               File fParam = new File(rexp.asString());
               // Checked here so R gets a not-found message that names the path.
               if (!fParam.exists()) {
                  throw new ParseException("R - File " + fParam.getPath() + " not found");
               }

               this.paramFct.load(fParam, null);
               this.paramFct.writeAndCheck();
               this.paramFct.print();

               // remove extension
               String name = fParam.getName();
               // The file name stem becomes the R variable name: "param.txt" gives "param",
               // "a.b.txt" gives "a.b". index > 0 leaves names that start with a dot, such as
               // ".cfg", unchanged.
               int index = name.lastIndexOf('.');
               if (index > 0 && index < name.length()) {
                  name = name.substring(0, index);
               }
               // Only the file branch creates an R variable; the dataframe branch assigns nothing
               // in R.
               this.rEngine.assign(name, this.paramFct.toR());
               break;

            case DATAFRAME:
               this.paramFct.fromR(rexp.asList());
               this.paramFct.writeAndCheck();
               this.paramFct.print();
               break;
            default:
               break;
         }

         this.rstdout.RWriteConsole(this.rEngine, "done." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

      } catch (UnsupportedOperationException e) {
         // This exception comes from initR when no engine is available, so the message cannot go
         // to the R console.
         System.out.println("Initialization failed : " + e.getMessage() + Launch.newline);
      } catch (Exception e) {
         // Some exceptions carry no message; toString still gives at least the class name.
         String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
         this.rstdout.RWriteConsole(this.rEngine, message + Launch.newline, 1);
         this.rstdout.RFlushConsole(this.rEngine);
      }
   }

   /**
    * Read input from the file
    * <p>
    * Print an error message on bad or missing values
    * <p>
    * @param begin date where input and output must start, index from 0
    * @param end   date where input and output must stop, index from 0
    * @param rexp  a REXPReference containing all the information related to the stream of data to be created from R : rEngine and filename
    * <p>
    * rexp.asString() should contain the complete path to the input data file
    *
    * @see org.lanvatia.psh.jfruit2.data.Input
    */
   public void inputFromFile(int begin, int end, REXPReference rexp) {
      this.readInput(ReadFrom.FILE, begin, end, rexp);
   }

   /**
    * Read input from the dataframe
    * <p>
    * Print an error message on bad or missing values
    * <p>
    * @param begin date where input and output must start, index from 0
    * @param end   date where input and output must stop, index from 0
    * @param rexp  a REXPReference containing all the information related to the stream of data to be created from R : rEngine and dataframe
    *
    * @see org.lanvatia.psh.jfruit2.data.Input
    */
   public void inputFromDataframe(int begin, int end, REXPReference rexp) {
      this.readInput(ReadFrom.DATAFRAME, begin, end, rexp);
   }

   /**
    * Read input
    *
    * @param from  defines the origin of input data, FILE reads data from an input file, DATAFRAME reads data from an R dataframe
    * @param begin date where input and output must start, index from 0
    * @param end   date where input and output must stop, index from 0
    * @param rexp  a REXPReference containing all the information related to the stream of data to be created from R, the file path or the dataframe
    *
    * @see inputFromFile
    * @see inputFromDataframe
    */
   private void readInput(ReadFrom from, int begin, int end, REXPReference rexp) {
      this.rEngine = null;

      try {
         this.initR(rexp);

         // Parameters must have been read first; run and initRun repeat the same check.
         if (this.paramFct == null || !this.paramFct.isValid()) {
            throw new ConfigurationException("Parameters must be read before calling \"inputFrom\" method");
         }

         this.rstdout.RWriteConsole(this.rEngine, "reading input ..." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

         switch (from) {
            case FILE:
               // Each call replaces any input read before.
               this.input = new Input(this.paramFct);
               File fInput = new File(rexp.asString());
               this.begin = begin;
               // Here end is whatever fromFile returns, while the dataframe branch keeps the
               // requested end.
               this.end = this.input.fromFile(fInput, begin, end);
               break;

            case DATAFRAME:
               this.input = new Input(this.paramFct);
               this.begin = begin;
               this.end = end;
               this.input.fromR(rexp.asList(), begin, end);
               break;
            default:
               break;
         }

         this.rstdout.RWriteConsole(this.rEngine, "done." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

      } catch (UnsupportedOperationException e) {
         System.out.println("Initialization failed : " + e.getMessage() + Launch.newline);
      } catch (Exception e) {
         String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
         this.rstdout.RWriteConsole(this.rEngine, message + Launch.newline, 1);
         this.rstdout.RFlushConsole(this.rEngine);
      }
   }

   /**
    * Prepares result and model like run, but does not call loop or export the result;
    * getSimResults does the export later.
    */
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

         // Unlike run, the line is reset again after newModel.
         input.resetLine();
         newModel();
         input.resetLine();

         // Sets timeJf2, the key both log layouts print, to the current input age.
         MDC.put("timeJf2", " : " + input.getAgeLog());

      } catch (final UnsupportedOperationException e) {
         System.out.println("Initialization failed : " + e.getMessage() + newline);
      } catch (final ArithmeticException e) {
         // An ArithmeticException without a message is dropped without any output.
         if (e.getMessage() != null) {
            rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
            rstdout.RFlushConsole(rEngine);
         }
      } catch (final Exception e) {
         // Here getMessage is used directly, so an exception without a message prints "null".
         rstdout.RWriteConsole(rEngine, e.getMessage() + newline, 1);
         rstdout.RFlushConsole(rEngine);
      }
   }

   /**
    * RUN !
    * Run the simulation
    * <p>
    * Print an error message on error.
    * <p>
    * Parameters must have been read before calling "run", input must have been read
    * before calling "run".
    * <p>
    * @param rexp a REXPReference containing all the information related to the stream of data to be created from R : rEngine and the name of the R variable
    * <p>
    * rexp.asString() should contain the name of the R variable to be created
    * @see org.lanvatia.psh.jfruit2.data.Result#toR
    */
   public void run(REXPReference rexp) {
      this.rEngine = null;

      try {
         this.initR(rexp);

         // check that everything is ready
         if (this.paramFct == null || !this.paramFct.isValid()) {
            throw new ConfigurationException("Parameters must be read before calling \"run\" method");
         }
         if (this.input == null || !this.input.isValid()) {
            throw new ConfigurationException("Input File must be read before calling \"run\" method");
         }

         this.rstdout.RWriteConsole(this.rEngine, "running model ..." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

         // prepare output data
         this.result = new Result();
         int active = this.paramFct.getJfruit2Param().getActive();
         this.result.init(this.input.getLength(), this.input.getAge2Minute(), active);

         // create an instance of the model
         this.input.resetLine();
         this.newModel();

         // run the model
         this.loop();

         // store result in variable name
         this.result.toR(rexp.asString(), this.rEngine);

         this.rstdout.RWriteConsole(this.rEngine, "done." + Launch.newline, 0);
         this.rstdout.RFlushConsole(this.rEngine);

      } catch (UnsupportedOperationException e) {
         System.out.println("Initialization failed : " + e.getMessage() + Launch.newline);
      } catch (ArithmeticException e) {
         if (e.getMessage() != null) {
            this.rstdout.RWriteConsole(this.rEngine, e.getMessage() + Launch.newline, 1);
            this.rstdout.RFlushConsole(this.rEngine);
         }
      } catch (Exception e) {
         this.rstdout.RWriteConsole(this.rEngine, e.getMessage() + Launch.newline, 1);
         this.rstdout.RFlushConsole(this.rEngine);
      }

   }

   public void getSimResults(REXPReference rexp) {
      rEngine = null;
      try {
         initR(rexp);

         // result is set only by run or initRun. Before either has been called this dereference
         // throws, and the last handler prints its message.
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

   /**
    * Initialize rEngine
    * <p>
    * @param rexp reference from which the R engine is fetched
    * @throws UnsupportedOperationException if error
    */
   private void initR(REXPReference rexp) throws UnsupportedOperationException {
      // fetch the engine from the reference
      this.rEngine = rexp.getEngine();
      // Callers catch this type separately and report it on standard output.
      if (this.rEngine == null) {
         throw new UnsupportedOperationException("rEngine cannot be initialized");
      }
      // Created once and reused by every later call.
      if (this.rstdout == null) {
         this.rstdout = new REngineStdOutput();
      }
   }
}
