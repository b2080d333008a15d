/*
 * Key-fetch reply that adds the k field to the mc and ms fields of ResponseJSON.
 */
package com.drarano.bb.response;

/**
 * 获取密钥(100001)的返回：k为Base64的DES密钥
 */
public class DESKeyResponse extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private String k;

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

}
