/*
 * Verification-code reply carrying one ucode string besides the inherited mc and ms status fields.
 */
package com.drarano.bb.response;

/**
 * 获取验证码(100011)的返回
 */
public class User100011Response extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private String ucode;

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

}
