package com.braberix.recorder;

/**
 * A factory for providing instances of type {@link BidirectionalTrafficRecorder}.
 * @param <T> the traffic type
 */
public interface BidirectionalTrafficRecorderFactory<T>
        extends TrafficRecorderFactory<BidirectionalTrafficRecorder<T>> {

    // ======================================= Methods =============================================

    /**
     * A factory method for providing instances of type {@link BidirectionalTrafficRecorder}.
     * @return an instance of a traffic recorder
     */
    BidirectionalTrafficRecorder<T> getTrafficRecorder();

}
