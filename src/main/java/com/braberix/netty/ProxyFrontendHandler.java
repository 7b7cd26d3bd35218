package com.braberix.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.util.ReferenceCountUtil;

import javax.net.ssl.SSLException;

import java.net.InetSocketAddress;

/**
 * The client side of the proxy: connects each accepted connection to the destination and hands the
 * client's bytes on to it. The {@link ProxyBackendHandler} hands the destination's bytes back.
 */
public class ProxyFrontendHandler extends ChannelInboundHandlerAdapter {

    private static SslContext sClientSslContext = null;

    private final InetSocketAddress mDestination;
    private final boolean mUseTls;
    private Channel mOutboundChannel = null;


    /**
     * @param destination the remote host and port
     * @param useTls true when the client's side is TLS; the destination side is TLS then too
     */
    public ProxyFrontendHandler(InetSocketAddress destination, boolean useTls) {
        mDestination = destination;
        mUseTls = useTls;
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        final Channel inboundChannel = ctx.channel();

        // The connection to the destination runs on the client's event loop, and reads only when asked.
        Bootstrap bootstrap = new Bootstrap()
                .group(inboundChannel.eventLoop())
                .channel(inboundChannel.getClass())
                .option(ChannelOption.AUTO_READ, false)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel outboundChannel) throws SSLException {
                        if (mUseTls) {
                            outboundChannel.pipeline().addLast(clientSslContext().newHandler(
                                    outboundChannel.alloc(), mDestination.getHostString(), mDestination.getPort()));
                        }
                        outboundChannel.pipeline().addLast(new ProxyBackendHandler(inboundChannel));
                    }
                });
        mOutboundChannel = bootstrap.connect(mDestination).addListener((ChannelFutureListener) future -> {
            if (future.isSuccess()) {
                inboundChannel.read();
            }
            else {
                inboundChannel.close();
            }
        }).channel();
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (mOutboundChannel.isActive()) {
            relay(msg, ctx.channel(), mOutboundChannel);
        }
        else {
            ReferenceCountUtil.release(msg);
        }
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (mOutboundChannel != null) {
            closeOnFlush(mOutboundChannel);
        }
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        closeOnFlush(ctx.channel());
    }


    /**
     * The TLS context for the destination side. It accepts the destination's certificate unchecked:
     * the destination is commonly a test server with a self-signed certificate.
     */
    private static synchronized SslContext clientSslContext() throws SSLException {
        if (sClientSslContext == null) {
            sClientSslContext = SslContextBuilder.forClient()
                    .trustManager(InsecureTrustManagerFactory.INSTANCE)
                    .build();
        }
        return sClientSslContext;
    }


    /**
     * Writes what {@code from} read to {@code to}, and asks {@code from} for its next read once that
     * was written; a failed write closes {@code to}.
     */
    static void relay(Object msg, Channel from, Channel to) {
        to.writeAndFlush(msg).addListener((ChannelFutureListener) future -> {
            if (future.isSuccess()) {
                from.read();
            }
            else {
                future.channel().close();
            }
        });
    }


    /**
     * Closes the channel once what was written to it has been flushed.
     */
    static void closeOnFlush(Channel channel) {
        if (channel.isActive()) {
            channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
