/*
 * Sign-up request. The constructor takes its arguments in the order code, phone, password, vcode,
 * the same shape as the reset request, and this class has no accessors.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 注册(100031)请求：code为接口编号，vcode为短信验证码
 */
public class RegisterDto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String code;
	private String phone;
	private String password;
	private String vcode;

	public RegisterDto(String code, String phone, String password, String vcode) {
		this.code = code;
		this.phone = phone;
		this.password = password;
		this.vcode = vcode;
	}

}
