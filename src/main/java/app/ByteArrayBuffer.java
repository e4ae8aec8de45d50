/*
 * Growable byte store: write appends at the end and swaps in a bigger copy of the backing array
 * when needed, so an array taken from getBuffer earlier can stop seeing later writes.
 */
package app;

/**
 * A byte array that grows as bytes are written to its end (BufferStream's store).
 */
public class ByteArrayBuffer {

    private byte[] buffer;
    private int length;

    public ByteArrayBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    /**
     * The backing array itself; only its first length() bytes were written.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public int length() {
        return length;
    }

    /**
     * The number of bytes written, as length().
     */
    public int size() {
        return length;
    }

    /**
     * Appends size bytes of bytes from offset, doubling the array (at least) when it is full.
     */
    public void write(byte[] bytes, int offset, int size) {
        if (length + size > buffer.length) {
            // Example: capacity 4 holding 3 bytes, writing 5 gives max(8, 8) = 8 and writing 10
            // gives max(8, 13) = 13; max also covers capacity 0, where doubling gives 0.
            byte[] larger = new byte[Math.max(buffer.length * 2, length + size)];
            System.arraycopy(buffer, 0, larger, 0, length);
            buffer = larger;
        }
        System.arraycopy(bytes, offset, buffer, length, size);
        length += size;
    }
}
