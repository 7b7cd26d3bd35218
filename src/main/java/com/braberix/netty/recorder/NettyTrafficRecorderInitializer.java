/*
 * Builds the pipeline of each new channel: an optional TLS handler, then a traffic-recording
 * handler, then a ProxyFrontendHandler given the destination and whether TLS was added. Each call
 * asks the factory for a fresh recorder, so every channel records into its own recorder.
 */
package com.braberix.netty.recorder;

import com.braberix.netty.ProxyFrontendHandler;
import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslContext;

import java.net.InetSocketAddress;

public class NettyTrafficRecorderInitializer extends ChannelInitializer<Channel> {
    private final InetSocketAddress mDestination;
    private final SslContext mSslContext;

    /**
     * Set once by the constructor; if it were null, initChannel would fail with a
     * NullPointerException when asking for a recorder.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private BidirectionalTrafficRecorderFactory<ByteBuf> mRecorderFactory = null;

    public NettyTrafficRecorderInitializer(InetSocketAddress destination,
                                           SslContext sslContext,
                                           BidirectionalTrafficRecorderFactory<ByteBuf> recorderFactory) {
        mDestination = destination;
        mSslContext = sslContext;
        mRecorderFactory = recorderFactory;
    }

    @Override
    public void initChannel(Channel inboundChannel) throws Exception {
        ChannelPipeline pipeline = inboundChannel.pipeline();
        // Stays false when no SSL context was given; it is handed to ProxyFrontendHandler to tell
        // it whether a TLS handler sits in this pipeline.
        boolean useTls = false;

        //
        // SSL/TLS
        //
        if (mSslContext != null) {
            useTls = true;
            // Added before the recorder, so inbound bytes are decrypted before they are recorded
            // and outbound writes are recorded as plaintext before TLS encrypts them.
            pipeline.addLast(
                    "tls-proxy2server",
                    mSslContext.newHandler(inboundChannel.alloc()));
        }

        //
        // Traffic Recorder
        //
        BidirectionalTrafficRecorder<ByteBuf> trafficRecorder = mRecorderFactory.getTrafficRecorder();
        // A new handler for each channel is needed because the handler keeps its last event and
        // init flag in fields.
        TrafficRecorderDuplexHandler recorderHandler = new TrafficRecorderDuplexHandler(trafficRecorder);
        pipeline.addLast(recorderHandler);

        //
        // Proxy frontend handler
        //
        pipeline.addLast(new ProxyFrontendHandler(mDestination, useTls));
    }

}
