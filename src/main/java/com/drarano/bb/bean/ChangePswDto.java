/*
 * Password-change request. All three values are set only by the constructor, and this class has no
 * getters or setters for them.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 修改密码(100061)请求：code为接口编号
 */
public class ChangePswDto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String code;
	private String newPassword;
	private String oldPassword;

	public ChangePswDto(String code, String newPassword, String oldPassword) {
		this.code = code;
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	}

}
