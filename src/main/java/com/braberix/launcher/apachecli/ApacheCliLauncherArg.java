package com.braberix.launcher.apachecli;

import com.braberix.launcher.CliLauncherArg;

import org.apache.commons.cli.Option;

/**
 * A command line argument backed by an Apache Commons CLI {@link Option}. The second key names the Java
 * system property that can give the argument's value instead of the command line.
 */
public abstract class ApacheCliLauncherArg implements CliLauncherArg {

    private final String mCliKey;
    private final String mEnvKey;
    private final Option mOption;


    /**
     * @param cliKey the key on the command line
     * @param envKey the name of the Java system property for this argument
     */
    protected ApacheCliLauncherArg(String cliKey, String envKey) {
        mCliKey = cliKey;
        mEnvKey = envKey;
        mOption = initOption();
    }


    @Override
    public String getCliArgKey() {
        return mCliKey;
    }


    public String getEnvKey() {
        return mEnvKey;
    }


    Option getOption() {
        return mOption;
    }


    /**
     * Creates (and registers, where the subclass keeps a set of options) the Option for this argument.
     * Called once, by the constructor.
     */
    protected abstract Option initOption();
}
