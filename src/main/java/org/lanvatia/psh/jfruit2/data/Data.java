/*
 * Holds a time series of weather or management rows keyed by age in minutes, stored by column:
 * ageM and ageLog give each row's age, and data holds one double[] per data column. Rows come from
 * a semicolon-separated file (fromFile), an R list (fromR) or one row at a time (fromArray).
 * Callers then step through them with resetLine and nextLine, reading the current row or
 * interpolating between the previous and current rows. setHeader must be called before loading:
 * header[0] names the day column, header[1] the hour or minute column, and the rest name the data
 * columns.
 */
package org.lanvatia.psh.jfruit2.data;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.MDC;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.RList;

/**
 * Data structure, for weather and management parameters 
 * -parse data from files (run mode)
 * -parse data from R java (spot)
 * -get data by age value
 *
 */
public abstract class Data {
	
	protected int active = 0;
			
	private String[] header;
			
	/**
	 * Absolute age of each row in minutes, either day*1440 + hour*60 or day*1440 + minute.
	 */
	protected int[] ageM = null;

	protected String[] ageLog = null;

	/**
	 * Element i is the column named header[i+2], so getData's col index is the header index minus
	 * 2.
	 */
	protected final Vector<double[]> data = new Vector<double[]>();

	/**
	 * Data number of values
	 */
	protected int length;

	/**
	 * Lowercased source column name to its position; putIfAbsent keeps the first position when a
	 * name repeats.
	 */
	private HashMap<String, Integer> colNames = new HashMap<String, Integer>();

	/**
	 * Data loaded and usable
	 */
	private boolean valid;

	/**
	 * Index referring to the actual data line
	 */
	private int line;

	/**
	 * Index referring to the previous data line
	 */
	private int prevLine;

	/**
	 * Delta time (in min) between 2 data lines
	 */
	private int delta;

	/**
	 * Conversion factor from hours to minutes and extracted from file
	 */
	private int age2Minute = 1;
	
	public void setHeader(String[] header) {
		this.header=header;
	}

	public int getAgeM() {
		return ageM[line]; 
	}
		
	public String getAgeLog() {
		return ageLog[line]; 
	}
	
	public double getData(int col) {
		return data.get(col)[line];
	}

	public double getData(int col, double t) {
		if (t < (ageM[line] - delta) - Constants.Math.EPSILON | t > ageM[line] + Constants.Math.EPSILON) throw new IndexOutOfBoundsException("Value out of range : " + (ageM[line] - delta) + " <= t <= " + ageM[line] + " (value= " + t + ")");
		double fraction = (ageM[line] - t) / delta;
		double d1 = data.get(col)[prevLine];
		double d2 = data.get(col)[line];
		return d2 - (d2 - d1) * fraction;
	}

	public int getLength() {
		return length;
	}
		
	public boolean isValid() {
		return valid; 
	}

	public int getDelta() {
		return delta;
	}

	public void setDelta(int delta) {
		this.delta=delta;
	}

	public int getAge2Minute() {
		return age2Minute;
	}
		
	public Data() {
		valid=false;
	}
			
	/**
	 * Set a new line of data in memory
	 * @param age
	 * @param values
	 */
	public void fromArray(int age, double[] values) {
		// Keeps a two-row buffer: row 1 moves to row 0 and the new values go into row 1. The
		// arrays must already hold two rows, through init(2) and alloc. Ages 60 then 120 give
		// delta=60.
		line=1;
		prevLine=0;
		ageM[prevLine] = ageM[line];
		ageLog[prevLine] = ageLog[line];
		for(int i=0;i<values.length;i++)
			data.get(i)[prevLine] = data.get(i)[line];
		
		ageM[line] = age;
		ageLog[line] = formatAge(line);
		for(int i=0;i<values.length;i++)
			data.get(i)[line] = values[i];
		
		delta=ageM[line]-ageM[prevLine];
		valid=true;
	}
	
	
	/**
	 * Read csv data from a file
	 * 
	 * @param file
	 * @param begin
	 * @param end
	 * @return end day
	 * @throws Exception 
	 */
	public int fromFile(File file, int begin, int end) throws Exception {
		// Makes two passes over the rows: the first checks them and counts those in range, the
		// second fills arrays sized to that count.
		FileReader freader=null;
		CSVReader reader=null;
		CSVParser parser=null;
		try {
			freader = new FileReader(file);
			parser = new CSVParserBuilder().withSeparator(';').build();
			reader = new CSVReaderBuilder(freader).withCSVParser(parser).build();
			List<String[]> lines = reader.readAll();
			if(lines.size()==0) throw new IllegalArgumentException("Input file error : file "+file.getName()+" is empty");

			String[] firstLine=lines.get(0);
			int nbToken=firstLine.length;
			// The first age_h or age_m column found sets the time unit and replaces header[1].
			for (String name : firstLine) {
				if (name.equalsIgnoreCase("age_h")) {
					age2Minute=60;
					header[1]=name.toLowerCase();
					break;
				} else if (name.equalsIgnoreCase("age_m")) {
					age2Minute=1;
					header[1]=name.toLowerCase();
					break;
				}
			}
			updateColNames(firstLine);
			int[] index = calculateIndex();

			lines.remove(0);
			// Starts at 1 for the header row and is incremented before use, so messages give
			// 1-based file line numbers.
			int l=1;
			int day=0;
			int horm=0;
			int curAge=0;
			int prevAge=Integer.MIN_VALUE;
			delta=0;
			for (String[] token: lines) {
				l++;
				if (token.length != nbToken) {
					throw new IllegalArgumentException("Input file error : invalid number of token at line n\u00b0 "+l);
				}

				day = Integer.valueOf(token[index[0]]);
				if (day < 0 || day > 366) 
					throw new IllegalArgumentException("Input file error : Value out of range 0 <= age_d <= 366 (value="+day+") at line n\u00b0 "+l);
				horm = Integer.valueOf(token[index[1]]);
				if (age2Minute==60 && (horm < 1 || horm > 24)) 
					throw new IllegalArgumentException("Input File error : value out of range 1 <= age_h <= 24 (value="+horm+") at line n\u00b0 "+l);
				if (age2Minute==1 && (horm < 1 || horm > 24*60)) 
					throw new IllegalArgumentException("Input File error : value out of range 1 <= age_m <= 24*60 (value="+horm+") at line n\u00b0 "+l);
				
				// Example: day 3, hour 5 in hours mode gives 3*1440 + 5*60 = 4620.
				curAge = day*24*60 + horm*age2Minute;
				// Ages must not decrease across all rows, including rows later skipped by begin or
				// end, because this check runs before the filter.
				if (curAge < prevAge) 
					throw new IllegalArgumentException("Input File error : invalid age value (age expected to be >= "+prevAge+" min, value="+curAge+" min) at line n\u00b0 "+l);
				prevAge=curAge;
				
				if (day<begin) continue;
				if (end!=0 && day > end) break; //nothing more to do here
				// delta is the hour/minute value of the first kept row, in minutes, so hourly data
				// starting at hour 1 gives 60.
				if (delta==0) delta=horm*age2Minute;
				length++;
			}

			if(length==0) throw new IllegalArgumentException("Input file error : no data found for begin and end values");

			// An end of 0 means no upper bound; because nothing breaks the loop, day then holds
			// the last row's day, which is returned.
			if (end==0) end=day;
			init(length);
			alloc();

			// Applies the same begin/end filter as the first pass so that row indexes match the
			// allocated length.
			int line=0;
			for (String[] token: lines) {
				day = Integer.valueOf(token[index[0]]);
				if (day < begin) continue;
				if (end!=0 & day > end) break; //nothing more to do here
				horm = Integer.valueOf(token[index[1]]);
				ageM[line] = day*24*60 + horm*age2Minute;
				ageLog[line] = formatAge(line);
				// A non-numeric cell makes Double.parseDouble throw NumberFormatException.
				for(int i=2;i<header.length;i++) data.get(i-2)[line] = Double.parseDouble(token[index[i]]);
				line++;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) reader.close();
		}

		// Subclass conversion runs before the line reset and verification; valid is set only if
		// all of them return normally.
		convertData();
		resetLine();
		verifData(begin,end);
		valid=true;

		return end;
	}

	/**
	 * Initialize from R dataframe
	 * @param list
	 * @param begin
	 * @param end
	 * @throws Exception
	 */
	public void fromR(RList list, int begin, int end) throws Exception {
		try {
			REXP rexp;

			// Unlike fromFile, every name is scanned, so the last age_h or age_m column sets the
			// unit.
			int nbToken=list.names.size();
			String[] firstLine=new String[nbToken];
			for(int i=0;i<nbToken;i++) {
				firstLine[i]=(String)list.names.get(i);
				if (firstLine[i].equalsIgnoreCase("age_h"))	{
					age2Minute=60;
					header[1]=firstLine[i].toLowerCase();
				}
				if (firstLine[i].equalsIgnoreCase("age_m")) {
					age2Minute=1;
					header[1]=firstLine[i].toLowerCase();
				}
			}
			updateColNames(firstLine);
			int[] index = calculateIndex();

			rexp=list.at(index[0]);
			length=rexp.length();

			if(length==0) throw new IllegalArgumentException("Input dataframe error : no data found");

			// Every header column must have the same length; the two age columns must be integer
			// and the rest numeric.
			for(int i=0;i<header.length;i++) {
				rexp=list.at(index[i]);
				if(rexp.length()!=length) throw new IllegalArgumentException("Input dataframe error : invalid number of data for column '"+header[i]+"' (expected="+length+", value="+rexp.length()+")");
				if (i<2 && !rexp.isInteger()) throw new IllegalArgumentException("Input dataframe error : column "+header[i]+" : incorrect data type (expected : integer)");
				if (i>=2 && !rexp.isNumeric()) throw new IllegalArgumentException("Input dataframe error : column "+header[i]+" : incorrect data type (expected : double)");
			}
			// alloc is not needed here because each data column is appended whole from asDoubles
			// after init has cleared data.
			init(length);
			int[] day=list.at(index[0]).asIntegers();
			int[] horm=list.at(index[1]).asIntegers();

			delta=horm[0]*age2Minute;

			for (int l=0;l<length;l++) {
				// Rows outside begin..end throw here instead of being skipped, and end is compared
				// as given, with no special case for 0.
				if (day[l] < begin | day[l] > end) 
					throw new IllegalArgumentException("Input dataframe error : Value out of range : begin <= age_d <= end (value="+day[l]+") at line n\u00b0 "+(l+1));
				if (age2Minute==60 && (horm[l] < 1 | horm[l] > 24)) 
					throw new IllegalArgumentException("Input dataframe error : value out of range 1 <= age_h <= 24 (value="+horm[l]+") at line n\u00b0 "+(l+1));
				if (age2Minute==1 && (horm[l] < 1 | horm[l] > 24*60)) 
					throw new IllegalArgumentException("Input dataframe error : value out of range 1 <= age_m <= 24*60 (value="+horm[l]+") at line n\u00b0 "+(l+1));
				ageM[l] = day[l]*24*60 + horm[l]*age2Minute;
				ageLog[l] = formatAge(l);
				if(l>0) {
					if(ageM[l]<ageM[l-1]) throw new IllegalArgumentException("Input dataframe error : invalid age value (age expected to be >= "+ageLog[l-1]+", value = "+ageLog[l]+") at line n\u00b0 "+(l+1));
				}
			}

			for(int i=2;i<header.length;i++) {
				data.add(list.at(index[i]).asDoubles());
			}

		} catch (Exception e) {
			throw e;
		}

		convertData();
		resetLine();
		verifData(begin,end);
		valid=true;

	}

	public void resetLine() {
		line=0;
		prevLine=0;
	}
			
	/**
	 * Has no bound check: reading past the last row throws ArrayIndexOutOfBoundsException.
	 */
	public void nextLine() {
		line++;
		prevLine=line-1;
	}

	private void updateColNames(String[] s) {
		int i=0;
		colNames.clear();
		for (String token: s) {
			colNames.putIfAbsent(token.toLowerCase(), i);
			i++;
		}
	}
	
	/**
	 * Discards any earlier rows and data columns and marks the object invalid until loading
	 * completes.
	 */
	public void init(int length) {
		MDC.put("timeJf2", " : 0 00:00");
		this.length=length;
		ageM=new int[length];
		ageLog=new String[length];
		data.clear();
		resetLine();
		valid=false;
	}
	
	public void alloc() {
		for(int i=2;i<header.length;i++) {
			data.add(new double[length]);
		}
	}
	
	/**
	 * Header names must be lowercase to match colNames keys; a missing column throws
	 * NoSuchFieldError.
	 */
	private int[] calculateIndex() {
		int[] index = new int[header.length];
		for(int i=0;i<header.length;i++) {
			Integer g = colNames.get(header[i]); 
			if (g==null) throw new NoSuchFieldError("Input error : field "+header[i] + " not found");
			index[i]=g;
		}
		return index;
	}
	
	private String formatAge(int l) {
		// Subtracting 1 keeps an age at exact midnight in its own day: 4320 (day 2, hour 24) gives
		// day 2 and, through the check below, is shown as "2 24:00", while 4620 gives "3 05:00".
		int day = (ageM[l]-1) / (24*60);
		int hour =(ageM[l] % (24*60)) / 60;
		int min = ageM[l] % 60;
		if(hour==0 && min==0) hour=24;
		return day + (hour<10?" 0":" ") + hour + (min<10?":0":":") + min;
	}

	/**
	 * Called after all rows are filled, and before the line is reset.
	 */
	protected abstract void convertData();
	
	/**
	 * Receives the requested begin and end days after conversion; fromFile passes end already
	 * replaced when it was 0.
	 */
	protected abstract void verifData(int begin, int end);
}
