package com.quateren.utils;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class SizeLimitedByteArrayOutputStreamTest {

    @Test
    public void bytesOnlyWhileBelowTheLimit() throws IOException {
        SizeLimitedByteArrayOutputStream below = new SizeLimitedByteArrayOutputStream( 4 );
        below.write( new byte[] { 1, 2, 3 } );
        assertArrayEquals( new byte[] { 1, 2, 3 }, below.toByteArray() );

        SizeLimitedByteArrayOutputStream full = new SizeLimitedByteArrayOutputStream( 4 );
        full.write( new byte[] { 1, 2, 3, 4 } );
        assertNull( full.toByteArray() );

        SizeLimitedByteArrayOutputStream over = new SizeLimitedByteArrayOutputStream( 4 );
        over.write( new byte[] { 1, 2, 3, 4, 5, 6 } );
        assertNull( over.toByteArray() );
    }
}
