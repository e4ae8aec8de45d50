/*
 * Adapts java.io streams to ByteStream. An IOException becomes StreamException code IO, and a null
 * stream becomes code NULL. The constructor sets only outputStream; inputStream is a protected
 * field.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamAdapter extends ByteStream {

	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;

	public StreamAdapter(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public int read(byte[] bytes, int offset, int size) throws StreamException {
		if (this.inputStream == null) {
			throw new StreamException(StreamException.NULL,
					"Cannot read from null inputStream");
		}
		int read = 0;
		try {
			read = this.inputStream.read(bytes, offset, size);
		} catch (IOException e) {
			throw new StreamException(StreamException.IO, e);
		}
		// A negative count is InputStream's end-of-stream signal. It is thrown as CLOSED, so
		// callers never receive -1.
		if (read < 0) {
			throw new StreamException(StreamException.CLOSED);
		}
		return read;
	}

	@Override
	public void write(byte[] bytes, int offset, int size)
			throws StreamException {
		if (outputStream == null) {
			throw new StreamException(StreamException.NULL,
					"Cannot write to null outputStream");
		}
		try {
			outputStream.write(bytes, offset, size);
		} catch (IOException e) {
			throw new StreamException(StreamException.IO, e);
		}
	}

}
