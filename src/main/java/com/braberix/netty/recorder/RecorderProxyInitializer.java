package com.braberix.netty.recorder;

import io.netty.channel.ChannelHandlerContext;

/**
 * This interface describes API for initializing a Recording (ApiRecorder) proxy pipeline.
 */
public interface RecorderProxyInitializer {

    // ====================================== Methods =============================================

    /**
     * Initialize the specified underlying pipeline for an inbound connection on this endpoint.
     * @param ctx the channel handler context for the inbound connection.
     */
    void init(ChannelHandlerContext ctx) throws Exception;

}
