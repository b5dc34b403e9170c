/*
 * Sends a Volley POST whose body is a multipart form built from a map of uploads. The constructor
 * fills one MultipartEntityBuilder, and Volley then calls getBodyContentType and getBody, which
 * each build an entity from it. getHeaders adds a JSON Accept header. The body of the reply is
 * never read: a successful reply reaches the listener as null.
 */
package com.talbetra.net;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 此类用于处理文件或图片上传的提交操作<br>
 * fileUpload为秘传参数，用于上传文件或图片，<br>
 * 提交结果可根据继承的自定义网络请求重写处理结果 <br>
 *  <info><b>注意：</b></info>
 *  文件上传所返回的网络请求将无法获取到错误，<br>
 *  不同于其他网络请求，<br>
 *  故结果无法获取错误，即便返回有错误信息
 */
public class FileMultipartRequest<T> extends Request<T>
{
	protected Map<String, String> headers;

	private final Response.Listener<T> mListener;

	private final HashMap<String, ?> fileUpload;

	/**
	 * Filled once in the constructor. getBodyContentType and getBody each build a fresh entity
	 * from it, with the one boundary set there, so the body matches its content type.
	 */
	private MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();

	public FileMultipartRequest(String url,  HashMap<String, ?> fuploads,Response.Listener<T> listener,Response.ErrorListener errorListener)
	{
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.fileUpload = fuploads;

		mBuilder.setBoundary(java.util.UUID.randomUUID().toString());
		// Parts are added only here, so entries put into the map later are not sent; Bitmaps
		// become bytes now, while Files are read when the body is written.
		buildMultipartEntity(mBuilder, fileUpload);
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();

		// Volley's default getHeaders returns the immutable Collections.emptyMap(), so put would
		// fail on it; any empty result is replaced by a new HashMap, while a non-empty map is
		// written into directly.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		headers.put("Accept", "application/json");

		return headers;
	}


	/**
	 * Static and package-visible so other requests can fill their own builder. A value that is
	 * none of the four handled types adds no part.
	 */
	static void buildMultipartEntity(MultipartEntityBuilder mBuilder, Map<String, ?> fileUpload) {

		// A null map, from this constructor or MultiPartStringRequest's getFileUploads, throws
		// NullPointerException here.
		for (Map.Entry<String,  ?> entry : fileUpload.entrySet()) {
			if (entry.getValue() instanceof Bitmap){

				mBuilder.addBinaryBody(entry.getKey(),ImageFormatTool.getInstance().Bitmap2Bytes((Bitmap)entry.getValue()));
			}else if (entry.getValue() instanceof File){

				mBuilder.addPart(entry.getKey(), new FileBody((File)entry.getValue()));
			}else if (entry.getValue() instanceof ByteArrayBody){

				mBuilder.addPart(entry.getKey(), (ByteArrayBody)entry.getValue());
			}else if (entry.getValue() instanceof List){
				// A list names its parts by key plus index, so key "img" with two Bitmaps gives
				// "img0" and "img1". The first element picks the type and each element is cast to
				// it; an empty list adds nothing.
				List<?> data = (List<?>) entry.getValue();
				if (data.size() > 0){
					byte[] datas;
					if (data.get(0) instanceof Bitmap){

						for (int i = 0; i < data.size(); i++) {
							datas = ImageFormatTool.getInstance().Bitmap2Bytes((Bitmap) data.get(i));
							mBuilder.addBinaryBody(entry.getKey() + i ,datas);
						}
					}else if (data.get(0) instanceof File){

						for (int i = 0; i < data.size(); i++) {
							mBuilder.addPart(entry.getKey() + i , new FileBody((File)data.get(i)));
						}
					}else if (data.get(0) instanceof ByteArrayBody){

						for (int i = 0; i < data.size(); i++) {
							mBuilder.addPart(entry.getKey() + i , (ByteArrayBody) data.get(i));
						}
					}
				}
			}
		}
		mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		mBuilder.setLaxMode().setCharset(Charset.forName("UTF-8"));
	}

	@Override
	public String getBodyContentType() {
		return mBuilder.build().getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// The whole body, file contents included, is written into memory before Volley sends
			// it.
			mBuilder.build().writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
			// Volley's getBody may throw only AuthFailureError, so the IOException travels wrapped
			// in one.
			throw new AuthFailureError("multipart body not written", e);
		}

		return bos.toByteArray();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		// Ignores response.data; only cache headers are taken from the reply.
		return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
