package com.braberix.recorder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides common logic for streaming recorders.
 * @param <T> the traffic type
 */
public abstract class TrafficStreamingRecorderBase<T> implements TrafficRecorder<T> {

    // ======================================= Data Members ========================================

    protected OutputStream mOutputStream = null;
    /**
     * Fixed at construction. The no-argument constructor is eager, while the file recorder's
     * no-argument constructor is lazy.
     */
    private final boolean mLazyInitialization;
    /**
     * Starts true, so record() opens the stream even when init() was never called.
     */
    private boolean mNeedInitialization = true;

    // ===================================== Instance Initialization =================================

    protected TrafficStreamingRecorderBase() {
        this(false);
    }


    protected TrafficStreamingRecorderBase(boolean lazyInit) {
        mLazyInitialization = lazyInit;
    }


    // ============================================== Methods =========================================

    @Override
    public void init() throws IOException {
        if (mOutputStream != null) {
            // In case that this recorder has not been stopped before re-initialization,
            // close the stream here, as otherwise it would stay open and be lost.
            mOutputStream.close();
            mOutputStream = null;
        }

        // The lazy path opens nothing now; the stream is created by the first non-null record().
        if (mLazyInitialization) {
            // initialization logic is done later when the first record() method execution takes place
            mNeedInitialization = true;
        }
        else {
            // Do the init logic immediately
            mOutputStream = initRecordingStream();
            mNeedInitialization = false;
        }
    }


    @Override
    public void stop() throws IOException {
        // Close the recording stream (if any)
        if (mOutputStream != null) {
            mOutputStream.close();
            // stop() does not re-arm deferred initialization, so init() must run again before
            // further recording.
            mOutputStream = null;
        }
    }


    @Override
    public void flush() throws IOException {
        // This is a no-op until the stream has been opened.
        if (mOutputStream != null) {
            mOutputStream.flush();
        }
    }


    @Override
    public void record(T traffic) throws IOException {
        // Null traffic is ignored and does not trigger opening the stream.
        if (traffic != null) {
            // Perform any deferred initialization for this recorder.
            if (mNeedInitialization) {
                // Initialize the recording stream
                mOutputStream = initRecordingStream();
                // The flag is cleared only after the stream opens, so if opening throws, the next
                // record() tries again.
                mNeedInitialization = false;
            }
            doRecord(traffic);
        }
    }


    // ======================================== Abstract Methods =================================

    protected abstract OutputStream initRecordingStream() throws IOException;

    protected abstract void doRecord(T traffic) throws IOException;

}
