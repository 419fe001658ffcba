package org.lanvatia.psh.jfruit2.main;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.lanvatia.psh.jfruit2.data.Result;

public final class Util {

   private final static Logger logger = Logger.getLogger("org.lanvatia.psh.jfruit2");
   private final static Logger summary = Logger.getLogger("org.lanvatia.psh.jfruit2.summary");

   /**
    * By default errors are only counted, and the simulation goes on.
    */
   private static boolean exitOnError = false;

   private static Result result = null;

   private Util() {
   }

   public static void setExitOnError(boolean exitOnError) {
      Util.exitOnError = exitOnError;
   }

   /**
    * save result so that we can increment its error counters
    */
   public static void setResult(Result result) {
      Util.result = result;
   }

   /**
    * Format double as string
    *
    * @param value to format
    * @return format double as string
    */
   public static String double2Str(double value) {
      // A null locale applies no localisation, so the decimal separator is always '.'.
      return String.format((Locale) null, "%.5g", value);
   }

   /**
    * Format double as string
    *
    * @param value     to format
    * @param precision number of meaningful digits
    * @return format double as string
    */
   public static String double2Str(double value, int precision) {
      // Precision is the number of significant digits, e.g. double2Str(3.14159, 3) gives "3.14".
      return String.format((Locale) null, "%." + precision + "g", value);
   }

   /**
    * Send a line with error message on the error output
    *
    * @param message error message to log
    */
   public static void error(String message) {
      // .. and provide the stack trace
      StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      String stackTrace;
      if (ste.length > 1) {
         // Frame 2 is normally the caller of this method, after getStackTrace and error itself.
         stackTrace = " - at " + ste[2].toString();
      } else if (ste.length > 0) {
         stackTrace = " - at " + ste[1].toString();
      } else {
         stackTrace = "";
      }

      Util.logger.error(message + stackTrace);

      // In fatal mode the error counter is not incremented; the run stops instead.
      if (Util.exitOnError) {
         Util.summary.info("Simulation ended prematurely due to fatal error");
         // This has no message, so MainLaunch prints nothing more for it.
         throw new ArithmeticException();
      } else if (Util.result != null) {
         Util.result.incNbError();
      }
   }

   /**
    * Check if there is an error in double calculation, if so display error message
    *
    * @param value value to be tested
    */
   public static void assertIsFinite(double value) {
      // test isInfinite and isNaN
      if (Double.isInfinite(value) || Double.isNaN(value)) {
         StackTraceElement[] ste = Thread.currentThread().getStackTrace();
         String stackTrace;
         if (ste.length > 1) {
            stackTrace = " - at " + ste[2].toString();
         } else if (ste.length > 0) {
            stackTrace = " - at " + ste[1].toString();
         } else {
            stackTrace = "";
         }
         Util.logger.error("Double value is not a valid number" + stackTrace);

         if (Util.exitOnError) {
            Util.summary.info("Simulation ended prematurely due to fatal error");
            throw new ArithmeticException();
         } else if (Util.result != null) {
            Util.result.incNbNotFinite();
         }
      }
   }

   /**
    * Both counts at zero are reported as success.
    */
   public static void infoAboutResult(int nbNotFinite, int nbError) {
      // if no error print success
      if (nbNotFinite == 0 && nbError == 0) {
         Util.summary.info("Simulation ended successfuly : no error detected");
      } else {
         Util.summary.info("Simulation ended : " + nbNotFinite + " infinite or NaN value(s) and " + nbError + " other error(s) detected");
      }
   }
}
