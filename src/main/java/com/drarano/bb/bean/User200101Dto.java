/*
 * One gift or receipt history row with plain accessors. It holds both the to and from sides, and
 * begin holds the record's time as text.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 赠送/领取记录(200101)
 */
public class User200101Dto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String to;
	private String from;
	private String fname;
	/**
	 * Volume and isp are strings, so any numeric or comparison use needs parsing by the caller.
	 */
	private String volume;
	private String isp;
	private String begin;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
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

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

}
