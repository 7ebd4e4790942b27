/*
 * Byte array output stream that hands out its backing array without copying; only the first size()
 * bytes hold written data.
 */
package com.galrarel.android.hotchat.lib.io;

import java.io.ByteArrayOutputStream;

public class BufferOutputStream extends ByteArrayOutputStream {
    public BufferOutputStream() {
    }

    public BufferOutputStream(int size) {
        super(size);
    }

    public byte[] getBuffer(){
        return buf;
    }
}
