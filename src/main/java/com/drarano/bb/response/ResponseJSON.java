/*
 * Base reply type. Every response class shown extends it, so each parsed reply carries the status
 * code and message alongside its own fields.
 */
package com.drarano.bb.response;

import com.drarano.bb.BaseDto;

/**
 * 接口返回的基本字段：mc为状态码（DELIVRD为成功），ms为提示信息
 */
public class ResponseJSON extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String mc;
	private String ms;

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

}
