package com.braberix.launcher;

import java.io.PrintStream;

/**
 * The command line arguments of a launcher, with their values.
 */
public interface CliLauncherArgs {

    /**
     * Parses the command line.
     *
     * @param cliArgs the command line arguments
     * @throws IllegalArgumentException for an unknown option or a missing option value
     */
    void parse(String[] cliArgs);

    /**
     * Returns the value of {@code arg}: the one on the command line, else the one of the Java system
     * property named by the argument's second key, each converted to the argument's type; else null.
     * An argument that takes no value gives Boolean.TRUE when present.
     *
     * @throws IllegalArgumentException if the value can't be converted to the argument's type
     */
    Object getValue(CliLauncherArg arg);

    /**
     * As {@link #getValue(CliLauncherArg)}, but returns {@code dflt} where that returns null.
     */
    Object getValue(CliLauncherArg arg, Object dflt);

    void printUsage(PrintStream out);
}
