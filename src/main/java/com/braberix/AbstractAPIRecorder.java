package com.braberix;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.launcher.AbstractLaunchable;
import com.braberix.launcher.AdminServerConfig;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.launcher.Launchable;
import com.braberix.recorder.TrafficRecorderBuilder;

import java.io.PrintStream;
import java.util.ServiceLoader;

/**
 * Starting point to gather external API traffic and save to a recording.
 * Subclasses are launchers for specific types of APIs.
 */
public abstract class AbstractAPIRecorder extends AbstractLaunchable {

    private static final Class<?> CLASS = AbstractAPIRecorder.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    /**
     * ServiceLoader for {@link TrafficRecorderBuilder} implementations.
     */
    private static final ServiceLoader<TrafficRecorderBuilder> clTrafficRecorderBuilderLoader
            = ServiceLoader.load(TrafficRecorderBuilder.class);


    /**
     * Looks up (via ServiceLoader) and returns the {@link TrafficRecorderBuilder} that is compatible with <i>protocol</i>.
     *
     * @param protocol the protocol; matched case-insensitively against the start of the builder's class name
     * @return instance of {@link TrafficRecorderBuilder} that is compatible with <i>protocol</i>
     * @throws IllegalArgumentException if protocol is null
     * @throws IllegalStateException if a traffic recorder builder can't be found
     *                               for the specified <i>protocol</i>
     */
    protected static TrafficRecorderBuilder lookupTrafficRecorderBuilder(String protocol) {
        String location = CLASS_NAME + ".lookupTrafficRecorderBuilder(String protocol)";
        if (protocol == null) throw new IllegalArgumentException(location + ": " + "null for protocol argument");

        String prefix = protocol.toLowerCase();
        for (TrafficRecorderBuilder builder : clTrafficRecorderBuilderLoader) {
            if (builder != null) {
                // Match the 'prefix' in the name of the class to the argument.
                if (builder.getClass().getSimpleName().toLowerCase().startsWith(prefix)) return builder;
            }
        }

        throw new IllegalStateException(location + ": " +
                "traffic recorder builder for protocol '" + protocol + "' not found. " +
                "Check the ServiceLoader configuration");
    }


    private ApiRecorderInit mInitializer = null;


    /**
     * Constructs an instance with the values provided via {@code cliArgs}.
     *
     * @param cliArgs command line arguments. Expected to be present, but can be null.
     */
    protected AbstractAPIRecorder(String[] cliArgs) {
        super(cliArgs);
    }


    @Override
    protected abstract String getLoggingName();

    protected abstract String getProgramName();


    //
    // Initialization support.
    //

    @Override
    protected Launchable.Command doInit(String[] cliArgs) {
        String programName = getProgramName();
        mInitializer = new ApiRecorderInit(programName);
        return mInitializer.init(cliArgs);
    }


    @Override
    protected void printUsage(PrintStream out) {
        mInitializer.getArgs().printUsage(out);
    }


    //
    // Launch support.
    //

    protected abstract String getTrafficType();


    @Override
    protected Launchable getLaunchable() {
        String location = CLASS_NAME + ".getLaunchable()";

        CliLauncherArgs recorderArgs = mInitializer.getArgs();

        String trafficType = getTrafficType();
        if (trafficType == null) throw new IllegalArgumentException(location + ": " +
                "type argument not provided");
        TrafficRecorderBuilder recorderBuilder = lookupTrafficRecorderBuilder(trafficType);

        if (LOGGER.isInfoEnabled()) LOGGER.info(location + ": "
                + "recorder type='" + trafficType + "';"
                + " traffic recorder builder implementation class=" + recorderBuilder.getClass().getName());

        recorderBuilder.setLauncherArgs(recorderArgs);
        return recorderBuilder.build();
    }


    @Override
    protected AdminServerConfig initAdminServerConfig() {
        return mInitializer.initAdminServerConfig();
    }
}
