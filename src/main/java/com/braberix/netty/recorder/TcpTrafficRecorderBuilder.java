/*
 * Turns the parsed launcher arguments into a Netty recorder server for TCP. It checks the remote
 * host, remote port and mode, builds a server-side TLS context from the keystore only when TLS is
 * asked for, and wires an initializer that proxies to the remote address and records each
 * connection's traffic through a file recorder factory. Each argument problem is thrown as
 * IllegalArgumentException; the launcher tests expect each one as a single message followed by the
 * usage.
 */
package com.braberix.netty.recorder;

import com.braberix.ApiRecorderArgs;
import com.braberix.launcher.CliLauncherArg;
import com.braberix.launcher.CliLauncherArgs;
import com.braberix.recorder.DfltRecorderFileSpecPair;
import com.braberix.recorder.TrafficRecorderBuilder;
import com.braberix.recorder.TrafficRecorderServer;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.InetSocketAddress;

/**
 * Builds a recorder of TCP traffic: a Netty server that records each connection's traffic to a pair
 * of files while it proxies the connection to the remote host and port.
 */
public class TcpTrafficRecorderBuilder extends TrafficRecorderBuilder {

    private static final Class<?> CLASS = TcpTrafficRecorderBuilder.class;
    private static final String CLASS_NAME = CLASS.getName();

    /**
     * The wildcard address: with no local host given, the listener accepts connections on every
     * IPv4 interface.
     */
    private static final String ALL_INTERFACES = "0.0.0.0";


    public TcpTrafficRecorderBuilder() {
    }


    @Override
    protected TrafficRecorderServer doBuild() {
        final String methodSpec = CLASS_NAME + ".doBuild()";
        CliLauncherArgs launcherArgs = getLauncherArgs();

        // The remote host and port have no defaults.
        String remoteHost = (String)launcherArgs.getValue(ApiRecorderArgs.RemoteHostArg);
        // A missing remote host gives "missing 'H' argument", as the launcher test for "-p 1 -P
        // 80" expects.
        if (remoteHost == null) throw missingArgument(methodSpec, ApiRecorderArgs.RemoteHostArg);
        Integer remotePort = (Integer)launcherArgs.getValue(ApiRecorderArgs.RemotePortArg);
        if (remotePort == null) throw missingArgument(methodSpec, ApiRecorderArgs.RemotePortArg);

        // Mode defaults to proxy. Router is recognized but refused, and any other value, e.g.
        // "tunnel", gets "expected proxy or router".
        String mode = (String)launcherArgs.getValue(ApiRecorderArgs.ModeArg, "proxy");
        if ("router".equals(mode)) {
            throw new IllegalArgumentException(methodSpec + ": " +
                    "invalid value for the '" + ApiRecorderArgs.ModeArg.getCliArgKey() +
                    "' argument - router is currently not supported");
        }
        else if (!"proxy".equals(mode)) {
            throw new IllegalArgumentException(methodSpec + ": " +
                    "invalid value for the '" + ApiRecorderArgs.ModeArg.getCliArgKey() +
                    "' argument - expected proxy or router");
        }

        // TLS only when asked for: the keystore is read only then.
        SslContext sslContext = null;
        // Any value of the TLS argument turns TLS on here. A keystore that can't be read, e.g. a
        // jks_file of "none.jks", is reported under the jks_file key, so the message names the
        // argument to change.
        if (launcherArgs.getValue(ApiRecorderArgs.UseTlsArg) != null) {
            try {
                sslContext = SslContextBuilder.forServer(getKeyManagerFactoryBuilder().build()).build();
            } catch (Exception e) {
                throw new IllegalArgumentException(methodSpec + ": " +
                        "cannot use the keystore of the '" + ApiRecorderArgs.JksFileArg.getCliArgKey() +
                        "' argument - " + e.getMessage(), e);
            }
        }

        // The local host and port fall back as the builder's getters give them; only the host has
        // a default here.
        String localHost = (getLocalHost() != null) ? getLocalHost() : ALL_INTERFACES;
        // The sslContext stays null unless TLS was asked for above.
        NettyTrafficRecorderInitializer initializer = new NettyTrafficRecorderInitializer(
                new InetSocketAddress(remoteHost, remotePort),
                sslContext,
                new NettyBidirectionalTrafficFileRecorderFactory(new DfltRecorderFileSpecPair(getRecordingDirectory())));
        return new NettyTrafficRecorderServer(localHost, getLocalPort(), initializer);
    }


    /**
     * Returns the exception rather than throwing it, so each call site can write "throw
     * missingArgument(...)" and the compiler knows that path ends.
     */
    private static IllegalArgumentException missingArgument(String methodSpec, CliLauncherArg arg) {
        return new IllegalArgumentException(methodSpec + ": " + "missing '" + arg.getCliArgKey() + "' argument");
    }
}
