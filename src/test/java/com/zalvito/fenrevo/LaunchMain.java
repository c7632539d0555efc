package com.zalvito.fenrevo;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app as its host would: the game-server stand-in on a free loopback port, the
 * launcher activity under Robolectric, and prints the texts of the screen shown. README:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.zalvito.fenrevo.LaunchMain
 */
public final class LaunchMain {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(LauncherRun.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
