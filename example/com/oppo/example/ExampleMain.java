/*
 * Runs the ExampleScreen test through JUnitCore, prints each failure's stack trace to standard
 * error, then prints the output path or a failure line, and ends the JVM with status 0 on success
 * and 1 otherwise.
 */
package com.oppo.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs ExampleScreen outside the test suite. Robolectric's main thread never ends, so this exits.
 */
public class ExampleMain {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful()
                ? "example screen: " + System.getProperty("example.out") : "example failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
