/*
 * Stand-in for the Qiniu upload SDK's UploadManager (its served build sends through Android's
 * removed Apache HttpClient and falls back to fixed public addresses). put sends the file, its key
 * and the upload token as a multipart form to the zone's upload host (the stand-in server's upload
 * store) and calls the handler on the main thread with the store's answer.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UploadManager {
	private final Configuration config;

	public UploadManager(Configuration config) {
		this.config = config;
	}

	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					HttpEntity form = MultipartEntityBuilder.create().addTextBody("token", token)
							.addTextBody("key", key).addBinaryBody("file", new File(filePath)).build();
					// Read the file before connecting, so a missing file opens no connection.
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					form.writeTo(body);
					HttpURLConnection connection = (HttpURLConnection) new URL(config.zone.upHost + "/").openConnection();
					connection.setConnectTimeout(config.connectTimeout * 1000);
					connection.setReadTimeout(config.responseTimeout * 1000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", form.getContentType().getValue());
					try (OutputStream out = connection.getOutputStream()) {
						body.writeTo(out);
					}
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					String text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
					response = new JSONObject(text.isEmpty() ? "{}" : text);
					info = new ResponseInfo(status, status == 200 ? null : response.optString("error", text));
					connection.disconnect();
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject answer = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, result, answer);
					}
				});
			}
		}).start();
	}
}
