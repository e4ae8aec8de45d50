package app.io;

import app.BaseException;

/**
 * No constructor stores the reason code; only the message or cause reaches BaseException.
 */
public class StreamException extends BaseException{

	// A stream error occurred
	public static final int IO = 0;
	// Stream ended
	public static final int CLOSED = 4;
	// The stream was null
	public static final int NULL = 1;
	
	public StreamException(int reason, Throwable ex) {
		super(ex);
	}
	public StreamException(int reason, String msg) {
		super(msg);
	}
	public StreamException(int reason) {
		
	}

	public StreamException(String msg) {
		super(msg);
	}
}
