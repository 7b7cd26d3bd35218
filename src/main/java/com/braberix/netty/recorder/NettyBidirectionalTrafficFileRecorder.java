package com.braberix.netty.recorder;

import com.braberix.recorder.BidirectionalTrafficFileRecorderBase;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends all inbound and outbound traffic to a pair of files.
 */
public class NettyBidirectionalTrafficFileRecorder extends BidirectionalTrafficFileRecorderBase<ByteBuf> {

    private boolean mFlushEachInboundRecord = false;
    private boolean mFlushEachOutboundRecord = false;

    public NettyBidirectionalTrafficFileRecorder(FileSpecPair pair) {
        super(pair);
    }


    //
    // Properties
    //

    /**
     * Returns true if each inbound record should be flushed, false otherwise. The default is false.
     * @return true if each inbound record should be flushed, false otherwise.
     */
    public boolean isFlushEachInboundRecord() { return mFlushEachInboundRecord; }

    /**
     * Sets whether each inbound record should be flushed.
     * @param flushEachInboundRecord true if each inbound record should be flushed, false otherwise
     */
    public void setFlushEachInboundRecord(boolean flushEachInboundRecord) { mFlushEachInboundRecord = flushEachInboundRecord; }

    /**
     * Returns true if each outbound record should be flushed, false otherwise. The default is false.
     * @return true if each outbound record should be flushed, false otherwise.
     */
    public boolean isFlushEachOutboundRecord() { return mFlushEachOutboundRecord; }

    /**
     * Sets whether each outbound record should be flushed.
     * @param flushEachOutboundRecord true if each outbound record should be flushed, false otherwise
     */
    public void setFlushEachOutboundRecord(boolean flushEachOutboundRecord) { mFlushEachOutboundRecord = flushEachOutboundRecord; }

    //
    // Helper methods
    //

    private static void recordTraffic(OutputStream outputStream, ByteBuf byteBuf, boolean isFlush)
            throws IOException {

        if (byteBuf == null) return;

        // Write the contents of the buffer to the output stream without changing the buffer's reader index.
        int len = byteBuf.readableBytes();
        if (len > 0) {
            byteBuf.getBytes(byteBuf.readerIndex(), outputStream, len);
            if (isFlush) outputStream.flush();
        }
    }


    //
    // Abstract method implementations
    //

    @Override
    protected void recordInbound(ByteBuf byteBuf, OutputStream os) throws IOException {
        recordTraffic(os, byteBuf, mFlushEachInboundRecord);
    }

    @Override
    protected void recordOutbound(ByteBuf byteBuf, OutputStream os) throws IOException {
        recordTraffic(os, byteBuf, mFlushEachOutboundRecord);
    }
}
