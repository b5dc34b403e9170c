/*
 * Wraps Volley requests in static helpers that report through an ISupportVolley under a
 * caller-chosen task name. Each helper calls requestStarted at once and builds a request whose
 * listeners forward the reply text to requestCompleted or the VolleyError to
 * requestEndedWithError. It then adds the request to the given queue, and the callbacks come
 * later, when Volley delivers the result. The JSON and form helpers share one retry policy, and
 * the multipart helpers send nothing when the url is null. getSingleQueue lazily creates one
 * shared queue.
 */
package com.talbetra.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {

	/** 
	 * OK 网络请求类<br>
	 * 当想实现返回的抽象类为String自行封装时<br>
	 * 返回类型必须设置为 {@code ISupportVolley<String>}<br>
	 * 或 {@code ISupportVolley<?>}<br>
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param iSupportVolley
	 *            网络回调接口
	 * 
	 */
	public static void JSONRequestPost(final String task_name,
			RequestQueue mQueue, String url, JSONObject params,
			final ISupportVolley iSupportVolley) {
		// Called before the request is queued, so the start is reported before any completion or
		// error.
		iSupportVolley.requestStarted(task_name);

		// This Volley constructor picks the method from the body: non-null params sends a POST,
		// while null params sends a GET.
		JsonObjectRequest req = new JsonObjectRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The JSONObject is turned back into text, which is why the callback's
						// result type must be String or a wildcard.
						String data = response.toString();
						iSupportVolley.requestCompleted(task_name, data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}
				}) {
			// 20000 ms first timeout and one retry; with multiplier 1.0 the retry's timeout grows
			// by 20000 × 1.0 to 40000 ms, so at most two attempts are made.
			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间
				return new DefaultRetryPolicy(20000, 1, 1.0f);
			}
		};

		mQueue.add(req);
	}

	/**
	 * OK 网络请求类<br>
	 * 当想实现返回的抽象类为String自行封装时<br>
	 * 返回类型必须设置为 {@code ISupportVolley<String>}<br>
	 * 或 {@code ISupportVolley<?>}<br>
	 * 
	 * @param url
	 *            请求URL
	 * @param iSupportVolley
	 *            网络回调接口
	 * 
	 */
	public static void JSONRequestGet(final String task_name,
			RequestQueue mQueue, String url,
			final ISupportVolley iSupportVolley) {
		iSupportVolley.requestStarted(task_name);

		// The null body is cast to JSONObject to pick this constructor among the overloaded ones.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String data = response.toString();
						iSupportVolley.requestCompleted(task_name, data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}
				}) {
			// Same policy as in JSONRequestPost: up to two attempts, at 20000 and then 40000 ms.
			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间
				return new DefaultRetryPolicy(20000, 1, 1.0f);
			}
		};

		mQueue.add(req);
	}

	/**
	 * OK 网络请求类<br>
	 * 当想实现返回的抽象类为String自行封装时<br>
	 * 返回类型必须设置为 {@code ISupportVolley<String>}<br>
	 * 或 {@code ISupportVolley<?>}<br>
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数，以表单键值对形式提交
	 * @param iSupportVolley
	 *            网络回调接口
	 */
	public static void StringRequestPost(final String task_name,
			RequestQueue mQueue, String url, final JSONObject params,
			final ISupportVolley iSupportVolley) {
		iSupportVolley.requestStarted(task_name);

		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						iSupportVolley.requestCompleted(task_name, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the form-encoded body on its own thread, so
				// params is converted at send time and changes made to it before then are sent.
				return ChangeUtil.parseJSON2Map(params);
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间
				return new DefaultRetryPolicy(20000, 1, 1.0f);
			}
		};

		mQueue.add(req);
	}

	/**
	 * OK 文件网络请求类<br>
	 * 当想实现返回的抽象类为String自行封装时<br>
	 * 返回类型必须设置为 {@code ISupportVolley<String>}<br>
	 * 或 {@code ISupportVolley<?>}<br>
	 * url为空时不发送请求
	 * 
	 * @param task_name
	 *            任务名 (由自行设置)
	 * @param url
	 *            请求URL
	 * @param iSupportVolley
	 *            网络回调接口
	 * @param params
	 *            请求参数（非文件的数据上传）：<br>
	 *            参数以集合键值对形式
	 * @param files
	 *            文件上传：<br>
	 *            参数以集合(键值对)形式的文件类型或图片类型或字节类型（包括图片集合）
	 */
	public static void StringUpdateRequestPost(final String task_name,
			RequestQueue mQueue, String url, final HashMap<String,String> params, final HashMap<String,?> files,
			final ISupportVolley<String> iSupportVolley) {
		// With a null url nothing happens: requestStarted is not called and no callback follows.
		if (url != null) {
			iSupportVolley.requestStarted(task_name);
			MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							iSupportVolley.requestCompleted(task_name, response);
							Log.d("Response", response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							iSupportVolley.requestEndedWithError(task_name, error);
							Log.d("Error.Response", "--------------");
						}
					}) {
				// Both maps are handed over as given; a null files map throws NullPointerException
				// once buildMultipartEntity iterates it.
				@Override
				public HashMap<String, String> getStringUploads() {
					return params;
				}

				@Override
				public Map<String, ?> getFileUploads() {
					return files;
				}
			};

			// No retry policy is set on this request, so it keeps Volley's default rather than the
			// 20000 ms one.
			mQueue.add(multiPartRequest);
		}
	}

	/**
	 * OK 文件网络请求类<br>
	 * 当想实现返回的抽象类为String自行封装时<br>
	 * 返回类型必须设置为 {@code ISupportVolley<String>}<br>
	 * 或 {@code ISupportVolley<?>}<br>
	 * url为空时不发送请求
	 * 
	 * @param task_name
	 *            任务名 (由自行设置)
	 * @param url
	 *            请求URL
	 * @param iSupportVolley
	 *            网络回调接口
	 * @param files
	 *            文件上传：<br>
	 *            参数以集合(键值对)形式的文件类型或图片类型或字节类型（包括图片集合）
	 */
	public static void StringUpdateRequestPost(final String task_name,
			RequestQueue mQueue, String url, final HashMap<String, ?> files,
			final ISupportVolley<String> iSupportVolley) {
		if (url != null) {
			iSupportVolley.requestStarted(task_name);
			MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							iSupportVolley.requestCompleted(task_name, response);
							Log.d("Response", response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							iSupportVolley.requestEndedWithError(task_name, error);
							Log.d("Error.Response", "--------------");
						}
					}) {

				// getStringUploads is not overridden here, unlike the overload above.
				@Override
				public Map<String, ?> getFileUploads() {
					return files;
				}
			};

			mQueue.add(multiPartRequest);
		}
	}

	/**
	 * 共享的请求队列
	 */
	public static RequestQueue mSingleQueue;

	/**
	 * 共享的请求队列，首次使用时在应用的 Context 上创建，所有界面共用
	 */
	public static RequestQueue getSingleQueue(Context context) {
		// Built on the application context so the queue does not keep an Activity alive; later
		// calls return the same queue whatever context they pass.
		if (mSingleQueue == null) {
			mSingleQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mSingleQueue;
	}
}
