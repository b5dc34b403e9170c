package com.talbetra.util;

import com.android.volley.VolleyError;

/***
 * OK 网络请求接口回调 
 * 使用说明为 封装的所有网络请求方面使用方法 <br>
 * <code>
 * ISupportVolley.requestStarted(taskName);<br>
 * ISupportVolley.requestCompleted(taskName, result);<br>
 * ISupportVolley.requestEndedWithError(taskName, VolleyError);<br>
 * </code>
 * <br>
 * 同时，让要使用网络请求的类或对象实现该接口
 * 
 * @param taskName
 *            网络请求任务 名称
 * @param result
 *            网络请求返回结果
 * @param E
 *            网络请求返回结果类型
 * 
 *
 */
public interface ISupportVolley<E> {
	/**
	 * The helpers call this on the caller's thread, before the request is queued.
	 */
	public void requestStarted(String taskName);

	/**
	 * The VolleyRequest helpers pass the response text here. JSON responses arrive re-serialized
	 * as a String.
	 */
	public void requestCompleted(String taskName, E result);

	/**
	 * 比较通用的错误返回定义
	 * 
	 * <ul>
	 * <li>404 : 请求链接无效</li>
	 * <li>500 : 服务器端程序出错
	 * <li>900 : 协议出错
	 * <li>901 : 链接超时
	 * <li>902 : 网络中断
	 * <li>903 : 网络数据流传输出错
	 * </ul>
	 */
	public void requestEndedWithError(String taskName, VolleyError error);
}
