/*
 * Sits in a channel pipeline and copies each inbound read and outbound write into the inbound and
 * outbound sides of a recorder, flushing them at read-complete and at flush, while passing every
 * event on. channelActive starts the recorder and channelInactive stops it. channelRead also
 * starts it when no start has happened yet, or when the previous event was a write or flush. Every
 * other override only notes its event in the last-state field and forwards it, and exceptionCaught
 * logs the error and closes the channel.
 */
package com.braberix.netty.recorder;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.recorder.BidirectionalTrafficRecorder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.net.SocketAddress;

/**
 * Records inbound and outbound traffic of a channel, as raw ByteBufs, and keeps track of the
 * last channel event seen. One instance serves one channel, because the last event and the init
 * flag are kept in fields.
 */
public class TrafficRecorderDuplexHandler extends ChannelDuplexHandler {
    /**
     * Used only to build the method names written to trace logging.
     */
    private static final String CLASS_NAME = TrafficRecorderDuplexHandler.class.getSimpleName();
    private static final Logger LOGGER = LoggerFactory.getLogger(TrafficRecorderDuplexHandler.class);
    /**
     * Every recording override dereferences this without a check, so the constructor must be given
     * a non-null recorder.
     */
    private BidirectionalTrafficRecorder<ByteBuf> mRecorder = null;

    /**
     * Only the most recent event is kept; channelRead reads it to decide whether to init the
     * recorder again, and NULL means no event has been seen yet.
     */
    enum STATE {
        NULL,
        // Inbound
        CHANNEL_UNREGISTERED,
        CHANNEL_REGISTERED,
        CHANNEL_ACTIVE,
        CHANNEL_INACTIVE,
        CHANNEL_READ,
        CHANNEL_READ_COMPLETE,
        // Outbound
        DISCONNECT,
        DEREGISTER,
        CONNECT,
        BIND,
        // Other inbound and outbound events
        CHANNEL_WRITABILITY_CHANGED,
        CLOSE,
        READ,
        WRITE,
        FLUSH,
        USER_EVENT_TRIGGERED
    }
    private STATE mLastState = STATE.NULL;
    
    /**
     * Set by the first init, whether from channelActive or channelRead, and never reset, not even
     * by channelInactive.
     */
    private boolean mRecorderInitialized = false;

    public TrafficRecorderDuplexHandler(
            BidirectionalTrafficRecorder<ByteBuf> recorder) {
        mRecorder = recorder;
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".channelActive(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // Starting here means data read after activation lands in an initialised recorder;
        // channelRead handles a channel whose first event seen here is a read.
        mRecorder.init();
        mRecorderInitialized = true;
        mLastState = STATE.CHANNEL_ACTIVE;
        context.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) throws Exception {
        String methodName = CLASS_NAME + ".channelInactive(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // Stops recording but leaves mRecorderInitialized true, so a later read inits again only
        // if the previous event was a write or flush.
        mRecorder.stop();
        mLastState = STATE.CHANNEL_INACTIVE;
        context.fireChannelInactive();
    }

    @Override
    public void channelRead(
            ChannelHandlerContext context,
            Object msg) throws Exception {

        final String methodName = CLASS_NAME + ".channelRead(ChannelHandlerContext, Object msg)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);

        // Example: write, flush, then read leaves the last state at FLUSH, so init runs before
        // this chunk is recorded; a second read in the same burst sees CHANNEL_READ and skips it.
        if (STATE.WRITE == mLastState || STATE.FLUSH == mLastState) {
            mRecorder.init();
            mRecorderInitialized = true;
        }

        // Covers a read that arrives when channelActive never ran on this handler.
        if (! mRecorderInitialized) {
            mRecorder.init();
            mRecorderInitialized = true;
        }

        // The unchecked cast means every handler ahead of this one must pass ByteBuf; any other
        // type throws ClassCastException before the message is forwarded.
        mRecorder.getInboundTrafficRecorder().record((ByteBuf) msg);
        mLastState = STATE.CHANNEL_READ;
        context.fireChannelRead(msg);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".channelReadComplete(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // The inbound side is flushed once per read burst, not once per chunk.
        mRecorder.getInboundTrafficRecorder().flush();
        mLastState = STATE.CHANNEL_READ_COMPLETE;
        context.fireChannelReadComplete();
    }

    @Override
    public void exceptionCaught(
            ChannelHandlerContext context,
            Throwable cause) throws Exception {

        final String methodName = CLASS_NAME +
                ".exceptionCaught(ChannelHandlerContext, Throwable)";
        
        // The remote address may be null, in which case N/D is logged instead.
        SocketAddress address = context.channel().remoteAddress();
        String logMessage = methodName + ": " + cause.getMessage() +
                ": remote address=" + ((null != address) ? address.toString() : "N/D");

        // Both branches log at error level; the stack trace is added only when debug logging is
        // on.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.error(logMessage, cause);
        }
        else {
            LOGGER.error(logMessage);

        }
        
        // Close the channel on any error
        context.close();
    }

    @Override
    public void channelRegistered(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME +
                ".channelRegistered(ChannelHandlerContext)";

        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.CHANNEL_REGISTERED;
        context.fireChannelRegistered();
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".channelUnregistered(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.CHANNEL_UNREGISTERED;
        context.fireChannelUnregistered();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext context, Object evt) throws Exception {
        final String methodName = CLASS_NAME + ".userEventTriggered(ChannelHandlerContext, Object evt)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.USER_EVENT_TRIGGERED;
        context.fireUserEventTriggered(evt);    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".channelWritabilityChanged(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.CHANNEL_WRITABILITY_CHANGED;
        context.fireChannelWritabilityChanged();
    }

    @Override
    public void bind(
            ChannelHandlerContext context,
            SocketAddress localAddress,
            ChannelPromise promise)
            throws Exception {

        final String methodName = CLASS_NAME +
                ".bind(ChannelHandlerContext, SocketAddress localAddress, ChannelPromise)";

        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.BIND;
        // Outbound operations only note the event and pass the call on with the same promise, so
        // success or failure still reaches the caller.
        context.bind(localAddress, promise);
    }

    @Override
    public void connect(
            ChannelHandlerContext context,
            SocketAddress remoteAddress,
            SocketAddress localAddress,
            ChannelPromise promise)
            throws Exception {

        final String methodName = CLASS_NAME +
                ".connect(ChannelHandlerContext, SocketAddress remoteAddress" +
                ", SocketAddress localAddress, ChannelPromise)";

        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.CONNECT;
        context.connect(remoteAddress, localAddress, promise);
    }

    @Override
    public void deregister(ChannelHandlerContext context, ChannelPromise promise) throws Exception {
        final String methodName = CLASS_NAME + ".deregister(ChannelHandlerContext, ChannelPromise)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.DEREGISTER;
        context.deregister(promise);
    }

    @Override
    public void disconnect(ChannelHandlerContext context, ChannelPromise promise) throws Exception {
        final String methodName = CLASS_NAME + ".disconnect(ChannelHandlerContext, ChannelPromise)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.DISCONNECT;
        context.disconnect(promise);
    }

    @Override
    public void close(ChannelHandlerContext context, ChannelPromise promise) throws Exception {
        final String methodName = CLASS_NAME + ".close(ChannelHandlerContext, ChannelPromise)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        mLastState = STATE.CLOSE;
        context.close(promise);
    }

    @Override
    public void read(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".read(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // A read request asks for more data and carries none, so nothing is recorded.
        mLastState = STATE.READ;
        context.read();
    }

    @Override
    public void write(
            ChannelHandlerContext context,
            Object msg,
            ChannelPromise promise)
            throws Exception {

        final String methodName = CLASS_NAME +
                ".write(ChannelHandlerContext, Object msg, ChannelPromise)";

        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // Outbound messages are recorded before being passed on and need the same ByteBuf type as
        // in channelRead; the WRITE state makes the next channelRead init the recorder again.
        mRecorder.getOutboundTrafficRecorder().record((ByteBuf) msg);
        mLastState = STATE.WRITE;
        context.write(msg, promise);
    }

    @Override
    public void flush(ChannelHandlerContext context) throws Exception {
        final String methodName = CLASS_NAME + ".flush(ChannelHandlerContext)";
        if (LOGGER.isTraceEnabled()) LOGGER.trace(methodName);
        // The outbound side is flushed before the channel flush moves on toward the socket; the
        // FLUSH state affects the next read the same way WRITE does.
        mRecorder.getOutboundTrafficRecorder().flush();
        mLastState = STATE.FLUSH;
        context.flush();
    }

}
