/*
 * Makes a streaming recorder whose stream is a file output stream opened on a file spec that was
 * set beforehand; subclasses only write each traffic item in doRecord().
 */
package com.braberix.recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides common logic for derived classes.
 * @param <T> the traffic type
 */
public abstract class TrafficFileRecorderBase<T>
        extends TrafficStreamingRecorderBase<T> {

    // ======================================= Data Members ========================================

    private File mFile = null;


    // ===================================== Instance Initialization =================================

    protected TrafficFileRecorderBase() {
       // Defaults to lazy initialization, so the file is opened on the first non-null record()
       // rather than in init().
       this(true);
    }


    protected TrafficFileRecorderBase(boolean lazyInitialization) {
        super(lazyInitialization);
    }


    // ============================================== Methods =========================================

    @Override
    protected OutputStream initRecordingStream() throws IOException {
        File fileSpec = getFileSpec();
        // FileOutputStream creates the file or truncates an existing one, so each opening starts
        // an empty recording; setFileSpec() must be called before this runs.
        return new FileOutputStream(fileSpec);
    }


    protected File getFileSpec() {
        return mFile;
    }


    protected void setFileSpec(File file) {
        mFile = file;
    }


    protected abstract void doRecord(T traffic) throws IOException;

}
