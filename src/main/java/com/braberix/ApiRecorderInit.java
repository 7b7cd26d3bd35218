package com.braberix;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.launcher.AdminServerConfig;
import com.braberix.launcher.CliLaunchableInit;
import com.braberix.launcher.CliLauncherArg;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.launcher.Launchable;

/**
 * Takes care of dealing with API Recorder command line arguments and needed setup, such as for the admin server.
 */
public class ApiRecorderInit extends CliLaunchableInit {

    private static final Class<?> CLASS = ApiRecorderInit.class;
    private static final String CLASS_NAME = CLASS.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

    private static final String DFLT_ADMIN_HOST = "127.0.0.1";  // localhost
    private static final int DFLT_ADMIN_PORT = 8881;
    private static final String DFLT_ADMIN_KEY = "apirecorder";


    /**
     * Construct an instance and performs initial setup.
     *
     * @param launchScriptName name of the script for launching an API Recorder.
     */
    ApiRecorderInit(String launchScriptName) {
        super(ApiRecorderArgs.getLauncherArgs(launchScriptName));
    }


    @Override
    protected void postInit(Launchable.Command command) {
    }

    /**
     * Return the {@link CliLauncherArg} representing the stop flag to tell an API Recorder to stop.
     *
     * @return The {@link CliLauncherArg} representing the stop flag to tell an API Recorder to stop.
     */
    @Override
    protected CliLauncherArg getStopArg() {
        return ApiRecorderArgs.StopArg;
    }


    /**
     * Initializes the {@link AdminServerConfig} of this API Recorder from the command line arguments,
     * falling back to defaults for host, port and key. The admin server is told to exit the VM when it stops.
     *
     * @return an {@link AdminServerConfig} with details for starting the admin server used by this API Recorder.
     */
    public AdminServerConfig initAdminServerConfig() {
        String location = CLASS_NAME + ".initAdminServerConfig()";
        CliLauncherArgs launcherArgs = getArgs();
        AdminServerConfig config = new AdminServerConfig();
        config.setExitVmFlag(true);  // exit the VM when this API Recorder stops

        // Which host to use?
        String host = (String) launcherArgs.getValue(ApiRecorderArgs.AdminHostArg);
        if (host == null || host.trim().length() <= 0) host = DFLT_ADMIN_HOST;
        config.setHost(host);

        // Which port?
        int port = DFLT_ADMIN_PORT;
        String arg = (String) launcherArgs.getValue(ApiRecorderArgs.AdminPortArg);
        if (arg != null && arg.trim().length() > 0) {
            port = Integer.valueOf(arg);
        }
        config.setPort(port);

        // What key to secure the admin server, if any?
        String key = (String) launcherArgs.getValue(ApiRecorderArgs.AdminKeyArg);
        if (key == null || key.trim().length() <= 0) key = DFLT_ADMIN_KEY;
        config.setAuthKey(key);

        if (LOGGER.isDebugEnabled()) LOGGER.debug(location + ": "
                + String.format("host=%s, port=%d, authKey=%s", host, port, "****"));

        return config;
    }
}
