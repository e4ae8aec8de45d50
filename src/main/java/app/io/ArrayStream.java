/*
 * Serves reads from a window of a caller's byte array without copying it, and refuses writes. wrap
 * or setRange must run first to set the array and bounds. Each read copies what remains, up to the
 * requested size, and then advances offset.
 */
package app.io;

/**
 * Implements ByteStream based on an array.
 * <br /><em>Note that this class is not thread-safe.</em>
 */
final public class ArrayStream extends ByteStream {

	private int offset;
	private int end;
	private byte[] data;

	public ArrayStream() {
	}

	@Override
	public int available() {
		return end-offset;
	}

	@Override
	public void skip(int bytesToSkip) {
		offset += bytesToSkip;
	}

	@Override
	public int read(byte[] bytes, int offset, int size) {
		int available = available();
		if (size > available) {
			size = available;
		}
		if (size > 0) {
			System.arraycopy(data, this.offset, bytes, offset, size);
			skip(size);
		}
		return size;
	}

	@Override
	public void write(byte[] bytes, int offset, int size) {
		throw new UnsupportedOperationException("No writing allowed!");
	}

	public void wrap(byte[] data) {
		setRange(data, 0, data.length);
	}

	/**
	 * end is exclusive: offset 4 and size 6 cover indexes 4 through 9.
	 */
	public void setRange(byte[] data, int offset, int size) {
		this.data = data;
		this.offset = offset;
		end = offset + size;
	}

	@Override
	public byte[] getBytes() {
		return data;
	}

	@Override
	public int getOffset() {
		return offset;
	}
}
