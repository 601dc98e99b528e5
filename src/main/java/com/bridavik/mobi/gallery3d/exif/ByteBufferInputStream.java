package com.bridavik.mobi.gallery3d.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An input stream for {@link ByteBuffer}. This input stream treats the
 * remaining bytes of the buffer as a byte stream. <br>
 * NOTE: This input stream is NOT multithreaded.
 */
class ByteBufferInputStream extends InputStream {

    /**
     * Every read advances this buffer's position, so the caller's buffer is consumed as the stream
     * is read.
     */
    private ByteBuffer mBuf;

    /**
     * Constructs a new {@link ByteBufferInputStream} with a {@link ByteBuffer}.
     * Reading starts at the buffer's current position.
     */
    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    /**
     * Reads the next byte of data from this input stream. The value byte is
     * returned as an {@code int} in the range 0 to 255. If no byte is available
     * because the end of the stream has been reached, the value -1 is returned.
     *
     * @return the next byte of data, or -1 if the end of this stream is reached.
     */
    @Override
    public int read() {
        // Masking with 0xFF keeps bytes 128 to 255 positive, so only end of stream yields -1. For
        // example, byte 0x80 reads as 128, not -128.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xFF;
    }

    /**
     * Reads up to {@code len} bytes of data into an array of bytes from this
     * input stream.
     *
     * @param bytes the array in which to store the bytes read.
     * @param off the offset in {@code bytes} to begin storing bytes.
     * @param len the maximum number to bytes to store in {@code bytes}.
     * @return the number of bytes actually read or -1 if the end of the stream
     *         has been reached.
     */
    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        // The read is capped at what remains. With 3 bytes left and len 10, 3 are copied. A len of
        // 0 with bytes left returns 0, not -1.
        int bytesRead = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, bytesRead);
        return bytesRead;
    }
}
