/*
 * Wraps one finished OkHttp call with its request id and an optional response, and exposes status,
 * timing, protocol and body metadata. When the response or body is missing, each getter returns a
 * fixed default. Method and URL come from the call instead, so they need a non-null call.
 * Subclasses supply the body text and the error.
 */
package com.alsaria.networksdk.response;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * 网络访问的结果信息
 */
public class LvmmResponse {

	protected final long id;
	protected final Call call;
	protected final Response okResponse;
	protected final ResponseBody okBody;

	protected LvmmResponse(long id, Call call, Response response) {
		this.id = id;
		this.call = call;
		this.okResponse = response;
		// The body is taken once here. A null response leaves it null, and charset and the two
		// content getters check for that.
		this.okBody = response == null ? null : response.body();
	}

	protected Charset charset() {
		if (okBody == null) {
			return Util.UTF_8;
		}

		MediaType contentType = okBody.contentType();
		// Uses the charset parameter of the Content-Type header, or UTF-8 when the header or its
		// parameter is absent.
		return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
	}

	/**
	 * 响应内容长度，单位Byte。
	 *
	 * @return
	 */
	public long getContentLength() {
		// Gives -1 without a body; OkHttp also reports -1 when the length is unknown.
		return okBody != null ? okBody.contentLength() : -1L;
	}

	/**
	 * 响应内容类型。
	 *
	 * @return
	 */
	public String getContentType() {
		return okBody != null && okBody.contentType() != null ? okBody.contentType().toString() : null;
	}

	/**
	 * @return error
	 */
	public Throwable getError() {
		// A new placeholder is built on each call; ErrorResponse overrides this with the real
		// cause.
		return new IOException("Not defined exception");
	}

	/**
	 * @return response.body的字符串。
	 */
	public String getContent() {
		return null;
	}

	/**
	 * @return 唯一的request id。
	 */
	public long getId() {
		return id;
	}

	public String getMethod() {
		return call.request().method();
	}

	/**
	 * HTTP协议版本。
	 *
	 * @return
	 */
	public String getProtocol() {
		return okResponse != null ? okResponse.protocol().toString() : null;
	}

	/**
	 *接收到HTTP响应的时刻，UNIX时刻。
	 *
	 * @return
	 */
	public long getReceivedResponseAtMillis() {
		return okResponse != null ? okResponse.receivedResponseAtMillis() : -1;
	}

	/**
	 * 发送HTTP请求时刻，UNIX时刻。
	 *
	 * @return
	 */
	public long getSentRequestAtMillis() {
		return okResponse != null ? okResponse.sentRequestAtMillis() : -1;
	}

	/**
	 * HTTP status code.
	 *
	 * @return
	 */
	public int getStatusCode() {
		// 0 is not a valid HTTP code, so it marks a missing response.
		return okResponse != null ? okResponse.code() : 0;
	}

	/**
	 * @return HTTP status message.
	 */
	public String getStatusMessage() {
		return okResponse != null ? okResponse.message() : null;
	}

	public String getUrl() {
		return call.request().url().toString();
	}

	@Override
	public String toString() {
		// This calls getError, so a response that does not override it prints the placeholder
		// IOException.
		return new StringBuilder(getClass().getSimpleName()).append("{")
				.append("protocol=").append(getProtocol()).append(", ")
				.append("code=").append(getStatusCode()).append(", ")
				.append("message=").append(getStatusMessage()).append(", ")
				.append("url=").append(getUrl()).append(", ")
				.append("error=").append(getError()).append("}")
				.toString();
	}

}
