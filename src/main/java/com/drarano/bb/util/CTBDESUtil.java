/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding, returning Base64 text, and reverses
 * it, behind a lazily created shared instance. A key from getKey is passed to both encrypt and
 * decrypt, and getBase64Key renders it as text. Failures are absorbed: getKey and encrypt return
 * null, while decrypt returns its input unchanged.
 */
package com.drarano.bb.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CTBDESUtil {

	//持有单例
    private static CTBDESUtil ctbdesutil = null;
	
	//加解密类型
    private final static String DES = "DES/ECB/PKCS5Padding";

	/**
	 * @see 创建
	 * @return
	 */
	public static CTBDESUtil getCTBDESUtil(){
		// Checking before and again inside the lock means only early callers synchronize, and just
		// one instance is created.
		if(ctbdesutil == null){
			synchronized (CTBDESUtil.class) {
				if(ctbdesutil == null){
					ctbdesutil = new CTBDESUtil();
				}
			}
		}
		return ctbdesutil;
	}
	
	// 生成密钥
	public Key getKey() {
		SecretKey key = null;
		try {
			SecureRandom sr = new SecureRandom();
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(sr);
			key = kg.generateKey();
		} catch (Exception e) {
		}
		// Null if key generation threw.
		return key;
	}
	
	// 密钥转为Base64字符串
	public String getBase64Key(Key key) {
		BASE64Encoder encode = new BASE64Encoder();
		// A null key, as from a failed getKey, throws NullPointerException here.
		return encode.encode(key.getEncoded());
	}
	
	// 加密
	public String encrypt(String data, Key key) {
		String encryptedData = null;
		try {
			SecureRandom sr = new SecureRandom();
			BASE64Encoder encoder = new BASE64Encoder();
			
			// 得到Cipher对象来实现对源数据的DES加密
			Cipher cipher = Cipher.getInstance(DES);
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);

			// 执行加密操作
			byte[] result = cipher.doFinal(data.getBytes());
			encryptedData = encoder.encode(result);
		} catch (Exception e) {
		}
		// Null if anything in the try block threw, including a null key or null data.
		return encryptedData;
	}
	
	// 解密，失败时返回原数据
	public String decrypt(String cryptData, Key key) {
		// Starting from the input means a bad key or malformed Base64 returns the ciphertext
		// itself rather than null.
		String decryptedData = cryptData;
		try {
			SecureRandom sr = new SecureRandom();
			BASE64Decoder decoder = new BASE64Decoder();
			
			// 得到Cipher对象对已用DES算法加密的数据进行解密
			Cipher cipher = Cipher.getInstance(DES);
			cipher.init(Cipher.DECRYPT_MODE, key, sr);

			// 执行解密操作
			byte[] result = cipher.doFinal(decoder.decodeBuffer(cryptData));
			decryptedData = new String(result);
		} catch (Exception e) {
			
			System.out.println("ctb通讯DES解密错误" + e.getMessage());
		}
		return decryptedData;
	}
}
