package com.braberix.recorder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides common logic for derived classes.
 * @param <T> the traffic type
 */
public abstract class BidirectionalTrafficFileRecorderBase<T>
        extends BidirectionalTrafficRecorderBase<T> {

    // =================================== Data Members ====================================

    private FileSpecPair mFileSpecCreator = null;
    /**
     * Each direction gets its own file recorder, and mOutputStream here is that inner recorder's
     * stream. The default constructor makes it lazy, so its file opens on the first non-null
     * record().
     */
    private final TrafficFileRecorderBase<T> mInboundTrafficRecorder = new TrafficFileRecorderBase<T>() {
        @Override
        public void doRecord(T traffic) throws IOException {
            recordInbound(traffic, mOutputStream);
        }
    };
    private final TrafficFileRecorderBase<T> mOutboundTrafficRecorder = new TrafficFileRecorderBase<T>() {
        @Override
        public void doRecord(T traffic) throws IOException {
            // Writes into the outbound recorder's own stream, separate from the inbound file.
            recordOutbound(traffic, mOutputStream);
        }
    };


    // ================================ Constructors and Initialization =================================

    /**
     * Initializes a new instance.
     * @param fileSpecCreator provides the inbound and outbound file specs.
     */
    protected BidirectionalTrafficFileRecorderBase(FileSpecPair fileSpecCreator) {
        // Not checked for null; init() dereferences it.
        mFileSpecCreator = fileSpecCreator;
    }


    // ============================ Bidirectional Traffic =============================

    public final TrafficRecorder<T> getInboundTrafficRecorder() {
        return mInboundTrafficRecorder;
    }

    public final TrafficRecorder<T> getOutboundTrafficRecorder() {
        return mOutboundTrafficRecorder;
    }


    public void init() throws IOException {
        // Reset must come before both file specs are requested, so the inbound and outbound files
        // share one freshly generated base. Without it a second init() would reuse the previous
        // connection's names.
        mFileSpecCreator.reset();

        // Set the inbound and outbound stream filespecs.
        File inboundFile = mFileSpecCreator.inboundFileSpec();
        mInboundTrafficRecorder.setFileSpec(inboundFile);
        File outboundFile = mFileSpecCreator.outboundFileSpec();
        mOutboundTrafficRecorder.setFileSpec(outboundFile);
        // This runs after the file specs are set. With lazy recorders it closes any stream still
        // open from a previous use; the new files open only on the first record().
        super.init();
    }

    /**
     * Override this method to record the inbound traffic into the given stream.
     * @throws IOException
     */
    protected abstract void recordInbound(T traffic, OutputStream stream) throws IOException;


    /**
     * Override this method to record the outbound traffic into the given stream.
     * @throws IOException
     */
    protected abstract void recordOutbound(T traffic, OutputStream stream) throws IOException;


    /**
     * Interface to allow each implementation to provide its own filename strategy.
     */
    public static interface FileSpecPair {

        /**
         * Resets the state of this object, so that a new pair of inbound and outbound
         * file specs can be generated.
         */
        void reset();


        /**
         * Return a file object for the inbound traffic log for the current connection.
         * @return an File object of the inbound log file
         */
        File inboundFileSpec();

        /**
         * Return a file object for the outbound traffic log for the current connection.
         * @return an File object of the outbound log file
         */
        File outboundFileSpec();

    }

}
