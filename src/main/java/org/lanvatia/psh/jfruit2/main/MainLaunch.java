/*
 * Runs one simulation from the command line. main queues construction on the AWT event thread, and
 * the constructor parses the options, loads and checks the parameters, and reads the input. It
 * then sizes the result, builds and loops the model, and writes the output file. Any failure ends
 * the run with a FATAL line on standard output.
 */
package org.lanvatia.psh.jfruit2.main;

import java.awt.EventQueue;

import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.data.Result;

public class MainLaunch extends Launch {

   private LineOptions opt;

   public static void main(String[] args) {
      Runnable doRun = new Runnable() {
         @Override
         public void run() {
            new MainLaunch(args);
         }
      };
      EventQueue.invokeLater(doRun);
   }

   private MainLaunch(String[] args) {
      try {
         // analyse command options
         opt = new LineOptions();
         opt.parse(args);
         // Help was requested, so nothing is loaded or run.
         if (opt.getHelp()) {
            return;
         }

         // load fruit tree parameters and output format
         paramFct.load(opt.getFParam(), null);
         paramFct.writeAndCheck();
         // display all parameters used
         opt.print();
         paramFct.print();

         // load input data
         input = new Input(paramFct);
         begin = opt.getBegin();
         // The end actually used is what fromFile returns, not the requested one.
         end = input.fromFile(opt.getFInput(), begin, opt.getEnd());

         // prepare output data
         int active = paramFct.getJfruit2Param().getActive();
         result = new Result();
         result.init(input.getLength(), input.getAge2Minute(), active);

         // create an instance of the model
         newModel();

         // run the model
         loop();

         // save result
         result.toFile(opt.getFOutput());

      } catch (ArithmeticException e) {
         // Util.error and assertIsFinite throw this with no message after logging, so those
         // failures stop the run silently.
         if (e.getMessage() != null) {
            System.out.println("FATAL : " + e.getMessage());
         }
      } catch (Exception e) {
         String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
         System.out.println("FATAL : " + message);
      } catch (Error e) {
         String message = (e.getMessage() == null) ? e.toString() : e.getMessage();
         System.out.println("FATAL : " + message);
      }
   }
}
