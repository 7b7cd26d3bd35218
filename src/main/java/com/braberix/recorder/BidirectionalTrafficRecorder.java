package com.braberix.recorder;

import java.io.IOException;

/**
 * This interface describes API for recording traffic from both the source and destination endpoints.
 */
public interface BidirectionalTrafficRecorder<T> {

    // ====================================== Methods =============================================

    /**
     * Initializes the recorder.
     */
    void init() throws IOException;


    /**
     * Stops this recorder and causes it release its acquired resources.
     */
    void stop() throws IOException;


    /**
     * Returns the source (incoming inbound) traffic recorder.
     */
    TrafficRecorder<T> getInboundTrafficRecorder();


    /**
     * Returns the destination (outbound) traffic recorder.
     */
    TrafficRecorder<T> getOutboundTrafficRecorder();

}
