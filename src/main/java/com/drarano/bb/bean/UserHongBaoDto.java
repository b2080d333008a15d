/*
 * Available red packet with code, carrier, volume and price, all held as strings through plain
 * getters and setters.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 可用的流量红包(200091)
 */
public class UserHongBaoDto extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String code;
	private String isp;
	private String volume;
	/**
	 * The price is text, and nothing here checks that it is numeric or non-empty.
	 */
	private String price;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
