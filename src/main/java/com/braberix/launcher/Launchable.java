package com.braberix.launcher;

/**
 * Something that a launcher starts and, on request, stops.
 */
public interface Launchable {

    /**
     * What a launcher is told to do by its command line.
     */
    enum Command {
        START,
        STOP
    }

    void start() throws Exception;

    void stop();
}
