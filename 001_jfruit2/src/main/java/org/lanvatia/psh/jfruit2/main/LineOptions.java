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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use org.apache.commons.cli to get command line options
 */
public final class LineOptions {

    protected static final Logger summary = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2.summary");
    protected final String prefix = "CMDOPT : " + getClass().getSimpleName() + ".";

    private boolean help; // = false
    private int begin;
    private int end;
    private File fInput;
    private File fParam;
    private File fOutput;

    private Options allOptions = new Options();
    private Options specialOptions = new Options();

    /**
     * @return the help
     */
    public boolean getHelp() {
        return help;
    }

    /**
     * @return the begin
     */
    public int getBegin() {
        return begin;
    }

    /**
     * @return the end
     */
    public int getEnd() {
        return end;
    }

    /**
     * @param end the end
     */
    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * @return the fInput
     */
    public File getFInput() {
        return fInput;
    }

    /**
     * @return the fParam
     */
    public File getFParam() {
        return fParam;
    }

    /**
     * @return the fOutput
     */
    public File getFOutput() {
        return fOutput;
    }

    public LineOptions() {
        buildOptions();
    }

    public void parse(String args[]) throws ParseException, URISyntaxException {

        final CommandLineParser parser = new DefaultParser();
        final CommandLine specialCmd = parser.parse(specialOptions, args, true);

        // Help ?
        help = specialCmd.hasOption('h');
        if (help) {
            final HelpFormatter formatter = new HelpFormatter();
            formatter.setWidth(256);
            formatter.printHelp("jfruit2", allOptions, true);
        } else {
            final CommandLine allCmd = parser.parse(allOptions, args, false);

            begin = ((Number) allCmd.getParsedOptionValue("b")).intValue();
            if (begin < 0 || begin > 365) {
                throw new ParseException("CMDOPT : Value out of range : 0 <= begin <= 365 (value=" + begin + ")");
            }

            fInput = (File) allCmd.getOptionObject('i');
            if (!fInput.exists()) {
                throw new ParseException("CMDOPT : File " + fInput.getPath() + " not found");
            }

            fParam = (File) allCmd.getOptionObject('p');
            if (!fParam.exists()) {
                throw new ParseException("CMDOPT : File " + fParam.getPath() + " not found");
            }

            fOutput = (File) allCmd.getOptionObject('o');

            end = 0;
            if (allCmd.hasOption('e')) {
                end = ((Number) allCmd.getParsedOptionValue("e")).intValue();
                if (end < begin || end > 365) {
                    throw new ParseException("CMDOPT : Value out of range : " + begin + " <= end <= 365 (value=" + end + ")");
                }
            }

        }
    }

    private void buildOptions() {

        Option opt;

        /* required options */
        opt = new Option("b", "begin", true, "Beginning date [dab]");
        opt.setArgName("value");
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

        /* optional options */
        opt = new Option("e", "end", true, "End date [dab]");
        opt.setArgName("value");
        opt.setType(Number.class);
        allOptions.addOption(opt);

        opt = new Option("h", "help", false, "Display help and exit");
        allOptions.addOption(opt);
        // help is the only special option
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
