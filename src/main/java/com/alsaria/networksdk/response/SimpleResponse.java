/*
 * Result whose whole body is held in memory as bytes and decoded to text on demand, using the
 * charset from the response headers.
 */
package com.alsaria.networksdk.response;

import android.os.Looper;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络访问的结果信息
 */
public class SimpleResponse extends LvmmResponse {

	protected final byte[] bytes;

	public SimpleResponse(long id, Call call, Response response, byte[] bytes) {
		super(id, call, response);

		// Only the main thread's looper matches here, so construction passes on any background
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException(SimpleResponse.class.getSimpleName() + " should not be construct on main thread");
		}
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * @return ResponseBody的body字符串。
	 */
	@Override
	public String getContent() {
		try {
			// The charset name comes from Content-Type, or UTF-8 is used; an unsupported name
			// yields null.
			return new String(bytes, charset().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
