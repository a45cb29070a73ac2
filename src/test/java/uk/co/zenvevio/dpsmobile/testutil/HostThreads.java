package uk.co.zenvevio.dpsmobile.testutil;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part for threads: on the JVM an uncaught exception in a background thread is printed,
 * as the JVM's default does. It is installed before the app starts AppCenter, whose crash reporter
 * otherwise ends the whole test JVM (exit code 10) when no default handler is set.
 */
public class HostThreads extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
    }
}
