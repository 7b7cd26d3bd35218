package com.braberix.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import java.io.IOException;

/**
 * This is a common base class for bidirectional traffic recorders, such as
 * file-based recorders.
 *
 * This base class acts as a container for the inbound/outbound recorders, which record
 * traffic received from the source endpoints (inbound), and traffic received from the
 * destination endpoints (outbound).
 */
public abstract class BidirectionalTrafficRecorderBase<T>
        implements BidirectionalTrafficRecorder<T> {

    // ========================================== Data Members =========================================

    private static final Class<?> CLASS = BidirectionalTrafficRecorderBase.class;
    private static final String CLASS_NAME = CLASS.getSimpleName();

    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);


    // ==================================== Constructors ================================

    // PROTECTED
    protected BidirectionalTrafficRecorderBase() {
    }

    
    // ============================= BidirectionalTrafficRecorder =======================

    @Override
    public void init() throws IOException {
        // Inbound is initialized first; if it throws, the outbound recorder is not initialized.
        getInboundTrafficRecorder().init();
        getOutboundTrafficRecorder().init();
    }


    @Override
    public void stop() throws IOException {
        // Both recorders are always asked to stop, so a failure on one side cannot leave the other
        // side's stream open.
        final String methodSpec = CLASS_NAME + ".stop()";

        // Note: both recorders are stopped and if both recorders fail, only one exception
        // is thrown (with a generic message), while actual caught details are logged in ERROR mode.

        // Attempt to stop the inbound traffic recorder
        IOException inboundFailure = null;
        try {
            getInboundTrafficRecorder().stop();
        } catch (IOException ex) {
            inboundFailure = ex;
            // The stack trace is logged only in debug mode; the message is logged at error level
            // either way.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.error(methodSpec + ": " + ex.getMessage(), ex);
            }
            else {
                LOGGER.error(methodSpec + ": " + ex.getMessage());
            }
        }

        // Attempt to stop the outbound traffic recorder
        IOException outboundFailure = null;
        try {
            getOutboundTrafficRecorder().stop();
        } catch (IOException ex) {
            outboundFailure = ex;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.error(methodSpec + ": " + ex.getMessage(), ex);
            }
            else {
                LOGGER.error(methodSpec + ": " + ex.getMessage());
            }
        }

        // If any of the recorders failed to stop, throw an exception
        if (inboundFailure != null && outboundFailure != null) {
            throw new IOException(methodSpec + ": " +
                    " stopping the inbound and outbound traffic recorders both failed." +
                    " Check the log for error messages");
        }
        else if (inboundFailure != null) {
            throw new IOException(methodSpec + ": " +
                    " stopping the inbound traffic recorder failed." +
                    " Check the log for error messages");
        }
        else if (outboundFailure != null) {
            throw new IOException(methodSpec + ": " +
                    " stopping the outbound traffic recorder failed." +
                    " Check the log for error messages");
        }
    }


    // ======================================= Abstract Methods =======================================

    /**
     * init() and stop() call these getters each time, so they must return the same instances for
     * stop() to close what init() opened.
     */
    public abstract TrafficRecorder<T> getInboundTrafficRecorder();
    public abstract TrafficRecorder<T> getOutboundTrafficRecorder();

}
