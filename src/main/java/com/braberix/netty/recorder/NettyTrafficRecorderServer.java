/*
 * Runs a TCP listener on a configured host and port, and each accepted connection gets its
 * pipeline from a caller-supplied channel handler. The constructor checks and stores the address.
 * start() builds a one-thread boss group and a two-thread worker group, binds, and blocks until
 * the bind finishes. stop() shuts both groups down through the fields that start() filled, so
 * start() must run before stop(); otherwise stop() dereferences null groups.
 */
package com.braberix.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.recorder.TrafficRecorderServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.Future;

import java.util.concurrent.TimeUnit;

/**
 * A Netty-based implementation of a TrafficRecorderServer.
 */
public class NettyTrafficRecorderServer implements TrafficRecorderServer {

    // ======================================== Data Members ==========================================

    private static final String CLASS_NAME = NettyTrafficRecorderServer.class.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(NettyTrafficRecorderServer.class);

    private final String mHost;
    private final int mPort;
    /**
     * Installed as the child handler, so it applies to every accepted connection and not to the
     * listening socket itself.
     */
    private ChannelHandler mChannelInitializer = null;
    private EventLoopGroup mBossGroup = null;
    private EventLoopGroup mWorkerGroup = null;


    // ================================ Constructors and Initialization =================================

    public NettyTrafficRecorderServer(String host, int port, ChannelHandler channelInitializer) {
        String signature = CLASS_NAME + ".NettyTrafficRecorderServer(" +
                "String host, int port, ChannelHandler channelInitializer)";

        // null is checked first so trim() is never called on it; a host made only of whitespace is
        // rejected too, because trim() leaves an empty string.
        if (host == null || host.trim().length() <= 0) {
            throw new IllegalArgumentException(signature + ": " +
                    "expected a non-empty host argument but got '" + host + "'");
        }
        this.mHost = host;

        // Zero and negative ports throw here, e.g. 0 or -1, while any positive value is stored.
        if (port <= 0) {
            throw new IllegalArgumentException(signature + ": " +
                    "expected a postitive port number argument but got '" + port + "'");
        }
        this.mPort = port;

        this.mChannelInitializer = channelInitializer;
    }


    // ============================================== Getters ===========================================

    public String getHost() {
        return mHost;
    }


    public int getPort() {
        return mPort;
    }


    // ========================================= TrafficRecorderServer ==================================

    @Override
    public void start() throws Exception {
        final String methodSpec = CLASS_NAME + ".start()";
        if (LOGGER.isDebugEnabled()) LOGGER.debug(methodSpec + ": " + "initializing Netty...");

        // Configure Netty EventLoopGroups and ChannelHandler.
        mBossGroup = new NioEventLoopGroup(1);
        // The boss group accepts connections on its single thread and hands each accepted channel
        // to one of the two worker threads, which then do that channel's I/O.
        mWorkerGroup = new NioEventLoopGroup(2);
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(mBossGroup, mWorkerGroup);
        bootstrap.channel(NioServerSocketChannel.class);
        bootstrap.childHandler(mChannelInitializer);
        // With auto-read off, an accepted connection reads no data until something in its pipeline
        // calls read().
        bootstrap.childOption(ChannelOption.AUTO_READ, false);
        if (LOGGER.isDebugEnabled()) LOGGER.debug(methodSpec + ": " + "Netty initialized: " + bootstrap.toString());

        // Start the server
        if (LOGGER.isInfoEnabled()) LOGGER.info(methodSpec + ": " + "binding to " + mHost + ":" + mPort + "...");
        // bind() returns at once, so its outcome arrives through the future; the listener logs
        // success or failure on an event loop thread.
        ChannelFuture future = bootstrap.bind(mHost, mPort);
        future.addListener(new ChannelFutureListener() {
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                if (channelFuture.isSuccess()) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(methodSpec + ": " + "listening on " + mHost + ":" + mPort);
                    }
                }
                else {
                    Throwable e = channelFuture.cause();
                    LOGGER.error(methodSpec + ": " + "binding to " + mHost + ":" + mPort + " failed due to " + e);
                }
            }
        });
        // Blocks the caller until the bind completes; if the bind failed, sync() rethrows its
        // cause, so start() propagates the failure to the caller as well as logging it.
        future.sync();  // might throw an InterruptedException
    }


    @Override
    public void stop() {
        final String methodSpec = CLASS_NAME + ".stop()";
        if (LOGGER.isInfoEnabled()) LOGGER.info(methodSpec + ": " + "stopping " + mHost + ":" + mPort + " listener...");

        // Shutdown Boss group
        Future bossFuture = mBossGroup.shutdownGracefully(0, 200, TimeUnit.MILLISECONDS);
        // A quiet period of 0 and a 200 ms timeout let the group stop promptly, and sync() waits
        // for it to terminate; the boss group goes first, so new connections stop being accepted
        // before the workers wind down.
        try {
            bossFuture.sync();
        } catch (InterruptedException e) {
            // ignored
        }

        // Shutdown Worker group
        Future workerFuture = mWorkerGroup.shutdownGracefully(0, 200, TimeUnit.MILLISECONDS);
        // Workers are shut down only after the boss group has terminated, with the same zero quiet
        // period and 200 ms timeout.
        try {
            workerFuture.sync();
        } catch (InterruptedException e) {
            // ignored
        }

        if (LOGGER.isInfoEnabled()) LOGGER.info(methodSpec + ": " + "listener on " + mHost + ":" + mPort + " stopped");
    }

}
