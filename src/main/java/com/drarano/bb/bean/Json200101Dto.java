/*
 * Query for gift or receipt records in a time range. The constructor takes four strings in the
 * order code, type, begin, end, and nothing here checks their format.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 赠送/领取记录(200101)请求：type为1赠送、2领取，begin和end格式yyyy-MM-dd HH:mm:ss
 */
public class Json200101Dto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String code;
	private String type;
	private String begin;
	private String end;

	public Json200101Dto(String code, String type, String begin, String end) {
		this.code = code;
		this.type = type;
		this.begin = begin;
		this.end = end;
	}

}
