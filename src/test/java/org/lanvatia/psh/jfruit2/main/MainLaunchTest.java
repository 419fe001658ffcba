/*
 * Runs the command line entry point MainLaunch.main in this JVM as the jar does, capturing what it
 * prints, and checks the console text, the log file and the CSV written for each shipped example.
 * launch swaps System.out, lets queued AWT events finish, then restores it; launchOnInput is also
 * the reference run for the JLaunch and R tests. changed writes altered parameter files for the
 * error cases. The log file is shared and grows across runs, so tests read only its last line or
 * the part appended since a saved size.
 */
package org.lanvatia.psh.jfruit2.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the command line start (MainLaunch) on the shipped examples.
 */
class MainLaunchTest {

    /**
     * Relative path, so the log is the one MainLaunch writes in the working directory.
     */
    private static final Path LOG = Path.of("jfruit2.log");

    @TempDir
    Path dir;

    /** Runs MainLaunch as the jar does and returns what it printed. */
    static String launch(String... args) throws Exception {
        // The real stream is kept so the finally block restores it even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            MainLaunch.main(args);
            // An empty task returns only after the events already queued have run, so output they
            // print is captured before System.out is restored.
            EventQueue.invokeAndWait(() -> { });
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Runs MainLaunch on days 100 to 103 of examples/input.csv with these parameters. */
    static String launchOnInput(String parameters, Path out) throws Exception {
        return launch("-b", "100", "-e", "103", "-i", "examples/input.csv", "-p", parameters, "-o", out.toString());
    }

    @Test
    void helpPrintsTheUsageAndABadOptionAFatalLine() throws Exception {
        assertTrue(launch("-h").startsWith("usage: jfruit2 -b <value> [-e <value>] [-h] -i <file> -o <file> -p <file>"));
        // Only -b is given, so the three other required options are reported together.
        assertEquals("FATAL : Missing required options: i, p, o", launch("-b", "100").trim());
    }

    @ParameterizedTest
    @CsvSource({
        "growth,                input,         pip,          v,         29",
        "sugar,                 input,         dD,           cStaFM,    10",
        "sugar2,                input,         mSuc,         mSyn,      8",
        "citrate,               input,         cit,          cCitS,     6",
        "malate,                input,         malate,       mu,        6",
        "malate_cmaes,          input,         malate,       mu,        6",
        "growth_sugar,          input,         pip,          mSyn,      33",
        "growth_sugar2,         input,         pip,          mSyn,      35",
        "growth_citrate,        input,         pip,          cit,       30",
        "growth_citrate_malate, input,         pip,          mu,        34",
        "growthq,               input_growthq, waterBalance, freshMass, 5",
        "growthq_sugar2,        input_growthq, waterBalance, freshMass, 5",
    })
    void exampleWritesOneFiniteRowPerInputStep(String example, String input, String first, String last, int columns)
            throws Exception {
        Path out = dir.resolve("out.csv");
        // Every example runs on days 100 to 103; only the input file and parameters change.
        String printed = launch("-b", "100", "-e", "103", "-i", "examples/" + input + ".csv",
                "-p", "examples/" + example + ".properties", "-o", out.toString());

        // A successful run prints nothing; its outcome goes to the log.
        assertEquals("", printed);
        List<String> log = Files.readAllLines(LOG);
        assertTrue(log.get(log.size() - 1).endsWith("Simulation ended successfuly : no error detected"));
        List<String> rows = Files.readAllLines(out);
        // Four days of 24 hourly rows plus the header: 1 + 96 = 97 lines.
        assertEquals(1 + 4 * 24, rows.size());
        String[] header = rows.get(0).split(";");
        assertEquals(List.of("age_d", "age_h", first), List.of(header).subList(0, 3));
        assertEquals(last, header[header.length - 1]);
        assertEquals(columns, header.length);
        // Hours run from 1 to 24, so the first row is day 100 hour 1 and the last day 103 hour 24.
        assertTrue(rows.get(1).startsWith("100;1;") && rows.get(96).startsWith("103;24;"));
        for (String row : rows.subList(1, rows.size())) {
            String[] values = row.split(";");
            assertEquals(columns, values.length);
            for (String value : values) {
                // The whole row is the failure message, to show which step went non-finite.
                assertTrue(Double.isFinite(Double.parseDouble(value)), row);
            }
        }
    }

    @Test
    void setAppendFalseStartsTheLogAnew() throws Exception {
        launchOnInput("examples/growth.properties", dir.resolve("out.csv"));
        assertTrue(Files.size(LOG) > 0);
        // With append off the log is emptied at once, before any new run.
        Log.getInstance().setAppend(false);
        assertEquals(0, Files.size(LOG));
    }

    /**
     * Writes the example's parameters with changes, each a line "key = value" replacing that key,
     * or a key to remove.
     */
    private Path changed(String example, String... changes) throws Exception {
        List<String> parameters = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("examples/" + example + ".properties"))) {
            String key = line.split("=")[0].trim();
            String replacement = line;
            for (String change : changes) {
                // An empty CsvSource cell arrives as null and changes nothing.
                if (change != null && key.equals(change.split("=")[0].trim())) {
                    replacement = change.contains("=") ? change : null;
                }
            }
            if (replacement != null) {
                parameters.add(replacement);
            }
        }
        return Files.write(dir.resolve("p.properties"), parameters);
    }

    @Test
    void modelErrorsAreCountedOrStopTheRun() throws Exception {
        // the fruit starts above the 1500 g of water that Growth allows
        Path out = dir.resolve("out.csv");
        // Without exitOnError the run goes on, counting one error per hourly step (96) and still
        // writing all 97 lines.
        launchOnInput(changed("growth", "Growth.w0 = 1600").toString(), out);
        List<String> log = Files.readAllLines(LOG);
        assertTrue(log.get(log.size() - 1).endsWith("Simulation ended : 0 infinite or NaN value(s) and 96 other error(s) detected"));
        assertEquals(97, Files.readAllLines(out).size());

        // Deleting the first output lets the last assertion show that the stopped run wrote no
        // file.
        Files.delete(out);
        launchOnInput(changed("growth", "Growth.w0 = 1600", "jfruit2.exitOnError = true").toString(), out);
        log = Files.readAllLines(LOG);
        // exitOnError stops at the first step, day 100 01:00, and no output file is written.
        assertTrue(log.get(log.size() - 1).endsWith("100 01:00 : Simulation ended prematurely due to fatal error"));
        assertFalse(Files.exists(out));
    }

    /**
     * A run refused for its parameters, its input or its options says why on the console
     * and, for a parameter, names it in the log.
     *
     * @param change a change to the example's parameters, see {@link #changed}
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "growth                | Growth.w0               | input         | 100 | 103 | Configuration content is not valid | Missing parameter : Growth.w0",
        "growth                | Growth.phi = 0.9        | input         | 100 | 103 | Configuration content is not valid | Value out of range : 0.0 <= Growth.phi <= 0.5 (value=0.9)",
        "growth_citrate_malate | jfruit2.citrate = false | input         | 100 | 103 | Configuration content is not valid | Model not defined properly",
        "growth                |                         | input_growthq | 100 | 103 | Input error : field cpm not found |",
        "growth                |                         | input         | 100 | 104 | Input error : invalid length (expected to be = 120, value=96) |",
        "growth                |                         | input         | 366 | 366 | CMDOPT : Value out of range : 0 <= begin <= 365 (value=366) |",
        "growth                |                         | input         | 100 | 99  | CMDOPT : Value out of range : 100 <= end <= 365 (value=99) |",
    })
    void refusedRunSaysWhy(String example, String change, String input, String begin, String end, String fatal, String logged)
            throws Exception {
        // The log size before the run; the substring from it keeps only what this run appended.
        long logged0 = Files.size(LOG);

        String printed = launch("-b", begin, "-e", end, "-i", "examples/" + input + ".csv",
                "-p", changed(example, change).toString(), "-o", dir.resolve("out.csv").toString());

        assertEquals("FATAL : " + fatal, printed.trim());
        // Input and option errors leave the last column empty, so only parameter errors are looked
        // for in the log.
        if (logged != null) {
            String log = Files.readString(LOG).substring((int) logged0);
            assertTrue(log.contains("ERROR : 0 00:00 : " + logged), log);
        }
    }
}
