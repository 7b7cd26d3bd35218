package com.braberix.launcher;

/**
 * Initializes a launcher from its command line arguments.
 */
public abstract class CliLaunchableInit {

    private final CliLauncherArgs mArgs;


    protected CliLaunchableInit(CliLauncherArgs args) {
        mArgs = args;
    }


    public CliLauncherArgs getArgs() {
        return mArgs;
    }


    /**
     * Parses the command line and tells which command it gives.
     *
     * @param cliArgs the command line arguments
     * @return STOP when the stop argument is present, START otherwise
     * @throws IllegalArgumentException for an unknown option or a missing option value
     */
    public Launchable.Command init(String[] cliArgs) {
        mArgs.parse(cliArgs);
        Launchable.Command command = Boolean.TRUE.equals(mArgs.getValue(getStopArg()))
                ? Launchable.Command.STOP : Launchable.Command.START;
        postInit(command);
        return command;
    }


    protected abstract void postInit(Launchable.Command command);

    protected abstract CliLauncherArg getStopArg();
}
