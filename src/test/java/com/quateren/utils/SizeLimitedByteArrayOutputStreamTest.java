/*
 * With a limit of 4, checks that toByteArray returns the bytes after 3 are written, but returns
 * null once the count reaches 4 and stays null past it.
 */
package com.quateren.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class SizeLimitedByteArrayOutputStreamTest {

    @Test
    public void bytesOnlyWhileBelowTheLimit() throws Exception {
        SizeLimitedByteArrayOutputStream os = new SizeLimitedByteArrayOutputStream( 4 );
        os.write( new byte[] { 1, 2, 3 } );
        assertArrayEquals( new byte[] { 1, 2, 3 }, os.toByteArray() );
        os.write( 4 );
        assertNull( os.toByteArray() ); // full
        os.write( 5 );
        assertNull( os.toByteArray() ); // overflow
    }
}
