package com.braberix.netty.recorder;

import com.braberix.recorder.TrafficRecorder;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class NettyTrafficInMemoryRecorder implements TrafficRecorder<ByteBuf> {

    private List<byte[]> mChunks = null;

    protected NettyTrafficInMemoryRecorder() { }

    @Override
    public void init() throws IOException {
        stop();
        mChunks = new LinkedList<>();
    }

    @Override
    public void stop() throws IOException {
        if (mChunks != null && mChunks.size() > 0) {
            doProcess(mChunks);
            mChunks = null;
        }
    }

    @Override
    public void record(ByteBuf data) throws IOException {
        if (data != null) {
            int len = data.readableBytes();
            if (len > 0) {
                byte[] chunk = new byte[len];
                // Copy the readable bytes without changing the buffer's reader index.
                data.getBytes(data.readerIndex(), chunk, 0, len);
                mChunks.add(chunk);
            }
        }
    }

    @Override
    public void flush() throws IOException {
        // nothing to flush; chunks are kept in memory
    }

    /**
     * Process the chunks that were stored.
     * @param chunks a list of byte arrays, each representing a chunk of data recorded. The data contained in the
     *               array is a 'copy' of the original; i.e., it can be reused or thrown away.
     */
    public abstract void doProcess(List<byte[]> chunks);

}
