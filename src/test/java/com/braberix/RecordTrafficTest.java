/*
 * Puts the recorder, built the way the program builds it for traffic type "tcp", between a client
 * socket and a loopback echo server, then checks the recording folder. Each request and its echo
 * is expected in its own pair of files ending in -inp.rec and -out.rec, holding the plain bytes
 * even when the traffic is TLS. The order is: start the echo server, start the recorder, talk
 * through it, stop the recorder, then poll the folder, since files may be written after the client
 * already has its answer.
 */
package com.braberix;

import com.braberix.launcher.CliLauncherArgs;
import com.braberix.recorder.TrafficRecorderBuilder;
import com.braberix.recorder.TrafficRecorderServer;
import com.braberix.security.KeyManagerFactoryBuilder;
import com.braberix.security.KeyStoreConfig;

import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.SSLContext;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Records plain and TLS exchanges through the recorder that the program looks up and builds, in front of a loopback
 * echo server.
 */
class RecordTrafficTest {

    @TempDir
    Path mRecordings;

    /**
     * Set by startRecorder; the tests connect to it only after that call.
     */
    private int mRecorderPort;


    @Test
    void recordsEachPlainExchangeToItsOwnPairOfFiles() throws Exception {
        // Port 0 picks an ephemeral port, with a backlog of 1, on loopback only.
        try (ServerSocket echoServer = new ServerSocket(0, 1, Loopback.ADDRESS)) {
            Loopback.echo(echoServer);
            TrafficRecorderServer recorder = startRecorder(echoServer.getLocalPort());
            try (Socket client = new Socket(Loopback.ADDRESS, mRecorderPort)) {
                exchange(client, "first request");
                // Two exchanges on one connection; the test expects two pairs of files, one per
                // request.
                exchange(client, "second request\r\n");
            } finally {
                // The recorder stops before the echo server closes, and the folder is checked only
                // after both are shut.
                recorder.stop();
            }
        }
        assertRecorded(Set.of("first request", "second request\r\n"));
    }


    @Test
    void recordsThePlainBytesOfATlsExchange() throws Exception {
        KeyStoreConfig keyStore = new KeyStoreConfig();
        // The classpath: prefix makes KeyManagerFactoryBuilder load the resource named
        // braberix.jks.
        keyStore.setKeyStoreFileSpec("classpath:braberix.jks");
        keyStore.setKeyStorePassword("storepass");
        keyStore.setKeyPassword("keypass");
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The echo server itself speaks TLS, so both the client's side of the recorder and its
        // destination side are TLS.
        serverContext.init(new KeyManagerFactoryBuilder(keyStore).build().getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        // The client accepts any certificate, so the test key's certificate needs no trusted
        // issuer.
        clientContext.init(null, InsecureTrustManagerFactory.INSTANCE.getTrustManagers(), null);

        String request = "GET / HTTP/1.1\r\nHost: localhost\r\n\r\n";
        try (ServerSocket echoServer = serverContext.getServerSocketFactory().createServerSocket(0, 1, Loopback.ADDRESS)) {
            Loopback.echo(echoServer);
            TrafficRecorderServer recorder = startRecorder(echoServer.getLocalPort(), "-tls", "jks");
            try (Socket client = clientContext.getSocketFactory().createSocket(Loopback.ADDRESS, mRecorderPort)) {
                exchange(client, request);
            } finally {
                recorder.stop();
            }
        }
        // The recording must hold the plain request and echo, not TLS records.
        assertRecorded(Set.of(request));
    }


    static void exchange(Socket client, String request) throws IOException {
        byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(bytes);
        out.flush();
        // The echo returns exactly the bytes sent, so readFully on a buffer of that length blocks
        // until the whole answer is back; the next exchange can't begin before it. With ASCII
        // text, the byte count equals the character count.
        byte[] answer = new byte[bytes.length];
        new DataInputStream(client.getInputStream()).readFully(answer);
        assertEquals(request, new String(answer, StandardCharsets.UTF_8));
    }

    /**
     * Starts the recorder on a free loopback port, as the program builds it for the traffic type "tcp".
     */
    TrafficRecorderServer startRecorder(int remotePort, String... moreArgs) throws Exception {
        // Binds port 0 to learn a free port, then releases it for the recorder to bind.
        mRecorderPort = Loopback.freePort();
        String[] args = {"-h", "127.0.0.1", "-p", String.valueOf(mRecorderPort), "-H", "127.0.0.1",
                "-P", String.valueOf(remotePort), "-d", mRecordings.toString()};
        String[] all = new String[args.length + moreArgs.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(moreArgs, 0, all, args.length, moreArgs.length);

        // Mirrors the program's own path: parse, look up the builder by traffic type, give it the
        // arguments, build and start. No admin server is started this way.
        CliLauncherArgs launcherArgs = ApiRecorderArgs.getLauncherArgs("api-recorder");
        launcherArgs.parse(all);
        TrafficRecorderBuilder builder = AbstractAPIRecorder.lookupTrafficRecorderBuilder("tcp");
        builder.setLauncherArgs(launcherArgs);
        TrafficRecorderServer recorder = builder.build();
        recorder.start();
        return recorder;
    }


    /**
     * Waits until the recording folder holds one pair of files for each expected request, each pair
     * holding the request and its echo.
     */
    void assertRecorded(Set<String> requests) throws Exception {
        // Polls every 20 ms for up to 10 seconds, since recording may finish after the client sees
        // its echo.
        long deadline = System.currentTimeMillis() + 10_000;
        Map<String, String> pairs = new HashMap<>();
        while (System.currentTimeMillis() < deadline) {
            pairs.clear();
            // Each inbound file's contents become a key, and its outbound partner is found by
            // swapping the suffix; the value stays null until that file exists. Two recordings
            // with the same request text collapse into one key.
            for (File inbound : mRecordings.toFile().listFiles((dir, name) -> name.endsWith("-inp.rec"))) {
                File outbound = new File(inbound.getPath().replace("-inp.rec", "-out.rec"));
                pairs.put(Files.readString(inbound.toPath()),
                        outbound.exists() ? Files.readString(outbound.toPath()) : null);
            }
            // Passes only when the requests recorded are exactly the expected set and each
            // outbound file equals its inbound one, as the echo server guarantees.
            if (pairs.keySet().equals(requests) && pairs.entrySet().stream()
                    .allMatch(pair -> pair.getKey().equals(pair.getValue()))) {
                return;
            }
            Thread.sleep(20);
        }
        // The message shows the last scan, mapping each request to its recorded answer.
        fail("recordings (request -> answer): " + pairs);
    }


    /**
     * Loopback helpers.
     */
    static final class Loopback {

        static final java.net.InetAddress ADDRESS = java.net.InetAddress.getLoopbackAddress();

        static int freePort() throws IOException {
            try (ServerSocket socket = new ServerSocket(0, 1, ADDRESS)) {
                return socket.getLocalPort();
            }
        }

        /**
         * Echoes every byte of each connection accepted by {@code server}, on a daemon thread.
         */
        static void echo(ServerSocket server) {
            // Serves one connection at a time and echoes it until the client closes its side (read
            // gives -1), then accepts the next. Once the server socket is closed, accept throws,
            // the exception is swallowed and the loop test ends the thread.
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) >= 0; ) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    } catch (IOException e) {
                        // the server was closed, or the connection ended
                    }
                }
            });
            // A daemon thread, so an accept still blocked at the end never keeps the VM running.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
