/*
 * Shared mutable statics for server paths and session state. The full URLs are built once from the
 * host and path parts when the class loads.
 */
package com.drarano.bb.constant;

import org.apache.http.client.CookieStore;

/**
 * 全局常量：服务器地址和会话
 */
public class Constant {
	// 会话cookie（获取密钥时保存）
	public static CookieStore cookieStore = null;
	// 服务器地址和端口（不带http://）
	public static String HTTPCLIENT_IP = "127.0.0.1:8080";
	/**
	 * Changing HTTPCLIENT_IP or a path field later does not rebuild HTTPCLIENT_URL or
	 * File_SERVICE_URL, because both are computed during class initialization.
	 */
	public static String HTTPCLIENT_URL1 = "/psflowservice/";
	// 接口服务器网址
	public static String HTTPCLIENT_URL = "http://" + HTTPCLIENT_IP + HTTPCLIENT_URL1;
	public static String File_SERVICE_URL1 = "/psflowservice/Upload";
	// 文件服务器网址
	public static String File_SERVICE_URL = "http://" + HTTPCLIENT_IP + File_SERVICE_URL1;
	// 头像地址
	public static String headImg = null;
}
