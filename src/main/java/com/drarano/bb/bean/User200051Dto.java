/*
 * Pending red-packet record with plain accessors. Every field is a String, including volume and
 * the time stamp, so no parsing or validation happens here.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 待领取的流量红包(200051)：time格式yyyy-MM-dd HH:mm:ss
 */
public class User200051Dto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String code;
	private String isp;
	private String volume;
	private String from;
	private String fname;
	/**
	 * Kept as text, so callers parse it with the pattern given above if they need a date value.
	 */
	private String time;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
