/*
 * Runs the recorder's main class in a child JVM with an admin port, waits until its log shows the
 * admin server is up, and then sends -stop commands from this JVM through stop(). A wrong
 * -admin_key must return nonzero and leave the recorder running. A stop without -admin_key must
 * return 0 and make the child exit with status 0. A second stop must fail once the child is gone.
 */
package com.braberix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A recorder started as the program in its own JVM is stopped with -stop, and only with the right key.
 */
class StopRecorderTest {

    @TempDir
    Path mDir;


    @Test
    void stopWithTheRightKeyEndsTheRecorder() throws Exception {
        int port = RecordTrafficTest.Loopback.freePort();
        String adminPort = String.valueOf(RecordTrafficTest.Loopback.freePort());
        File log = mDir.resolve("recorder.log").toFile();
        // The child uses this JVM's java binary and classpath, so it runs the same compiled code
        // as the test.
        Process recorder = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), TcpApiRecorder.class.getName(),
                "-h", "127.0.0.1", "-p", String.valueOf(port), "-H", "127.0.0.1", "-P", "1",
                "-d", mDir.toString(), "-admin_port", adminPort)
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            awaitListening(recorder, port, log);

            assertNotEquals(0, stop("-admin_port", adminPort, "-admin_key", "wrong"));
            // Opening a client socket proves the traffic listener still accepts connections after
            // the rejected stop.
            new Socket("127.0.0.1", port).close();
            assertTrue(recorder.isAlive());

            assertEquals(0, stop("-admin_port", adminPort));
            // If the child does not exit within ten seconds, the assertion message carries the
            // whole log.
            assertTrue(recorder.waitFor(10, TimeUnit.SECONDS), Files.readString(log.toPath()));
            assertEquals(0, recorder.exitValue());

            // The child has exited, so nothing answers on the admin port and the stop must report
            // failure.
            assertNotEquals(0, stop("-admin_port", adminPort));
        } finally {
            // This kills the child even when an assertion failed; it does no harm if the child has
            // already exited.
            recorder.destroyForcibly();
        }
    }


    /**
     * Puts -stop in front of the given arguments and runs the command in-process, so
     * ("-admin_port", "5000") becomes ["-stop", "-admin_port", "5000"]; the value from start() is
     * the exit status.
     */
    private static int stop(String... args) {
        String[] all = new String[args.length + 1];
        all[0] = "-stop";
        System.arraycopy(args, 0, all, 1, args.length);
        return new TcpApiRecorder(all).start();
    }


    /**
     * Checks the log every 50 ms for up to 20 seconds, and fails early with the log text if the
     * child dies first.
     */
    private static void awaitListening(Process recorder, int port, File log) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // The admin server starts right after the listener; its log line tells that both are up.
            if (Files.readString(log.toPath()).contains("admin server listening")) return;
            if (!recorder.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IOException("recorder did not start on port " + port + ": " + Files.readString(log.toPath()));
            }
            Thread.sleep(50);
        }
    }
}
