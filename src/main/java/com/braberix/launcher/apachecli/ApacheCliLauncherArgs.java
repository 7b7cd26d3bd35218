/*
 * Parses a launcher's command line with Apache Commons CLI against one set of options and answers
 * value lookups from the command line first, then from a Java system property named by the
 * argument's second key, then from a caller's default. Until parse has succeeded, lookups can only
 * see system properties and defaults. Parse errors and value conversion errors both come out as
 * IllegalArgumentException, so a caller handles a bad argument in one place.
 */
package com.braberix.launcher.apachecli;

import com.braberix.launcher.CliLauncherArg;
import com.braberix.launcher.CliLauncherArgs;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.TypeHandler;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Command line arguments parsed by Apache Commons CLI.
 */
public class ApacheCliLauncherArgs implements CliLauncherArgs {

    /**
     * The program name that the usage line starts with, e.g. "usage: api-recorder".
     */
    private final String mName;
    private final Options mOptions;
    /**
     * Stays null until parse succeeds; getValue then skips straight to the system property.
     */
    private CommandLine mCommandLine = null;


    /**
     * @param name the program name shown in the usage
     * @param options the options of all the {@link ApacheCliLauncherArg}s
     */
    public ApacheCliLauncherArgs(String name, Options options) {
        mName = name;
        mOptions = options;
    }


    @Override
    public void parse(String[] cliArgs) {
        try {
            mCommandLine = new DefaultParser().parse(mOptions, cliArgs);
        } catch (ParseException e) {
            // An unknown option such as -x becomes an IllegalArgumentException whose message is
            // the library's own, e.g. "Unrecognized option: -x".
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }


    @Override
    public Object getValue(CliLauncherArg arg) {
        return getValue(arg, null);
    }


    @Override
    public Object getValue(CliLauncherArg arg, Object dflt) {
        // Only arguments of this package's own type are accepted; any other CliLauncherArg fails
        // this cast with ClassCastException.
        ApacheCliLauncherArg apacheArg = (ApacheCliLauncherArg) arg;
        Option option = apacheArg.getOption();
        try {
            if (mCommandLine != null && mCommandLine.hasOption(option)) {
                // A flag with no value gives Boolean.TRUE when present; a valued option is
                // converted to the option's type, so "-p one" on a numeric option throws
                // ParseException and ends as "invalid value for the 'p' argument".
                return option.hasArg() ? mCommandLine.getParsedOptionValue(option) : Boolean.TRUE;
            }
            String property = System.getProperty(apacheArg.getEnvKey());
            if (property != null) {
                // A flag read from a property gives TRUE only for "true" in any case; any other
                // text gives FALSE, not null.
                return option.hasArg() ? TypeHandler.createValue(property, option.getType()) : Boolean.valueOf(property);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid value for the '" + arg.getCliArgKey() +
                    "' argument - " + e.getMessage(), e);
        }
        return dflt;
    }


    @Override
    public void printUsage(PrintStream out) {
        PrintWriter writer = new PrintWriter(out);
        // With the auto-usage flag set, the first line printed is "usage: " plus the name and the
        // options. The PrintWriter buffers its output, so the flush is needed for the text to
        // reach the stream, which is left open.
        new HelpFormatter().printHelp(writer, HelpFormatter.DEFAULT_WIDTH, mName, null, mOptions,
                HelpFormatter.DEFAULT_LEFT_PAD, HelpFormatter.DEFAULT_DESC_PAD, null, true);
        writer.flush();
    }
}
