package com.braberix.launcher;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;

/**
 * Runs the command that a launcher's command line gives: START starts the launcher's {@link Launchable}
 * and an admin server that can stop it; STOP asks that admin server to stop it.
 */
public abstract class AbstractLaunchable {

    private static final Class<?> CLASS = AbstractLaunchable.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private final String[] mCliArgs;


    /**
     * @param cliArgs command line arguments; can be null.
     */
    protected AbstractLaunchable(String[] cliArgs) {
        mCliArgs = (cliArgs != null) ? cliArgs : new String[0];
    }


    /**
     * @return the name that starts this launcher's own messages.
     */
    protected abstract String getLoggingName();

    /**
     * Reads the command line arguments.
     *
     * @return the command to run
     * @throws IllegalArgumentException if the arguments are wrong
     */
    protected abstract Launchable.Command doInit(String[] cliArgs);

    /**
     * @return the launchable to start, built from the arguments read by doInit
     * @throws IllegalArgumentException if the arguments are wrong
     */
    protected abstract Launchable getLaunchable();

    protected abstract AdminServerConfig initAdminServerConfig();


    /**
     * Prints the usage after a mistake in the arguments. Launchers that have a usage override it.
     */
    protected void printUsage(PrintStream out) {
    }


    /**
     * Runs the command of the command line. START starts the launchable and then its admin server, and
     * both go on running after this returns; STOP asks the admin server of a running launcher to stop it.
     *
     * @return the exit status: 0 when the command succeeded, non-zero otherwise
     */
    public int start() {
        final String methodSpec = CLASS_NAME + ".start()";
        Launchable launchable;
        AdminServerConfig adminConfig;
        try {
            Launchable.Command command = doInit(mCliArgs);
            adminConfig = initAdminServerConfig();
            if (command == Launchable.Command.STOP) return requestStop(adminConfig);
            launchable = getLaunchable();
        } catch (IllegalArgumentException e) {
            System.err.println(getLoggingName() + ": " + e.getMessage());
            printUsage(System.err);
            return 1;
        }

        try {
            launchable.start();
            new AdminServer(adminConfig, launchable).start();
        } catch (Exception e) {
            LOGGER.error(methodSpec + ": " + getLoggingName() + " failed to start: " + e);
            launchable.stop();
            return 1;
        }
        return 0;
    }


    private int requestStop(AdminServerConfig config) {
        String target = config.getHost() + ":" + config.getPort();
        try {
            int status = AdminServer.sendStop(config);
            if (status == HttpURLConnection.HTTP_OK) {
                System.out.println(getLoggingName() + ": stop accepted by " + target + "; it is shutting down");
                return 0;
            }
            System.err.println(getLoggingName() + ": stop refused by " + target + " (HTTP " + status + ")");
        } catch (IOException e) {
            System.err.println(getLoggingName() + ": no admin server answered at " + target + ": " + e);
        }
        return 1;
    }
}
