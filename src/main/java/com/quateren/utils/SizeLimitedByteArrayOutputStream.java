/*
 * Collects written bytes into a fixed array of maxSize bytes and drops any byte past the limit, so
 * a caller can keep a copy of a stream only when it fits a budget.
 */
package com.quateren.utils;

import java.io.IOException;
import java.io.OutputStream;

public class SizeLimitedByteArrayOutputStream extends OutputStream {

    int maxSize;
    int currentSize;
    byte[] bytes;

    public SizeLimitedByteArrayOutputStream( int maxSize ) {
        this.maxSize = maxSize;
        currentSize = 0;
        bytes = new byte[maxSize];
    }


    public void write( int b ) throws IOException {
       if ( currentSize >= maxSize )
        return;
       bytes[currentSize++] = (byte) b;
    }

    // returns null once the size limit has been reached
    public byte[] toByteArray() {
        // A full buffer counts as over the limit: with maxSize 1000, exactly 1000 written bytes
        // also give null.
        if ( currentSize >= maxSize )
            return null;
        byte[] ba = new byte[currentSize];
        System.arraycopy( bytes, 0, ba, 0, currentSize );
        return ba;
    }
}
