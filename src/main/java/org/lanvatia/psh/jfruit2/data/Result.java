package org.lanvatia.psh.jfruit2.data;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.main.Util;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPInteger;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;

/**
 * This class manage all headers and results of JFruit2.
 * 
 *
 */
public class Result {

	/** All possible diagnostic for the growth model. */
	private final String[] growthHeader = {"pip", "piv", "pp", "pv",
                                           "sfstone",
                                           "af",
                                           "ctcs",
                                           "pif",
                                           "tf",
                                           "cv",
                                           "ua", "ux1", "up1", "khx", "khp", "ux", "up",
                                           "masfls","pasfls",
                                           "rM", "rG",
                                           "w", "s", "pf1", "pf2", "pf", "v"};
	/**
	 * The order of names in each header array fixes the column order in data. It must match the
	 * order of the values the models output.
	 */
	private final String[] sugarHeader = {"dD", "mSol", "mSta", "mSyn"};
	private final String[] sugarConcHeader = {"cSolDM", "cStaDM", "cSolFM", "cStaFM"};
	private final String[] sugar2Header = {"mSuc", "mSor", "mGlu", "mFru", "mSta", "mSyn"};
	private final String[] citrateHeader = {"cit"};
	private final String[] citrateConcHeader = {"cCitW", "cCit", "cCitS"};
	private final String[] malateHeader = {"malate", "deltaPsi", "pH", "mu"};
	private final String[] growthQHeader = {"waterBalance", "water", "freshMass"};
	/** Full Headers for results files. */
	private final Vector<String> names = new Vector<String>();
	/** Age of the fruit.
	 * First element holds the days, second the minutes or hours. */
	protected Vector<int[]> age = new Vector<int[]>();
    /** Diagnostic results of the model.
     * Contains a vector of diagnostic for each variables (each
     * caracteristics). */
	private final Vector<double[]> data = new Vector<double []>();
	/** Length of data. */
    private int length;
    /** Multiplication factor for converting age to minutes. */
    private int age2Minute = 1;
    /** Reading index for data vector of double. */
    private int col;
    /** Index of the current line for data vector of double. */
    private int line;
    /** Array of double for the current line. */
    private double[] current;
    /** Counter of non finite value. */
    private int nbNotFinite;
    /** Counter of error in results. */
    private int nbError;

	public Vector<String> getNames() {
		return names;
	}
	public Vector<double[]> getData() {
		return data;
	}
	/**
	 * Get diagnostic for a specific variable.
	 *
	 * @param col index of the variable column
	 * @return Vector of diagnostics for the variables
	 */
	public double[] getData(int col) {
		return data.get(col);
	}
	
	public int getLength() {
		return length;
	}
	public int getCol() {
		return col;
	}
	public int getLine() {
		return line;
	}
	/**
	 * Fills and returns the same shared buffer on every call, so callers must copy it to keep a
	 * line. Age columns are not included. The buffer only exists after init.
	 */
	public double[] getcurrentLine() {
		int i = 0;
		for (double[] value: data) {
			current[i] = value[line];
			i++;
		}
		return current;
	}
	public int getNbNotFinite() {
		return nbNotFinite;
	}
	public void incNbNotFinite() {
		nbNotFinite++;
	}
	public int getNbError() {
		return nbError;
	}
	public void incNbError() {
		nbError++;
	}
	/**
	 * Move forward from the current line until the line whose age
	 * equals the parameter age, and return its index.
	 * 
	 * @param age	age in minute
	 * @return position of age in the data, or -1 if this age
	 * does not exists
	 */
	public int getIndex(int age) {
		while (line < length) {
			// Rebuilds the minute age from the two age columns, reversing setData. With minutes,
			// day 1 and minute 1 give 1441. With hours, day 0 and hour 2 give 120.
			int currentAge = this.age.get(0)[line] * 1440 + this.age.get(1)[line] * age2Minute;
			if (currentAge == age) {
				break;
			}
			// The search only goes forward and moves line on, resetting col. On a miss, line is
			// left at length.
			addLine();
		}
		if(line == length) {
			return -1;
		} else {
			return line;
		}
	}

	/**
	 * Init Result data for a new run according to the age2Minute multiplier 
	 * parameter and active parameter.
	 * Update the header and re-initialize all data.
	 * 
	 * @param length		length for data series
	 * @param age2Minute	age2Minute multiplier parameter
	 * @param active		the activate variable
	 */ 
	public void init(int length, int age2Minute, int active) {
		// length and age2Minute must be set before initOutputs, which sizes the age arrays and
		// picks the age header from them. Outputs are added in the fixed order growth, sugar,
		// sugar2, citrate, malate, growthQ. This must match the order in which the models' values
		// are concatenated.
		this.length = length;
		this.age2Minute = age2Minute;
		// Init age and data vector
		age.clear();
		data.clear();
		// Init header
		names.clear();
		initOutputs();
		// Add output according to active models
		if ((active & Active.GROWTH) != 0) {
			addOutputs(growthHeader);
		}
		if ((active & Active.SUGAR) != 0) {
			addOutputs(sugarHeader);
			if ((active & Active.GROWTH) == 0) {
				// Concentration outputs are added only when growth is not active.
				addOutputs(sugarConcHeader);
			}
		}
		if ((active & Active.SUGAR2) != 0) {
			addOutputs(sugar2Header);
		}
		if ((active & Active.CITRATE) != 0) {
			addOutputs(citrateHeader);
			if ((active & Active.GROWTH) == 0) {
				addOutputs(citrateConcHeader);
			}
		}
		if ((active & Active.MALATE) != 0) {
			addOutputs(malateHeader);
		}
		if ((active & Active.GROWTHQ) != 0) {
			addOutputs(growthQHeader);
		}
		// Line buffer sized once all outputs are known
		current = new double[data.size()];
		// Reset counter
		this.line = 0;
		// Resetting line and col here lets the same Result be reused for another run.
		this.col = 0;
		nbNotFinite = 0;
		nbError = 0;
		// Declare myself to Util
		Util.setResult(this);
	}
	
	/**
	 * Add "age_d" and "age_m" or "age_h" as header for results' outputs.
	 */
	private void initOutputs() {
		// Init header and age buffers
		names.add("age_d");
		// Only 1 and 60 add a second age name.
		if (age2Minute == 1) {
			names.add("age_m");
		}
		if (age2Minute == 60) {
			names.add("age_h");
		}
		age.add(new int[length]);//Days
		age.add(new int[length]);//minute or hour
	}
	
	/**
	 * Add a collection of string values as headers 
	 * for the results' outputs.
	 * @param names header string values.
	 */
	private void addOutputs(String[] names) {
		// Each name gets its own data column of the current length. Data column j therefore pairs
		// with names j + 2, after the two age names.
		for(String name : names) {
			this.names.add(name);
			data.add(new double[length]);
		}
	}
	
	/**
	 * Incrementing line index for data vector.
	 */
	public void addLine() {
		line++;
		col = 0;
	}
	
	/**
	 * Reseting line and col indexes.
	 */
	public void resetLineAndCol() {
		line = 0;
	    col = 0;
	}
	/**
	 * Reseting col index.
	 */
	public void resetCol() {
		col = 0;
	}
	
	/**
	 * Add a double value on the current column for the current
	 * line.
	 * @param value single results.
	 */
	public void setData(double value) {
		// Writes at (col, line) and advances col. addLine or resetCol starts the next line at
		// column 0.
		data.get(col)[line] = value;
		col++;
	}
	
	/**
	 * Set the age and a set of double value from the current column
	 * for the current line.
	 * @param age age in minute.
	 * @param values array of results.
	 */
	public void setData(int age, double[] values) {
		// set per day
		this.age.get(0)[line] = (age - 1) / 1440;
		// set per minute
		if (age2Minute == 1) {
			// Minutes run 1..1440 within a day. For example, age 1440 gives day 0 and minute 1440,
			// while age 1441 gives day 1 and minute 1.
			this.age.get(1)[line] = ((age - 1) % 1440) + 1;
		}
		// set per hour
		if (age2Minute == 60) {
			// The age is truncated to whole hours, which then run 1..24. For example, age 120
			// gives hour 2 of day 0.
			age = age / 60;
			this.age.get(1)[line] = ((age - 1) % 24) + 1;
		}
		for (int i = 0; i < values.length; i++) {
			this.data.get(col)[line] = values[i];
			// Values are written from the current col onward, and col is left after the last one.
			col++;
		}
	}
	
	/**
	 * Writes all results inside a CSV file (delimited by ';').
	 * 
	 * @param file	file to write
	 * @throws IOException if downstream, something went wrong
     *         with the file 
	 */
	public void toFile(File file) throws IOException {
		// Check if exists
        File parent = file.getAbsoluteFile().getParentFile();
        // Only the parent directory must exist; the file itself is created or overwritten.
        if (!parent.exists()) {
            throw new IOException(
            		parent + " : No such file or directory");
        }
        // Create object for CSV file
        CSVWriter writer = null;
		try {
			// Uses ';' as separator, '\0' for quote and escape (none), and '\n' as line end.
			// Fields are written unquoted and unescaped.
			writer = new CSVWriter(new FileWriter(file),
	        		';', '\0', '\0', "\n");
	        // Write header
	        writer.writeNext(names.toArray(new String[0]));
	        // Write data
	        for(int i = 0; i < length; i++) {
	        	String[] row = new String[names.size()];
	        	row[0] = Integer.toString(age.get(0)[i]);
	        	row[1] = Integer.toString(age.get(1)[i]);
	        	// The first two names are the age columns, so data column j goes to row position j
	        	// + 2.
	        	int nbCol = names.size() - 2;
		        for (int j = 0; j < nbCol; j++) {
		        	row[j + 2] = Util.double2Str(data.get(j)[i]);
		        }
		        writer.writeNext(row);
	        }
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing the CSVWriter also closes the underlying FileWriter, even when a write
			// fails.
			if (writer != null) {
		        writer.close();
		    }
		}
        // The counters are reported only after the file has been written without error.
        Util.infoAboutResult(nbNotFinite, nbError);
	}
	
	/**
	 * Send all results inside a data.frame called name of REngine
	 * 
	 * @param name	name of the object to export
	 * @param rEngine REngine environment to use
	 * @throws REXPMismatchException if result can not be converted to a
	 * readable data.frame
	 * @throws REngineException if the assignment in REngine fails
	 */
	public void toR(String name, REngine rEngine)
			throws REXPMismatchException, REngineException {
		// Create a data.frame with results
		REXP df = createDataFrame();
		// Assign data.frame to REngine with its name
		rEngine.assign(name, df);
        Util.infoAboutResult(nbNotFinite, nbError);
	}
	
	/**
	 * Create a data.frame with a REXP implementation.
	 * 
	 * @return the REXP data.frame ready to be imported.
	 */
	private REXP createDataFrame() throws REXPMismatchException {
		RList rList = new RList();
		rList.add(new REXPInteger(age.get(0)));//Day
		rList.add(new REXPInteger(age.get(1)));//Time
        int nbCol = names.size() - 2;
        for (int i = 0; i < nbCol; i++) {
            rList.add(new REXPDouble(data.get(i)));
        }
        // Names include the two age headers, which matches the two age columns added first.
        rList.names = names;
		return REXP.createDataFrame(rList);
	}
}
