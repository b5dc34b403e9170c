/*
 * Shows a long Toast describing a VolleyError, with the text chosen by the HTTP status code of its
 * response. A null error, or one without a response, gets its own message.
 */
package com.talbetra.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class VolleyErrorTips {
	
	public static final String HTTP_404 = "404错误,请求链接无效";
	public static final String HTTP_500 = "网络500错误,服务器端程序出错";
	public static final String HTTP_900 = "网络传输协议出错";
	public static final String HTTP_901 = "连接超时";
	public static final String HTTP_902 = "网络中断";
	public static final String HTTP_903 = "网络数据流传输出错";
	public static final String HTTP_UNKNOWN = "未知的错误";
	public static final String HTTP_1 = "";
	public static final String HTTP_0 = "其他错误";
	
	
	public VolleyErrorTips(){  }
	
	public static void ShowError(Context context,VolleyError error) {
		
		// A null error still shows a toast rather than throwing.
		if (error == null) {
			Toast.makeText(context, "参数错误null", Toast.LENGTH_LONG).show();
		}	else if (error.networkResponse == null) {
			Toast.makeText(context, "服务错误null", Toast.LENGTH_LONG).show();
		}	else {
			NetworkResponse response = error.networkResponse;
			// 404 and 500 are standard HTTP codes; the 900 to 903 texts show only if the reply
			// carries one of those codes.
			switch (response.statusCode) {
			case 404:	Toast.makeText(context, "404错误,请求链接无效", Toast.LENGTH_LONG).show();	break;
			case 500:	Toast.makeText(context, "网络500错误,服务器端程序出错", Toast.LENGTH_LONG).show();	break;
			case 900:	Toast.makeText(context, "网络传输协议出错", Toast.LENGTH_LONG).show();	break;
			case 901:	Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();break;
			case 902:	Toast.makeText(context, "网络中断", Toast.LENGTH_LONG).show();break;
			case 903:	Toast.makeText(context, "网络数据流传输出错", Toast.LENGTH_LONG).show();	break;
			// Any other status, such as 403, shows the unknown-error text.
			default:Toast.makeText(context, "未知的错误", Toast.LENGTH_LONG).show();	
			}
		}
	}
}
