/*
 * Defines the API Recorder's command line arguments as CliLauncherArg constants and collects their
 * Apache Commons CLI Option objects into one shared Options set. Each constant is made by newArg,
 * which pairs a CLI key and an environment key with an initializer that configures an
 * Option.Builder. The Option is built and registered only when the ApacheCliLauncherArg invokes
 * initOption. getLauncherArgs hands that same shared Options to every ApacheCliLauncherArgs it
 * creates, so the set holds exactly those options whose initOption has run.
 */
package com.braberix;

import com.braberix.launcher.CliLauncherArg;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.launcher.apachecli.ApacheCliLauncherArg;
import com.braberix.launcher.apachecli.ApacheCliLauncherArgs;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Definitions for command line arguments for configuring an API Recorder.
 */
public class ApiRecorderArgs {

    /**
     * Callback that fills in an Option.Builder already created with the argument's key; each
     * constant supplies one as an anonymous class.
     */
    private interface OptionBuilderInitializer {
        void init(Option.Builder builder);
    }


    /**
     * Shared by every argument and by every CliLauncherArgs returned from getLauncherArgs. It is
     * declared before the argument constants because static fields initialize in textual order, so
     * it is non-null by the time those constants are created.
     */
    private static final Options OPTIONS = new Options();

    /**
     * Its only caller is initOption inside newArg, so options reach OPTIONS one at a time as each
     * argument builds its Option.
     */
    private static void register(Option option) {
        OPTIONS.addOption(option);
    }


    /**
     * Every call passes the same OPTIONS instance; only the launch script name differs between the
     * returned objects.
     */
    public static CliLauncherArgs getLauncherArgs(String launchScriptName) {
        return new ApacheCliLauncherArgs(launchScriptName, OPTIONS);
    }


    /**
     * Builds an argument whose Option is created on demand. The builder starts from cliKey,
     * builderInitializer sets arity, type and description, and the built Option is registered
     * before it is returned.
     */
    private static CliLauncherArg newArg(String cliKey, String envKey,
                                         OptionBuilderInitializer builderInitializer) {
        return new ApacheCliLauncherArg(cliKey, envKey) {
            @Override
            protected Option initOption() {
                // cliKey is the short option name, so the argument appears on the command line as
                // a single dash plus the key, for example -p or -jks_file.
                Option.Builder builder = Option.builder(cliKey);
                builderInitializer.init(builder);
                Option option = builder.build();

                // Without this call the Option would exist only inside this argument and would be
                // absent from the Options passed to ApacheCliLauncherArgs.
                ApiRecorderArgs.register(option);

                return option;
            }
        };
    }


    /**
     * Stop argument. If specified, we shut down an API Recorder. Which API Recorder is stopped
     * is determined by the port number of its admin server.
     */
    public static final CliLauncherArg StopArg
            = newArg("stop", "braberix.recorder.stop", new OptionBuilderInitializer() {
        @Override
        public void init(Option.Builder builder) {
            // hasArg(false) makes this a bare flag: -stop takes no value, so only its presence
            // matters.
            builder.hasArg(false)
                    .required(false)
                    .desc("Stops/shuts down an API Recorder. " +
                            "Which API Recorder is stopped is determined by the port number of its admin server.");
        }
    });

    /**
     * Host argument, e.g., -h 10.0.0.5.
     */
    public static final CliLauncherArg HostArg =
            newArg("h", "braberix.recorder.host", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // Exactly one value is expected, and no type is set, so Commons CLI treats it
                    // as a String.
                    builder.hasArg()
                            .numberOfArgs(1)
                            .required(false)
                            .desc("Recorder host. Useful when there are multiple network interfaces.");
                }
            });

    /**
     * Port argument, e.g., -p 10000.
     */
    public static final CliLauncherArg PortArg =
            newArg("p", "braberix.recorder.port", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // type(Integer.class) lets Commons CLI convert the single value to an Integer
                    // when a parsed value is requested, so -p 10000 yields 10000.
                    builder.hasArg()
                            .numberOfArgs(1)
                            .required(false)
                            .type(Integer.class)
                            .desc("Recorder local port number.");
                }
            });

    /**
     * Mode argument, e.g., -m proxy.
     */
    public static final CliLauncherArg ModeArg =
            newArg("m", "braberix.recorder.mode", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // hasArg(true) already allows one value, so no numberOfArgs is needed;
                    // optionalArg(false) means -m must be followed by a value.
                    builder.hasArg(true)
                            .optionalArg(false)
                            .required(false)
                            .type(String.class)
                            .desc("Mode of capturing traffic." +
                                    " Expected value is proxy or router." +
                                    " Defaults to proxy if not specified.");
                }
            });

    /**
     * Remote host argument, e.g., -H 10.0.0.6.
     */
    public static final CliLauncherArg RemoteHostArg =
            newArg("H", "braberix.recorder.remote.host", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // Takes one required value, either a host name or an IP address, as a String.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Remote host name or IP address.");
                }
            });

    /**
     * Remote port number argument, e.g., -P 8080.
     */
    public static final CliLauncherArg RemotePortArg =
            newArg("P", "braberix.recorder.remote.port", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // Typed as Integer like PortArg; -P and -p are separate options because
                    // Commons CLI option names are case-sensitive.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .type(Integer.class)
                            .desc("Port number for the remote server.");
                }
            });

    /**
     * Recording destination directory argument, e.g., `-d recordings`.
     */
    public static final CliLauncherArg RecordingDirArg =
            newArg("d", "braberix.recorder.dir", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // The value is taken as a directory path string, for example recordings.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Directory destination for the recordings.");
                }
            });

    /**
     * Use TLS/SSL argument, e.g., `-tls jks`.
     */
    public static final CliLauncherArg UseTlsArg =
            newArg("tls", "braberix.recorder.tls", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // The single value both turns TLS on and names the certificate format; the
                    // description allows pem or jks, but nothing here checks it.
                    builder.hasArg()
                            .optionalArg(false)
                            .required(false)
                            .type(String.class)
                            .desc("TLS/SSL will be used if specified. The value denotes the format for the certificate and key - pem or jks (Java KeyStore).");
                }
            });

    /**
     * JKS file containing the cert(s) to use, e.g., -jks_file keystore.jks, or classpath:xxx.jks to
     * load from the classpath.
     */
    public static final CliLauncherArg JksFileArg =
            newArg("jks_file", "braberix.recorder.tls.jks.file", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // A classpath: prefix is passed through as part of the value; this class does
                    // not interpret it.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Java KeyStore (JKS) file containing the TLS/SSL cert(s) to use." +
                                    " classpath:<KeyStoreFileName> will cause the file to be loaded" +
                                    " from the classpath.");
                }
            });

    /**
     * JKS password, e.g., -jks_password secret
     */
    public static final CliLauncherArg JksPasswordArg =
            newArg("jks_password", "braberix.recorder.tls.jks.password", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // One string value, taken as given with no type conversion.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Password to access the Java KeyStore (JKS).");
                }
            });

    /**
     * Password for private key in JKS, e.g., -key_password pass
     */
    public static final CliLauncherArg KeyPasswordArg =
            newArg("key_password", "braberix.recorder.tls.key_password", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // One string value for the private key in the keystore, separate from the
                    // keystore password.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Password for the key.");
                }
            });

    /**
     * Admin HTTP server host, e.g., -admin_host 10.0.0.5. Useful when there are multiple network interfaces.
     */
    public static final CliLauncherArg AdminHostArg =
            newArg("admin_host", "braberix.recorder.admin.host", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // When this is absent or blank, ApiRecorderInit falls back to 127.0.0.1.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Admin server host. Useful when there are multiple network interfaces.");
                }
            });

    /**
     * Admin HTTP server port number, e.g., -admin_port 8887.
     */
    public static final CliLauncherArg AdminPortArg =
            newArg("admin_port", "braberix.recorder.admin.port", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // No type is set, so the value stays a String. ApiRecorderInit parses it with
                    // Integer.valueOf and uses 8881 when it is absent or blank, so -admin_port
                    // 8887 yields port 8887.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Admin server port number");
                }
            });

    /**
     * Key to secure the admin HTTP server, e.g., -admin_key secret.
     */
    public static final CliLauncherArg AdminKeyArg =
            newArg("admin_key", "braberix.recorder.admin.key", new OptionBuilderInitializer() {
                @Override
                public void init(Option.Builder builder) {
                    // When this is absent or blank, ApiRecorderInit substitutes its own default
                    // key.
                    builder.hasArg(true)
                            .numberOfArgs(1)
                            .optionalArg(false)
                            .required(false)
                            .desc("Value of the key/passphrase, if the admin server is secured.");
                }
            });


    /**
     * All members are static; this empty protected constructor only allows subclassing.
     */
    protected ApiRecorderArgs() { }
}
