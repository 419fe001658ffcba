/*
 * Runs a check script under Rscript as a child process, passing the test class path, the examples
 * folder and a CSV written by the command line run, then asserts on its exit code and output. The
 * child runs in the temporary folder.
 */
package org.lanvatia.psh.jfruit2.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RLaunch in real R, through rJava: src/test/R/rlaunch.R holds the checks.
 */
class RLaunchTest {

    @TempDir
    Path dir;

    @Test
    void rReadsRunsAndStepsThroughRLaunch() throws Exception {
        Path cli = dir.resolve("cli.csv");
        MainLaunchTest.launchOnInput("examples/growth.properties", cli);
        // Maven Surefire's class path property is used when set, else the JVM's own class path.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

        // R writes its own jfruit2.log: in the temporary folder
        Process r = new ProcessBuilder("Rscript", new File("src/test/R/rlaunch.R").getAbsolutePath(), classPath,
                new File("examples").getAbsolutePath(), cli.toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Standard error is merged into this stream, which is read to its end before waitFor so a
        // full pipe cannot block the script.
        String output = new String(r.getInputStream().readAllBytes());

        // The script's whole output is the failure message, so a failing R check shows its reason.
        assertEquals(0, r.waitFor(), output);
        assertTrue(output.contains("Parameters must be read before calling \"inputFrom\" method"), output);
        assertTrue(output.contains("missing.properties not found"), output);
        assertTrue(output.contains("RLaunch checks passed"), output);
    }
}
