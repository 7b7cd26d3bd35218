/*
 * Produces Netty ByteBuf file recorders for bidirectional traffic, handing each new
 * NettyBidirectionalTrafficFileRecorder the file spec pair given at construction. Every
 * getTrafficRecorder call returns a fresh recorder, and all of them share that one pair.
 */
package com.braberix.netty.recorder;

import com.braberix.recorder.BidirectionalTrafficFileRecorderBase;
import com.braberix.recorder.BidirectionalTrafficRecorder;
import com.braberix.recorder.BidirectionalTrafficRecorderFactory;

import io.netty.buffer.ByteBuf;

public class NettyBidirectionalTrafficFileRecorderFactory implements BidirectionalTrafficRecorderFactory<ByteBuf> {

    private BidirectionalTrafficFileRecorderBase.FileSpecPair mFileSpecPair = null;

    public NettyBidirectionalTrafficFileRecorderFactory(BidirectionalTrafficFileRecorderBase.FileSpecPair fileSpecs) {
        mFileSpecPair = fileSpecs;
    }

    @Override
    public BidirectionalTrafficRecorder<ByteBuf> getTrafficRecorder() {
        return new NettyBidirectionalTrafficFileRecorder(mFileSpecPair);
    }
}
