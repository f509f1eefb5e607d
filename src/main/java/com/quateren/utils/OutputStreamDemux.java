/*
 * Forwards every write and close to two output streams, always to os1 before os2, so both get the
 * same bytes in the same order.
 */
package com.quateren.utils;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamDemux extends OutputStream {

    OutputStream os1;
    OutputStream os2;

    public OutputStreamDemux( OutputStream os1, OutputStream os2 ) {
        this.os1 = os1;
        this.os2 = os2;
    }


    public void write( int b ) throws IOException {
        os1.write( b );
        os2.write( b );
    }

    public void write( byte[] b, int off, int len ) throws IOException {
        os1.write( b, off, len );
        os2.write( b, off, len );
    }

    // closes both streams
    public void close() throws IOException {
        // An exception from os1.close propagates before os2 is closed.
        os1.close();
        os2.close();
    }
}
