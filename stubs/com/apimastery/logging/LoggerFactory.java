/*
 * Stand-in for the com.apimastery logging library, which is not available: hands the logger
 * lookup on to SLF4J.
 */
package com.apimastery.logging;

public final class LoggerFactory {

    private LoggerFactory() { }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
