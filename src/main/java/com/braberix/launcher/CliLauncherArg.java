package com.braberix.launcher;

/**
 * A command line argument of a launcher.
 */
public interface CliLauncherArg {

    /**
     * @return the key of this argument on the command line, e.g. "p" for -p.
     */
    String getCliArgKey();
}
