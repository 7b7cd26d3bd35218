package com.braberix.netty.recorder;

import com.braberix.recorder.BidirectionalTrafficRecorderBase;
import com.braberix.recorder.TrafficRecorder;

import io.netty.buffer.ByteBuf;
import io.netty.util.internal.StringUtil;

import java.util.List;

/**
 * Accumulates inbound and outbound traffic in memory and prints it to standard output as hex and text dumps.
 */
public class NettyAccumulatedTrafficPrinter extends BidirectionalTrafficRecorderBase<ByteBuf> {

    private static final String NEWLINE = StringUtil.NEWLINE;   // usually "\n" or possibly "\r\n";

    // Lookup table translating a byte to its two-digit hex value.
    private static final String[] BYTE2HEX = new String[256];

    private static final String[] HEXPADDING = new String[16];

    private static final String[] BYTEPADDING = new String[16];

    // Converts bytes into text - 32 thru 126 are printable chars; everything else is shown as '.'.
    private static final char[] BYTE2CHAR = new char[256];

    // Maps each byte to the character with the same code.
    private static final char[] BYTE2TEXT = new char[256];

    static {
        // Init BYTE2HEX
        for (int i = 0; i < BYTE2HEX.length; i++) {
            BYTE2HEX[i] = StringUtil.byteToHexStringPadded(i);
        }

        // Init HEXPADDING
        for (int i = 0; i < HEXPADDING.length; i++) {
            int padding = HEXPADDING.length - i;
            StringBuilder buf = new StringBuilder(padding * 3);
            for (int j = 0; j < padding; j++) {
                buf.append("   ");
            }
            HEXPADDING[i] = buf.toString();
        }

        // Init BYTEPADDING
        for (int i = 0; i < BYTEPADDING.length; i++) {
            int padding = BYTEPADDING.length - i;
            StringBuilder buf = new StringBuilder(padding);
            for (int j = 0; j < padding; j++) {
                buf.append(' ');
            }
            BYTEPADDING[i] = buf.toString();
        }

        // Init BYTE2CHAR and BYTE2TEXT
        for (int i = 0; i < BYTE2CHAR.length; i ++) {
            // What is displayed if the byte is a control char or not in the printable ASCII range.
            if (i <= 0x1f || i >= 0x7f) {
                BYTE2CHAR[i] = '.';
            } else {
                BYTE2CHAR[i] = (char) i;
            }

            BYTE2TEXT[i] = (char) i;
        }
    }

    /**
     * Separates the lines of a printed entry.
     */
    private static final String LINE_SEP = NEWLINE;

    private final TrafficRecorder<ByteBuf> mInboundTrafficRecorder = new NettyTrafficInMemoryRecorder() {
        @Override
        public void doProcess(List<byte[]> buffers) {
            for (byte[] buf : buffers) {
                CharSequence outputText = represent("INBOUND", buf);
                System.out.print(outputText);
                System.out.println();
            }
        }
    };

    private final TrafficRecorder<ByteBuf> mOutboundTrafficRecorder = new NettyTrafficInMemoryRecorder() {
        @Override
        public void doProcess(List<byte[]> buffers){
            for (byte[] buf : buffers) {
                CharSequence outputText = represent("OUTBOUND", buf);
                System.out.print(outputText);
                System.out.println();
            }
        }
    };


    @Override
    public TrafficRecorder<ByteBuf> getInboundTrafficRecorder()  { return mInboundTrafficRecorder; }

    @Override
    public TrafficRecorder<ByteBuf> getOutboundTrafficRecorder()  { return mOutboundTrafficRecorder; }


    /**
     * Constructs a text representation of a byte array.
     * The text format includes:
     * <pre>
     * - Buffer size
     * - Hex value of each byte in the buffer
     * - Text rep of each byte
     * </pre>
     *
     * @param label one or more words for the labels associated with the generated text
     * @param buf byte array to represent. If null, an empty string is returned.
     * @return text representation as indicated above, or an empty string if {@code buf} was null.
     */
    private CharSequence represent(String label, byte[] buf) {
        if (buf == null) return "";

        final StringBuilder buffer = new StringBuilder(256)
                .append(LINE_SEP)
                .append(label).append(": ")
                .append("Size=").append(buf.length).append("B").append("; ")
                .append(System.getProperty("line.separator"));

        // Build 2 strings, one for the hex and one for the text version of the bytes.
        StringBuilder hexDump = new StringBuilder();
        StringBuilder chDump = new StringBuilder();

        int endIdx = buf.length;

        for (int i = 0; i < endIdx; i++) {
            int value = buf[i] & 255;                           // unsigned value of the byte
            hexDump.append(BYTE2HEX[value]).append(' ');        // append the hex rep from the BYTE2HEX array
            chDump.append(BYTE2CHAR[value]).append(' ').append(' ');    // append the text rep from the lookup
        }

        buffer.append(label).append(": ").append(hexDump);
        buffer.append(LINE_SEP);
        buffer.append(label).append(": ").append(chDump);

        return buffer;
    }
}
