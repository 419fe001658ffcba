package org.lanvatia.psh.jfruit2.main;

import java.io.File;
import java.net.URISyntaxException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This class holds the command line options needed to launch
 * jfruit2.
 *
 */
public final class LineOptions {
	
    /** Logger for summerize information */
    protected static final Logger summary =
    		Logger.getLogger("org.lanvatia.psh.jfruit2.summary");
    /** Constant to printing options */
	protected final String prefix =
			"CMDOPT : " + this.getClass().getSimpleName() + ".";
	/** Help */
	private boolean help;
	/** Beginning date (in days). */
    private int begin;
	/** End date (in days). */
	private int end;
    /** Input file from user. */
	private File fInput;
    /** Parameters file from user. */
	private File fParam;
    /** Otput file to create for jfruit2. */
    private File fOutput;
    /** All possible options for jfruit2*/
    private Options allOptions = new Options();
    /** Special options for -h or --help to jfruit2*/
    private Options specialOptions = new Options();
    
	public boolean getHelp() {
		return help;
	}
	public int getBegin() {
		return begin;
	}
	public int getEnd() {
		return end;
	}
	/**
	 * Bypasses the begin..365 check applied in parse.
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	public File getFInput() {
		return fInput;
	}
	public File getFParam() {
		return fParam;
	}
	public File getFOutput() {
		return fOutput;
	}
	
	public LineOptions() {
		buildOptions();
	}

	public void parse(String[] args) throws ParseException, URISyntaxException {
        CommandLineParser parser = new DefaultParser();
        // Display help if needed and stop
        CommandLine specialCmd = parser.parse(specialOptions, args, true);
        // This first pass knows only -h, and it stops at the first unknown token instead of
        // failing, so required options are not enforced here. This means -h is only seen when it
        // comes before the other options.
        help = specialCmd.hasOption('h');
        if(help) {
        	HelpFormatter formatter = new HelpFormatter();
		    formatter.setWidth(256);
        	// Lists every option, and parse returns early, leaving begin, end and the files unset.
        	formatter.printHelp("jfruit2", allOptions, true);
        	return;
        }
        // Parse normaly
        CommandLine allCmd = parser.parse(allOptions, args, false);
        // begin
		begin = ((Number) allCmd.getParsedOptionValue("b")).intValue();
		// The Number value is truncated by intValue, so -b 12.7 gives 12, and the range is checked
		// after that.
		if(begin < 0 || begin > 365) {
			throw new ParseException(
					"CMDOPT : Value out of range : 0 <= begin <= 365 (value=" + begin + ")");
		}

		// input file
		fInput = (File) allCmd.getOptionObject('i');
		// -i is required, so the parser already rejected its absence. Only existence is tested
		// here, while the output file is not tested at all.
		if(!fInput.exists()) {
			throw new ParseException("CMDOPT : File " + fInput.getPath() + " not found");
		}
		// parameter file
        fParam = (File) allCmd.getOptionObject('p');
        if(!fParam.exists()) {
        	throw new ParseException("CMDOPT : File " + fParam.getPath() + " not found");
        }
		// output file
		fOutput = (File) allCmd.getOptionObject('o');
		
		// end
		end = 0;
		// Without -e, end stays 0 even when begin is larger. With -e, end == begin is accepted.
		if(allCmd.hasOption('e')) {
			end = ((Number) allCmd.getParsedOptionValue("e")).intValue();
			if(end < begin || end > 365) {
				throw new ParseException(
						"CMDOPT : Value out of range : " + 
						begin + " <= end <= 365 (value=" + end + ")");
			}
		}
    }
    
    /**
     * This method just creates the command line option list
     * to draw it up as an help.
     */
    private void buildOptions() {
    	// Options
    	Option opt = new Option("b", "begin", true, "Beginning date [dab]");
		opt.setArgName("value");
		// With the Number type, the parser yields a Long or a Double rather than the raw string.
		opt.setType(Number.class);
		opt.setRequired(true);
		allOptions.addOption(opt);
		
		opt = new Option("i", "in", true, "Input file");
		opt.setArgName("file");
		opt.setType(File.class);
		opt.setRequired(true);
		allOptions.addOption(opt);
		
		opt = new Option("p", "param", true, "Parameters file");
		opt.setArgName("file");
		opt.setType(File.class);
		opt.setRequired(true);
		allOptions.addOption(opt);
		
		opt = new Option("o", "out", true, "Output file");
		opt.setArgName("file");
		opt.setType(File.class);
		opt.setRequired(true);
		allOptions.addOption(opt);

		opt = new Option("e", "end", true, "End date [dab]");
		opt.setArgName("value");
		opt.setType(Number.class);
		allOptions.addOption(opt);
    	
		opt = new Option("h", "help", false, "Display help and exit");
		allOptions.addOption(opt);
		// The same Option is shared by both sets, so -h is also legal in the full parse.
		specialOptions.addOption(opt);
    }
    
    public void print() {
    	summary.info(prefix + "begin=" + begin);
    	summary.info(prefix + "end=" + end);
    	summary.info(prefix + "fInput='" + fInput + "'");
    	summary.info(prefix + "fParam='" + fParam + "'");
    	summary.info(prefix + "fOuput='" + fOutput + "'");
    }
}
