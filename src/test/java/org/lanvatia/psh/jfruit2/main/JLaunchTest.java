/*
 * Checks that JLaunch, driven from Java, gives the same results as the command line. Parameters
 * come from a properties file or from an XML file built out of it, and the input is days 100 to
 * 103 of the example CSV. Runs are checked whole, repeated and hour by hour. readExample is the
 * shared setup, and MainLaunchTest.launchOnInput writes the reference CSV. JLaunch must read both
 * parameters and input before run, which the last test checks.
 */
package org.lanvatia.psh.jfruit2.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;

/**
 * JLaunch, the start for Java callers.
 */
class JLaunchTest {

    /**
     * JUnit gives each test a fresh temporary folder, so output files of different tests never
     * collide.
     */
    @TempDir
    Path dir;

    /**
     * Reads parameters before input, the order runBeforeReadingRefuses shows run expects.
     */
    private JLaunch readExample(String example) {
        JLaunch launch = new JLaunch();
        launch.readProperties("examples/" + example + ".properties");
        launch.readInput(100, 103, "examples/input.csv");
        return launch;
    }

    @Test
    void runWritesTheSameCsvAsTheCommandLine() throws Exception {
        Path cli = dir.resolve("cli.csv");
        MainLaunchTest.launchOnInput("examples/growth.properties", cli);
        Path out = dir.resolve("jlaunch.csv");

        JLaunch launch = readExample("growth");
        launch.run(out.toString());

        List<String> rows = Files.readAllLines(out);
        assertEquals(Files.readAllLines(cli), rows);
        // Result series are indexed without the two age columns that open the header, hence w - 2;
        // row 96, the last of 96 hourly rows after the header, matches index 95.
        int w = List.of(rows.get(0).split(";")).indexOf("w");
        assertEquals(rows.get(96).split(";")[w], Util.double2Str(launch.getResult().getData(w - 2)[95]));
    }

    @Test
    void parametersFromAnXmlFileRunAsFromTheProperties() throws Exception {
        // the growth example as <config><jfruit2><growth>true</growth>...</jfruit2><Growth>...</Growth></config>
        StringBuilder xml = new StringBuilder("<config>");
        String section = null;
        for (String line : Files.readAllLines(Path.of("examples/growth.properties"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                // The limit of 3 keeps dots or equals signs in the value: "jfruit2.growth = true"
                // gives "jfruit2", "growth " and " true".
                String[] entry = line.split("[.=]", 3);
                String key = entry[1].trim();
                // Keys sharing a prefix must be consecutive in the file, or their section element
                // is opened again.
                if (!entry[0].equals(section)) {
                    xml.append(section == null ? "" : "</" + section + ">").append("<").append(entry[0]).append(">");
                    section = entry[0];
                }
                xml.append("<" + key + ">" + entry[2].trim() + "</" + key + ">");
            }
        }
        xml.append("</" + section + "></config>");
        ParametersFactory parameters = new ParametersFactory();
        parameters.load(null, Files.writeString(dir.resolve("growth.xml"), xml).toFile());
        parameters.writeAndCheck();
        JLaunch launch = new JLaunch(parameters);
        launch.readInput(100, 103, "examples/input.csv");
        launch.run(dir.resolve("xml.csv").toString());

        readExample("growth").run(dir.resolve("properties.csv").toString());
        assertEquals(Files.readAllLines(dir.resolve("properties.csv")), Files.readAllLines(dir.resolve("xml.csv")));
    }

    @Test
    void secondRunOnTheSameInputGivesTheSameResult() throws Exception {
        // Sugar.init reads the input at its current line
        JLaunch launch = readExample("sugar");
        // With a null output path the results are read only through getResult.
        launch.run(null);
        // The copy keeps the first run's values even if the second run reuses the same array.
        double[] solubles = launch.getResult().getData(1).clone();
        launch.run(null);
        assertArrayEquals(solubles, launch.getResult().getData(1));
    }

    @Test
    void stepByStepGivesTheValuesOfRun() throws Exception {
        // The full run supplies the reference values that each single step is compared with.
        JLaunch launch = readExample("growth");
        launch.run(null);
        List<String> lines = Files.readAllLines(Path.of("examples/input.csv"));

        Input input = launch.initInput(60);
        for (int l = 0; l <= 24; l++) {
            // The first pass reuses the first data row one hour earlier, giving the start state:
            // ages in minutes are 144000 for it, then 100 * 1440 + 1 * 60 = 144060 for the row
            // "100;1;...".
            String[] token = lines.get(Math.max(l, 1)).split(";");
            int age = Integer.parseInt(token[0]) * 1440 + Integer.parseInt(token[1]) * 60 - (l == 0 ? 60 : 0);
            double[] values = new double[5];
            for (int i = 0; i < values.length; i++) {
                values[i] = Double.parseDouble(token[i + 2]);
            }
            // in the units the models use: K, fraction, mol/cm3
            values[0] += 273.15;
            values[1] /= 100;
            values[3] /= 1000;
            input.fromArray(age, values);
            // Stepping starts only once the start state is fed, so step l matches result row l -
            // 1, covering the first 24 hours.
            if (l > 0) {
                launch.step();
                for (int c = 0; c < launch.getValues().length; c++) {
                    assertEquals(launch.getResult().getData(c)[l - 1], launch.getValues()[c], 1e-12);
                }
            }
        }
    }

    /**
     * Parameters are checked before input, so each message appears only while its own file is
     * missing.
     */
    @Test
    void runBeforeReadingRefuses() {
        JLaunch launch = new JLaunch();
        Exception e = assertThrows(ConfigurationException.class, () -> launch.run(null));
        assertEquals("Parameters must be read before calling \"run\" method", e.getMessage());

        launch.readProperties("examples/growth.properties");
        e = assertThrows(ConfigurationException.class, () -> launch.run(null));
        assertEquals("Input File must be read before calling \"run\" method", e.getMessage());
    }
}
