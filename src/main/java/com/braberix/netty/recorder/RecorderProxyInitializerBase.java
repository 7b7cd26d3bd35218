package com.braberix.netty.recorder;

import com.braberix.common.type.Builder;
import com.braberix.proxy.NetworkProxyFactory;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.proxy.ProxyHandler;

/**
 * This is the root base class for initializing a Recording (ApiRecorder) proxy pipeline.
 * Subclasses of this class provide the actual pipeline initialization.
 */
public abstract class RecorderProxyInitializerBase implements RecorderProxyInitializer {

    // ===================================== Data Members =========================================

    /**
     * All three collaborators stay null until their setters run, and nothing here checks that they
     * were set before init(ctx) is called.
     */
    private BidirectionalTrafficRecorderFactory<ByteBuf> mRecorderFactory = null;
    private Builder<ChannelHandler> mTlsHandlerBuilder = null;
    /**
     * The factory produces Netty ProxyHandler instances for the outgoing side of the proxy
     * pipeline.
     */
    private NetworkProxyFactory<ProxyHandler> mProxyFactory = null;


    // ==================================== Constructors ==========================================

    protected RecorderProxyInitializerBase() {
    }


    // =========================================== Methods =========================================

    /**
     * Sets the factory for the bidirectional traffic recorders.
     * @param recorderFactory the factory for creating bidirectional traffic recorders.
     */
    public void setTrafficRecorderFactory(BidirectionalTrafficRecorderFactory<ByteBuf> recorderFactory) {
        // A plain field write with no null check.
        this.mRecorderFactory = recorderFactory;
    }

    public BidirectionalTrafficRecorderFactory<ByteBuf> getTrafficRecorderFactory() {
        return mRecorderFactory;
    }


    public Builder<ChannelHandler> getTlsHandlerBuilder() {
        return mTlsHandlerBuilder;
    }


    public void setTlsHandlerBuilder(Builder<ChannelHandler> tlsHandlerBuilder) {
        this.mTlsHandlerBuilder = tlsHandlerBuilder;
    }


    public NetworkProxyFactory<ProxyHandler> getProxyFactory() {
        return mProxyFactory;
    }


    public void setProxyFactory(NetworkProxyFactory<ProxyHandler> proxyFactory) {
        this.mProxyFactory = proxyFactory;
    }


    // ================================= RecorderProxyInitializer ==================================

    abstract public void init(ChannelHandlerContext ctx) throws Exception;

}
