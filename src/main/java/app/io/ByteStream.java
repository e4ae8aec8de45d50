package app.io;

/**
 * Base class for streams of bytes that can be read from and written to.
 */
public abstract class ByteStream {

    /**
     * Reads up to size bytes into an array of bytes.
     * @return The number of bytes put into bytes.
     * @throws StreamException
     */
    public abstract int read(byte[] bytes, int offset, int size) throws StreamException;

    /**
     * Skips bytes; does nothing by default.
     * @param bytesToSkip the number of bytes to skip
     */
    public void skip(int bytesToSkip) {
    }

    /**
     * Returns the backing array, or null if there is none.
     */
    public byte[] getBytes() {
        return null;
    }

    /**
     * Position of the next unread byte within getBytes(). It is 0 here because the base class has
     * no backing array.
     */
    public int getOffset() {
        return 0;
    }

    /**
     * Returns the number of bytes left to read. -1 is returned if unknown.
     *
     * @return the number of bytes left to read
     */
    public int available() {
        return -1;
    }


    /**
     * Writes size bytes from bytes, beginning at offset, to the output.
     * @throws StreamException
     */
    public abstract void write(byte[] bytes, int offset, int size) throws StreamException;


    /**
     * Reads exactly size bytes into an array of bytes.
     * @param bytes the array to write the data to
     * @param offset the offset at which to write
     * @param size the number of bytes to read
     * @return the number of bytes read into <code>bytes</code>, which is size.
     * @throws StreamException If the stream ends or a read returns no bytes before size bytes are written into the array.
     */
    public int readFully(byte[] bytes, int offset, int size) throws StreamException {
        // read may return fewer bytes than asked, so each pass requests only the remainder at
        // offset + totalRead. With size 10, reads of 6 then 4 fill bytes[offset] to bytes[offset +
        // 9].
        int totalRead = 0;
        while (totalRead < size) {
            int read = read(bytes, offset + totalRead, size - totalRead);
            // A 0-byte read counts as end of data too. BufferStream and ArrayStream return 0 once
            // drained, and without this check the loop would never finish.
            if (read <= 0)
                throw new StreamException("Cannot read. Remote side has closed. Tried to read " + size + " bytes," +
                        " but only got " + totalRead + " bytes.");
            totalRead += read;
        }
        return totalRead;
    }

}
