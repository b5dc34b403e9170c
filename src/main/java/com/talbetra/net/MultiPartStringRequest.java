/*
 * Volley request that sends a multipart form body and hands the reply to its listener as a string.
 * Callers fill the two upload maps through addStringUpload and addFileUpload; the first call to
 * getBodyContentType or getBody builds the multipart entity from both maps and caches it, so the
 * header and body share one boundary. Uploads added after that first call are not sent.
 */
package com.talbetra.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart POST answered as text: the string parts from getStringUploads, then the file parts
 * from getFileUploads, which take the values FileMultipartRequest accepts.
 */
public class MultiPartStringRequest extends com.android.volley.Request<String> implements MultiPartRequest<Object> {

	private final Response.Listener<String> mListener;
	/**
	 * HashMap keeps no order, so parts of the same kind go out in no fixed sequence.
	 */
	private final Map<String, String> stringUploads = new HashMap<String, String>();
	private final Map<String, Object> fileUploads = new HashMap<String, Object>();
	/** Built once, on first use, so the body and its boundary in the content type agree. */
	private HttpEntity entity;

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Map<String, ?> getFileUploads() {
		return fileUploads;
	}

	@Override
	public void addFileUpload(String param, Object file) {
		fileUploads.put(param, file);
	}

	@Override
	public void addStringUpload(String param, String content) {
		stringUploads.put(param, content);
	}

	private HttpEntity entity() {
		if (entity == null) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// Text parts are declared and encoded as UTF-8, so non-ASCII values such as Chinese
			// text arrive intact.
			ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
			for (Map.Entry<String, String> entry : getStringUploads().entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(), text);
			}
			// File parts are added after all text parts, so they follow them in the body.
			FileMultipartRequest.buildMultipartEntity(builder, getFileUploads());
			// Building once here is what makes getBodyContentType and getBody agree on the
			// boundary.
			entity = builder.build();
		}
		return entity;
	}

	@Override
	public String getBodyContentType() {
		// Returns the multipart type with its boundary parameter, taken from the cached entity.
		return entity().getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity().writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing the multipart body");
			// Volley's getBody may only throw AuthFailureError, so a write failure is wrapped in
			// it.
			throw new AuthFailureError("multipart body not written", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the response headers; Volley's parseCharset falls
			// back to ISO-8859-1 when none is given.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform default decoding.
			parsed = new String(response.data);
		}
		// Cache headers parsed from the response let Volley cache the string.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
