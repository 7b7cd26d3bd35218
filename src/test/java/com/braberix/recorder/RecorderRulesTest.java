/*
 * Tests the parts that recording is built from, each on its own. A file-name pair gives its
 * inbound and outbound files one shared base until reset. A file recorder creates its file only
 * when non-null traffic arrives. A streaming recorder opens its stream once, in init. A
 * bidirectional pair still stops its outbound side when stopping the inbound side throws.
 * Anonymous subclasses and StubRecorder let each test watch this behaviour from outside, and
 * @TempDir gives every test a fresh directory.
 */
package com.braberix.recorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that the recording rests on: file names, when a stream opens, and how a pair stops.
 */
class RecorderRulesTest {

    @TempDir
    Path mDir;


    @Test
    void fileSpecPairSharesOneBaseUntilReset() {
        DfltRecorderFileSpecPair pair = new DfltRecorderFileSpecPair(mDir.toString());
        File inbound = pair.inboundFileSpec();
        File outbound = pair.outboundFileSpec();

        assertEquals(mDir.toFile(), inbound.getParentFile());
        // The inbound name is fourteen digits, a dash, one or more digits, then "-inp.rec".
        assertTrue(inbound.getName().matches("\\d{14}-\\d+-inp\\.rec"), inbound.getName());
        // The outbound name differs from the inbound one only in its suffix, which shows both
        // files share one base.
        assertEquals(inbound.getName().replace("-inp.rec", "-out.rec"), outbound.getName());

        pair.reset();
        // After reset the pair hands out a new base, so the next inbound file is a different file.
        assertNotEquals(inbound, pair.inboundFileSpec());
    }


    @Test
    void fileRecorderOpensItsFileOnTheFirstTrafficOnly() throws IOException {
        File file = mDir.resolve("lazy.rec").toFile();
        TrafficFileRecorderBase<String> recorder = new TrafficFileRecorderBase<String>() {
            @Override
            protected void doRecord(String traffic) throws IOException {
                mOutputStream.write(traffic.getBytes(StandardCharsets.UTF_8));
            }
        };
        // The recorder is given its target file before init, yet init alone must not create that
        // file.
        recorder.setFileSpec(file);

        recorder.init();
        // Null traffic counts as no traffic, so the file must still be absent afterwards.
        recorder.record(null);
        assertFalse(file.exists());

        recorder.record("bytes");
        recorder.stop();
        // The file is read after stop, and it must hold exactly the bytes of the one record call.
        assertEquals("bytes", Files.readString(file.toPath()));
    }


    @Test
    void eagerRecorderOpensItsStreamOnInit() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The counter sits in a one-element array so the anonymous class can change it from inside
        // the captured variable.
        int[] opened = {0};
        TrafficStreamingRecorderBase<String> recorder = new TrafficStreamingRecorderBase<String>() {
            @Override
            protected OutputStream initRecordingStream() {
                opened[0]++;
                return stream;
            }

            @Override
            protected void doRecord(String traffic) throws IOException {
                mOutputStream.write(traffic.getBytes(StandardCharsets.UTF_8));
            }
        };

        recorder.init();
        assertEquals(1, opened[0]);
        recorder.record("a");
        recorder.record("b");
        // Both records reuse the stream opened in init, and the writes add up in order to "ab".
        assertEquals(1, opened[0]);
        assertEquals("ab", stream.toString(StandardCharsets.UTF_8));
    }


    @Test
    void stopStopsTheOutboundSideWhenTheInboundOneFails() {
        // Only the inbound stub throws on stop, so the test can show that the failure does not
        // skip the outbound side.
        StubRecorder inbound = new StubRecorder(true);
        StubRecorder outbound = new StubRecorder(false);
        BidirectionalTrafficRecorderBase<String> pair = new BidirectionalTrafficRecorderBase<String>() {
            @Override
            public TrafficRecorder<String> getInboundTrafficRecorder() { return inbound; }

            @Override
            public TrafficRecorder<String> getOutboundTrafficRecorder() { return outbound; }
        };

        IOException failure = assertThrows(IOException.class, pair::stop);
        // The thrown exception names the inbound side as the one that failed.
        assertTrue(failure.getMessage().contains("stopping the inbound traffic recorder failed"), failure.getMessage());
        assertTrue(outbound.mStopped);
    }


    /**
     * Records whether stop ran and can be set to throw from it; record discards its bytes.
     */
    private static final class StubRecorder extends TrafficRecorderBytesAdapter<String> {
        private final boolean mFailOnStop;
        private boolean mStopped = false;

        StubRecorder(boolean failOnStop) { mFailOnStop = failOnStop; }

        @Override
        public void stop() throws IOException {
            // The flag is set before the throw, so a failing stub still counts as stopped.
            mStopped = true;
            if (mFailOnStop) throw new IOException("disk gone");
        }

        @Override
        protected byte[] trafficToBytes(String traffic) { return traffic.getBytes(StandardCharsets.UTF_8); }

        @Override
        protected void record(byte[] bytes) { }
    }
}
