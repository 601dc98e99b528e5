/*
 * Checks that ByteBufferInputStream returns bytes as unsigned values, gives -1 at the end for both
 * read forms, and limits a bulk read to the bytes that remain.
 */
package com.bridavik.mobi.gallery3d.exif;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferInputStreamTest {

    @Test
    public void highBytesReadPositiveAndEndGivesMinusOne() {
        ByteBufferInputStream in = new ByteBufferInputStream(ByteBuffer.wrap(new byte[] {(byte) 0x80, (byte) 0xFF}));
        assertEquals(128, in.read());
        assertEquals(255, in.read());
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 4));
    }

    @Test
    public void readIsCappedAtWhatRemains() {
        ByteBufferInputStream in = new ByteBufferInputStream(ByteBuffer.wrap(new byte[] {1, 2, 3}));
        byte[] target = new byte[10];
        // Three bytes remain, so 3 is returned and they land in target[2..4]. The requested length
        // of 10 past offset 2 would overrun the array, so the test also requires the copy to be
        // capped rather than throw.
        assertEquals(3, in.read(target, 2, 10));
        assertEquals(3, target[4]);
        assertEquals(-1, in.read());
    }
}
