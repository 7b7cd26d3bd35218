package com.braberix.recorder;

import java.io.IOException;

/**
 * An interface, which describes recording proxy behavior.
 * Implementations of this interface can record into files (TrafficFileRecorderBase), etc.
 */
public interface TrafficRecorder<T> {

    // ======================================= Methods =============================================

    /**
     * Initialize the recording stream.
     * IMPLEMENTATION NOTE: implementations perform any initialization logic here, such as
     * opening the traffic recording stream (e.g., file).
     */
    void init() throws IOException;


    /**
     * Stop and shut down this traffic recorder.
     * IMPLEMENTATION NOTE: implementations perform the shut down sequence, such
     * as closing the traffic recording stream here (e.g., file).
     */
    void stop() throws IOException;


    /**
     * Records the given traffic to the recording stream.
     * @param traffic the traffic to be recorded.
     * @throws IOException if any I/O error occurs.
     */
    void record(T traffic) throws IOException;


    /**
     * Flush the recording stream.
     */
    void flush() throws IOException;

}
