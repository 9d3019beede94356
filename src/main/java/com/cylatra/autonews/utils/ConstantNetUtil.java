/*
 * Holds network constants (a parameter name, 5 s and 20 s timeouts in milliseconds, server URLs,
 * negative result codes as strings, download states) and parseGetUrl, which appends URL-encoded
 * query parameters to a base URL for a GET request.
 */
package com.cylatra.autonews.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ConstantNetUtil {
	//参数
	public static final String PARAM_COMMON = "info";
	//连接超时时间5秒
	public static final int CONNECT_TIMEOUT_5 = 1000 * 5;
	//读取超时时间5秒
	public static final int READ_TIMEOUT_5 = 1000 * 5;
	//连接超时时间20秒
	public static final int CONNECT_TIMEOUT_20 = 1000 * 20;
	//读取超时时间20秒
	public static final int READ_TIMEOUT_20 = 1000 * 20;
	
	public static final String URL_PROCESS = "http://192.168.0.36:8080/testServer/process";
	//临时测试接口
	public static final String URL_TEMP_TEST = "http://app.portal.example/v1.1/";
	
	public static final String RESULT_CODE_1 = "-1";
	public static final String RESULT_CODE_2 = "-2";
	public static final String RESULT_CODE_3 = "-3";
	public static final String RESULT_CODE_4 = "-4";
	public static final String RESULT_CODE_5 = "-5";
	public static final String RESULT_CODE_6 = "-6";
	
	public static final String URL_ACCOUNT = "http://i.portal.example/api/v1/mobile.php";
	
	public static String parseGetUrl(String url, List<NameValuePair> params) {
		if (params == null || params.size() == 0) {
			return url;
		}
		if (params != null && params.size() != 0) {
			int cntParams = params.size();
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(url);
			for(int i = 0; i < cntParams; i++) {
				NameValuePair param = params.get(i);
				if(i == 0){
					sBuffer.append("?");
				} else {
					sBuffer.append("&");
				}
				sBuffer.append(param.getName()).append("=").append(Uri.encode(param.getValue()));
			}
			// Cleared first, so the catch branch returns an empty string rather than the base URL.
			url = "";
			try {
				url = new String(sBuffer.toString().getBytes(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		return url;
	}
	
	//统一下载
	public static final int DOWNLOAD_SUCCESS = 1;//下载成功
	public static final int DOWNLOAD_ING     = 2;//执行下载
	public static final int DOWNLOAD_FALL    = 3;//下载失败
}
