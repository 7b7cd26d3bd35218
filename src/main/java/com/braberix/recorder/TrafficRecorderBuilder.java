/*
 * Turns parsed launcher arguments into a listening host and port, a key manager factory builder
 * for TLS and a recording directory, then asks a subclass to build the server from them. build()
 * runs init() before doBuild(), so a subclass can read the getters already filled in.
 * setLauncherArgs() has to be called before build(), since init() reads from those arguments.
 */
package com.braberix.recorder;

import com.braberix.ApiRecorderArgs;
import com.braberix.common.type.Builder;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.security.KeyManagerFactoryBuilder;
import com.braberix.security.KeyStoreConfig;

import javax.net.ssl.KeyManagerFactory;

/**
 * A base class for a recording proxy's builder classes.
 */
public abstract class TrafficRecorderBuilder {

    // ====================================== Data Members =====================================

    private static final Class<?> CLASS = TrafficRecorderBuilder.class;
    private static final String CLASS_NAME = CLASS.getName();

    private CliLauncherArgs mLauncherArgs = null;
    private String mLocalHost = null;
    /**
     * -1 marks a port not yet read; after init() returns, this value is positive.
     */
    private int mLocalPort = -1;
    private String mRecordingDirectory = null;
    private Builder<KeyManagerFactory> mKeyManagerFactoryBuilder = null;


    // ======================================= Constructors =====================================

    protected TrafficRecorderBuilder() {
    }


    // ======================================= Methods ==========================================

    public CliLauncherArgs getLauncherArgs() {
        return mLauncherArgs;
    }

    public void setLauncherArgs(CliLauncherArgs launcherArgs) {
        mLauncherArgs = launcherArgs;
    }


    public int getLocalPort() {
        return mLocalPort;
    }


    public String getLocalHost() {
        return mLocalHost;
    }


    public String getRecordingDirectory() {
        return mRecordingDirectory;
    }


    public Builder<KeyManagerFactory> getKeyManagerFactoryBuilder() {
        return mKeyManagerFactoryBuilder;
    }


    protected void init() {
        final String methodSpec = CLASS_NAME + ".init()";

        // ---
        // Extract port, hostname and directory args.
        // ---
        mLocalHost = (String)mLauncherArgs.getValue(ApiRecorderArgs.HostArg, null);

        // Unlike the host, the port is read with no default, so a missing port argument throws; a
        // value of another type fails the Integer cast with a ClassCastException.
        Integer port = (Integer)mLauncherArgs.getValue(ApiRecorderArgs.PortArg);
        if (port == null) {
            throw new IllegalArgumentException(methodSpec + ": " + "missing '" +
                    ApiRecorderArgs.PortArg.getCliArgKey() + "' argument");
        }
        mLocalPort = port.intValue();
        // Only positive ports pass: e.g. 8443 is kept, while 0 or -5 throw with the offending
        // value in the message.
        if (mLocalPort <= 0) {
            throw new IllegalArgumentException(methodSpec + ": " +
                    "invalid value for the '" + ApiRecorderArgs.PortArg.getCliArgKey() +
                    "' argument - expected a positive value for port number" +
                    " but got '" + mLocalPort + "'");
        }

        // Determine what security TLS material to use.
        String useTls = (String)mLauncherArgs.getValue(ApiRecorderArgs.UseTlsArg, "jks");
        // The TLS lookup passes jks as its default, so a missing argument takes this keystore
        // branch; pem and every other value throw, so init() returns only for the jks choice.
        if ("jks".equals(useTls)) {
            // Construct a KeyManagerFactory from the JKS file.
            String jksFile = (String)mLauncherArgs.getValue(ApiRecorderArgs.JksFileArg, "classpath:braberix.jks");
            String jksPassword = (String)mLauncherArgs.getValue(ApiRecorderArgs.JksPasswordArg, "storepass");
            String keyPassword = (String)mLauncherArgs.getValue(ApiRecorderArgs.KeyPasswordArg, "keypass");

            // The keystore file, store password and key password, each read with its own default,
            // go into the config that the key manager factory builder is created from.
            KeyStoreConfig config = new KeyStoreConfig();
            config.setKeyStoreFileSpec(jksFile);
            config.setKeyStorePassword(jksPassword);
            config.setKeyPassword(keyPassword);

            mKeyManagerFactoryBuilder = new KeyManagerFactoryBuilder(config);
            // The recording directory is read only on this branch and defaults to the current
            // directory; because the other branches throw, it is set whenever init() returns.
            mRecordingDirectory = (String)mLauncherArgs.getValue(ApiRecorderArgs.RecordingDirArg, ".");
        }
        else if ("pem".equals(useTls)) {
            throw new IllegalArgumentException(methodSpec + ": " +
                    "invalid value for the '" + ApiRecorderArgs.UseTlsArg.getCliArgKey() +
                    "' argument - pem is currently not supported");
        }
        else {
            throw new IllegalArgumentException(methodSpec + ": " +
                    "invalid value for the '" + ApiRecorderArgs.UseTlsArg.getCliArgKey() +
                    "' argument - expected jks or pem");
        }
    }


    public TrafficRecorderServer build() {
        // Any argument error surfaces here as an IllegalArgumentException before doBuild() is
        // reached, so no server is built from input that failed these checks.
        init();
        return doBuild();
    }


    /**
     * Subclasses create the server here from the host, port, key manager factory builder and
     * recording directory that init() prepared.
     */
    protected abstract TrafficRecorderServer doBuild();

}
