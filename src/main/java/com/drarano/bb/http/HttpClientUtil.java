/*
 * Blocking HTTP POST helpers. sendPost sends URL-encoded UTF-8 form fields and uploadFile sends a
 * multipart body, both through execute. execute attaches the session cookie, reads the body as
 * UTF-8, and returns it only on status 200. Exceptions and non-200 replies both come back as null,
 * so callers cannot tell the two apart.
 */
package com.drarano.bb.http;

import android.content.Context;

import com.drarano.bb.constant.Constant;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 同步HTTP请求（须在子线程调用），带上会话cookie
 */
public class HttpClientUtil {
	// 会话ID（重新获取密钥时保存）
	public static String JSESSIONID = null;

	/**
	 * 表单POST
	 * 
	 * @return 返回内容，失败时为null
	 */
	public static String sendPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传文件（multipart/form-data，文件字段名file）
	 * 
	 * @return 返回内容，失败时为null
	 */
	public static String uploadFile(File file, String url, Context context) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file).build());
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String execute(HttpPost post) throws Exception {
		// getSessionId looks in Constant.cookieStore first and falls back to the JSESSIONID field,
		// so a stored cookie wins over the field.
		String sessionId = getSessionId();
		if (sessionId != null) {
			post.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// A new client is made for each call and shut down in finally, so no connection outlives
		// its request and the client keeps no cookies between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			// The body is read before the status check, so the entity is consumed even when null
			// is returned.
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return result;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 当前会话ID：优先取最近一次获取密钥的cookie
	 */
	private static String getSessionId() {
		if (Constant.cookieStore != null) {
			// The first cookie named JSESSIONID wins. If the store has none, the static field is
			// used, and that may itself be null.
			for (Cookie cookie : Constant.cookieStore.getCookies()) {
				if ("JSESSIONID".equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return JSESSIONID;
	}
}
