/*
 * Static helpers for the request cipher, network state, phone numbers and date strings. Encrypt
 * and Decryption mirror each other. Request JSON is URL-encoded and then DES-encrypted; replies
 * are DES-decrypted and then URL-decoded. Both go through CTBDESUtil, using a key built by
 * getSecretKey from a Base64 string. The other methods are independent checks and formatters.
 */
package com.drarano.bb.util;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 工具类：接口加解密、网络、手机号和日期
 */
public class Utils {
	// 运营商号段
	private static final String MOBILE = ",134,135,136,137,138,139,147,150,151,152,157,158,159,178,182,183,184,187,188,198,";
	private static final String TELECOM = ",133,149,153,173,177,180,181,189,199,";
	private static final String UNICOM = ",130,131,132,145,155,156,166,175,176,185,186,";

	/** 接口日期格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 由Base64密钥得到DES密钥
	 */
	private static SecretKey getSecretKey(String key) throws Exception {
		// DESKeySpec needs at least 8 decoded bytes and uses only the first 8. A shorter key
		// throws, which Encrypt and Decryption catch.
		DESKeySpec desKey = new DESKeySpec(new BASE64Decoder().decodeBuffer(key));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(desKey);
	}

	/**
	 * 加密请求参数：URL编码(utf-8)后DES加密，Base64输出
	 * 
	 * @return 密文，失败时为null
	 */
	public static String Encrypt(String json, String key) {
		try {
			// Any failure, whether encoding, key or cipher, yields null, so callers must check the
			// result before sending it.
			return CTBDESUtil.getCTBDESUtil().encrypt(URLEncoder.encode(json, "utf-8"), getSecretKey(key));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密返回内容：DES解密后URL解码(utf-8)；未加密或无法解密的内容原样返回
	 */
	public static String Decryption(String text, String key, Context context) {
		// 未加密的JSON（如会话失效MWC:0005）直接返回，密文是Base64，不会以"{"开头
		if (text.startsWith("{")) {
			return text;
		}
		try {
			// URL decoding undoes the encoding Encrypt applied before encryption, so the two must
			// keep the same charset.
			return URLDecoder.decode(CTBDESUtil.getCTBDESUtil().decrypt(text, getSecretKey(key)), "utf-8");
		} catch (Exception e) {
			// If decrypting or decoding fails, the input is returned unchanged, the same as for a
			// plain JSON reply.
			return text;
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 是否为空（null或空白）
	 */
	public static boolean isNull(String str) {
		// trim makes a string of only spaces count as empty.
		return str == null || "".equals(str.trim());
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// The number must be exactly 11 digits, start with 1 and have 3 to 9 as its second digit.
		// For example, 13812345678 passes, while 12812345678 and 1381234567 fail.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 按号段取运营商
	 * 
	 * @return "1"中国移动，"2"中国电信，"3"中国联通，未知号段为""
	 */
	public static String getISP(String phone) {
		if (phone == null || phone.length() < 3) {
			return "";
		}
		// Commas on both sides make contains match a whole prefix. For 13812345678 the probe is
		// ",138,", which is found in MOBILE and gives "1". A bare "38" could also match inside
		// other entries.
		String prefix = "," + phone.substring(0, 3) + ",";
		if (MOBILE.contains(prefix)) {
			return "1";
		} else if (TELECOM.contains(prefix)) {
			return "2";
		} else if (UNICOM.contains(prefix)) {
			return "3";
		}
		return "";
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String formatterNow() {
		// SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent callers
		// apart.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 三个月前的此刻，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String formatterBeforeThreeMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar clamps the day. The 31st of a month, moved back three months into a shorter
		// month, lands on that month's last day.
		calendar.add(Calendar.MONTH, -3);
		return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
	}
}
