package com.braberix.recorder;

/**
 * A factory for providing traffic recorder implementations.
 * @param <R> a TrafficRecorder type
 */
public interface TrafficRecorderFactory<R> {

    // ======================================= Methods =============================================

    /**
     * A factory method for providing TrafficRecorder instances.
     * @return a TrafficRecorder instance
     */
    R getTrafficRecorder();

}
