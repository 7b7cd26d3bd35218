package com.braberix.recorder;

import com.braberix.launcher.Launchable;

/**
 * An interface for traffic recorder servers that can be launched.
 */
public interface TrafficRecorderServer extends Launchable {

    // ======================================= Methods =============================================

    void start() throws Exception;
    /**
     * Unlike start(), stop() declares no checked exception.
     */
    void stop();

}
