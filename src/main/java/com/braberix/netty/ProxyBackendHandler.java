/*
 * Relays bytes from the destination back to the client's channel, one read at a time, and closes
 * the client's channel once the destination's closes.
 */
package com.braberix.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * The destination side of the proxy: hands the destination's bytes back to the client's channel.
 */
public class ProxyBackendHandler extends ChannelInboundHandlerAdapter {

    private final Channel mInboundChannel;


    public ProxyBackendHandler(Channel inboundChannel) {
        mInboundChannel = inboundChannel;
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // The destination channel is created with auto-read off, so its first read must be asked
        // for here; relay asks for each later one once a write has finished.
        ctx.read();
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        ProxyFrontendHandler.relay(msg, ctx.channel(), mInboundChannel);
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        ProxyFrontendHandler.closeOnFlush(mInboundChannel);
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // An error closes the destination channel once it is flushed; channelInactive then closes
        // the client's channel.
        ProxyFrontendHandler.closeOnFlush(ctx.channel());
    }
}
