/*
 * Mall product record read through plain getters and setters. All four values, including price and
 * volume, are kept as strings, so callers must parse them before doing arithmetic.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 梦币商城的流量产品(200041)：ISP运营商，MODEL产品编号，TMPRICE梦币价格，VOLUME流量(M)
 */
public class User200041Dto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String ISP;
	private String MODEL;
	/**
	 * The price is text, not a number. An empty or non-numeric value passes through unchanged.
	 */
	private String TMPRICE;
	private String VOLUME;

	public String getISP() {
		return ISP;
	}

	public void setISP(String ISP) {
		this.ISP = ISP;
	}

	public String getMODEL() {
		return MODEL;
	}

	public void setMODEL(String MODEL) {
		this.MODEL = MODEL;
	}

	public String getTMPRICE() {
		return TMPRICE;
	}

	public void setTMPRICE(String TMPRICE) {
		this.TMPRICE = TMPRICE;
	}

	public String getVOLUME() {
		return VOLUME;
	}

	public void setVOLUME(String VOLUME) {
		this.VOLUME = VOLUME;
	}

}
