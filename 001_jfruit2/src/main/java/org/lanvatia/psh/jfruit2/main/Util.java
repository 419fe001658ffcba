package org.lanvatia.psh.jfruit2.main;

import java.util.Locale;

import org.lanvatia.psh.jfruit2.data.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is just here to shorten the use of functions which write on the log.
 */
public final class Util {

	// Logger for jfruit2 messages
	private final static Logger logger = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2");

	// Logger for jfruit2 summary messages
	private final static Logger summary = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2.summary");

	// By default, program will not stop when an error or non finite number occur
	private static boolean exitOnError = false;

	// Reference to the current result
	private static Result result;

	// Class cannot be instantiated
	private Util() {
	}

	public static void setExitOnError(boolean exitOnError) {
		Util.exitOnError = exitOnError;
	}

	public static void setResult(Result result) {
		Util.result = result;
	}

	public static String double2Str(double value) {
		return String.format((Locale) null, "%.5g", value);
	}

	public static String double2Str(double value, int precision) {
		return String.format((Locale) null, "%." + precision + "g", value);
	}

	public static void error(String message) {
		final StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		String stackTrace;
		if (ste.length > 1) {
			stackTrace = " - at " + ste[2].toString();
		} else if (ste.length > 0) {
			stackTrace = " - at " + ste[1].toString();
		} else {
			stackTrace = "";
		}
		logger.error(message + stackTrace);
		if (exitOnError) {
			summary.info("Simulation ended prematurely due to fatal error");
			throw new ArithmeticException();
		}
		if (result != null) {
			result.incNbError();
		}
	}

	public static void assertIsFinite(double value) {
		if (Double.isInfinite(value) || Double.isNaN(value)) {
			final StackTraceElement ste[] = Thread.currentThread().getStackTrace();
			String stackTrace;
			if (ste.length > 1) {
				stackTrace = " - at " + ste[2].toString();
			} else if (ste.length > 0) {
				stackTrace = " - at " + ste[1].toString();
			} else {
				stackTrace = "";
			}
			logger.error("Double value is not a valid number" + stackTrace);
			if (exitOnError) {
				summary.info("Simulation ended prematurely due to fatal error");
				throw new ArithmeticException();
			}
			if (result != null) {
				result.incNbNotFinite();
			}

		}
	}

	public static void infoAboutResult(int nbNotFinite, int nbError) {
		if (nbNotFinite == 0 && nbError == 0) {
			summary.info("Simulation ended successfuly : no error detected");
		} else {
			summary.info("Simulation ended : " + nbNotFinite + " infinite or NaN value(s) and " + nbError + " other error(s) detected");
		}
	}

}
