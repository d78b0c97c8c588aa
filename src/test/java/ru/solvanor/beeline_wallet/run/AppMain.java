/*
 * Runs the LaunchApp JUnit class through JUnitCore, prints each failure's header, message and
 * trace to standard error, then exits with status 0 on success and 1 otherwise.
 */
package ru.solvanor.beeline_wallet.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric as a program: java ... ru.solvanor.beeline_wallet.run.AppMain */
public final class AppMain {
    public static void main(String[] args) {
        // A value already given, e.g. with -D on the command line, is kept; only an unset property
        // is set to false.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "app ran OK" : "app FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
