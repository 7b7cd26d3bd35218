package com.braberix.recorder;

import java.io.IOException;

/**
 * A base class for byte-based TrafficRecorder implementations.
 */
public abstract class TrafficRecorderBytesAdapter<T> implements TrafficRecorder<T> {

    // ========================================== Constructors =========================================

    protected TrafficRecorderBytesAdapter() {
    }


    // =========================================== TrafficRecorder =====================================

    /**
     * init(), stop() and flush() do nothing here; subclasses that hold resources must override
     * them.
     */
    @Override
    public void init() throws IOException {
        // Do nothing here.
    }


    @Override
    public void stop() throws IOException {
        /* do nothing in the base class */
    }


    /**
     * Null traffic, and traffic that converts to null or zero bytes, is dropped silently, so
     * record(byte[]) never receives an empty array.
     */
    public void record(T traffic) throws IOException {
        if (traffic != null) {
            byte[] bytes = trafficToBytes(traffic);
            if ((bytes != null) && (bytes.length > 0)) {
                record(bytes);
            }
        }
    }


    @Override
    public void flush() throws IOException {
        /* do nothing in the base class */
    }


    // =================================== Abstract Methods =============================================

    /**
     * Override this method to convert a traffic in any custom way, into a byte array,
     * such as base64-encoding or anything else that provides a good conversion mechanism.
     * @param traffic the traffic to be converted into byte array.
     * @return a byte array representing the converted traffic.
     * @throws IOException if any I/O error occurs.
     */
    protected abstract byte[] trafficToBytes(T traffic) throws IOException;


    /**
     * Override this method to record the byte array traffic in any resource
     * (database, log file, messaging stream, etc).
     * @param bytes the traffic byte array to be recorded
     * @throws IOException if any I/O error occurs
     */
    protected abstract void record(byte[] bytes) throws IOException;

}
