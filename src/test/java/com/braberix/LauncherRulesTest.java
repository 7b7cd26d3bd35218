/*
 * Runs bad command lines through TcpApiRecorder.start and checks that each returns status 1 and
 * prints to stderr one message line that starts with the program name, with the usage on the very
 * next line and no stack trace. A second test checks that system properties supply typed values
 * when the command line lacks them, and that a command-line value overrides its property.
 */
package com.braberix;

import com.braberix.launcher.CliLauncherArgs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The argument mistakes that the program checks, and the values that system properties give.
 */
class LauncherRulesTest {

    /**
     * Each row is the arguments and a fragment of the expected message, split at '|'; the padding
     * that aligns the rows is removed by the trim before the split on whitespace.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "-H 127.0.0.1 -P 80                   | missing 'p' argument",
            "-p 0 -H 127.0.0.1 -P 80              | expected a positive value for port number but got '0'",
            "-p 1 -H 127.0.0.1 -P 80 -tls pem     | pem is currently not supported",
"-p 1 -H 127.0.0.1 -P 80 -tls jks -jks_file none.jks | cannot use the keystore of the 'jks_file' argument",
            "-p 1 -H 127.0.0.1 -P 80 -m router    | router is currently not supported",
            "-p 1 -H 127.0.0.1 -P 80 -m tunnel    | expected proxy or router",
            "-p 1 -P 80                           | missing 'H' argument",
            "-p 1 -H 127.0.0.1 -P 80 -x           | Unrecognized option: -x",
            "-p one -H 127.0.0.1 -P 80            | invalid value for the 'p' argument",
    })
    void mistakeEndsWithOneMessageAndTheUsage(String args, String message) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        int status;
        try {
            // stderr is swapped for a buffer only around start, and restored in finally so a
            // failing call doesn't leave later tests writing into the buffer.
            System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
            status = new TcpApiRecorder(args.trim().split("\\s+")).start();
        } finally {
            System.setErr(stderr);
        }
        // Log lines may come first; then one message, then the usage, and no stack trace.
        String output = captured.toString(StandardCharsets.UTF_8);
        List<String> lines = Arrays.asList(output.split("\\R"));
        // When no line starts with "api-recorder: ", orElse gives null and indexOf(null) gives -1,
        // so the assertion below fails and shows the output instead of throwing.
        int messageLine = lines.indexOf(lines.stream().filter(line -> line.startsWith("api-recorder: "))
                .findFirst().orElse(null));
        assertEquals(1, status);
        assertTrue(messageLine >= 0 && lines.get(messageLine).contains(message), output);
        assertTrue(lines.get(messageLine + 1).startsWith("usage: api-recorder"), output);
        // Stack trace frames start with a tab and "at ".
        assertFalse(output.contains("\tat "), output);
    }


    @Test
    void systemPropertyGivesTypedValueAndCommandLineWins() {
        // No -p is given, so the port comes from its property, converted to Integer 10000. The
        // remote port property 8080 loses to "-P 9090". Mode has neither, so the default "proxy"
        // comes back. Both properties are cleared in finally so other tests never see them.
        System.setProperty("braberix.recorder.port", "10000");
        System.setProperty("braberix.recorder.remote.port", "8080");
        try {
            CliLauncherArgs args = ApiRecorderArgs.getLauncherArgs("api-recorder");
            args.parse(new String[] {"-P", "9090"});
            assertEquals(10000, args.getValue(ApiRecorderArgs.PortArg));
            assertEquals(9090, args.getValue(ApiRecorderArgs.RemotePortArg));
            assertEquals("proxy", args.getValue(ApiRecorderArgs.ModeArg, "proxy"));
        } finally {
            System.clearProperty("braberix.recorder.port");
            System.clearProperty("braberix.recorder.remote.port");
        }
    }
}
