package app.io;

/**
 * A stream backed by a growable byte buffer; reads consume the bytes
 * written so far, in order.
 */
public class BufferStream extends ByteStream {

	private app.ByteArrayBuffer buffer;
	private int readPosition;

	public BufferStream(int startBytes) {
		buffer = new app.ByteArrayBuffer(startBytes);
	}

	@Override
	public int read(byte[] bytes, int offset, int size) {
		byte[] internalBytes = buffer.getBuffer();
		// Clamps to the bytes written but not yet read. When everything has been read, this
		// returns 0, not -1, and nothing is copied.
		if (size > (buffer.length() - readPosition)) {
			size = buffer.length() - readPosition;
		}
		if (size > 0) {
			System.arraycopy(internalBytes, readPosition, bytes, offset, size);
			readPosition += size;
		}
		return size;
	}

	@Override
	public void write(byte[] bytes, int offset, int size) {
		buffer.write(bytes, offset, size);
	}

	public int size() {
		return buffer.size();
	}

}
