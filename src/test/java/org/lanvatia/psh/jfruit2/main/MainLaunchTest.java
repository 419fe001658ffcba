package org.lanvatia.psh.jfruit2.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line start (MainLaunch) on the shipped examples.
 */
class MainLaunchTest {

    @TempDir
    Path dir;

    /** Runs MainLaunch as the jar does and returns what it printed. */
    static String launch(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            MainLaunch.main(args);
            EventQueue.invokeAndWait(() -> { });
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    static String lastLogLine() throws Exception {
        List<String> lines = Files.readAllLines(Path.of("jfruit2.log"));
        return lines.get(lines.size() - 1);
    }

    @Test
    void growthExampleWritesOneFiniteRowPerInputStep() throws Exception {
        Path out = dir.resolve("out.csv");
        String printed = launch("-b", "100", "-e", "103", "-i", "examples/input.csv",
                "-p", "examples/growth.properties", "-o", out.toString());

        assertEquals("", printed);
        assertTrue(lastLogLine().endsWith("Simulation ended successfuly : no error detected"));
        List<String> rows = Files.readAllLines(out);
        assertEquals(1 + 4 * 24, rows.size());
        String[] header = rows.get(0).split(";");
        assertEquals(List.of("age_d", "age_h", "pip"), List.of(header).subList(0, 3));
        assertEquals("v", header[header.length - 1]);
        assertEquals("100;1;", rows.get(1).substring(0, 6));
        for (String row : rows.subList(1, rows.size())) {
            String[] values = row.split(";");
            assertEquals(header.length, values.length);
            for (String value : values) {
                assertTrue(Double.isFinite(Double.parseDouble(value)), row);
            }
        }
    }
}
