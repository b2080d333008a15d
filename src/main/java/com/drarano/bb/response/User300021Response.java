/*
 * Adds four string fields (appv, remark, link and appvn) and one int field, ismust, to
 * ResponseJSON. Each field has a plain getter and setter, and no value is checked or converted
 * inside the class.
 */
package com.drarano.bb.response;

public class User300021Response extends ResponseJSON{

	private static final long serialVersionUID = 1L;
	private String appv;
	private String remark;
	private String link;
	private String appvn;
	/**
	 * A primitive int, so it reads 0 when never set instead of null.
	 */
	private int ismust;



	public String getAppv() {
		return appv;
	}



	public void setAppv(String appv) {
		this.appv = appv;
	}



	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getLink() {
		return link;
	}



	public void setLink(String link) {
		this.link = link;
	}



	public String getAppvn() {
		return appvn;
	}



	public void setAppvn(String appvn) {
		this.appvn = appvn;
	}



	public int getIsmust() {
		return ismust;
	}



	public void setIsmust(int ismust) {
		this.ismust = ismust;
	}

}
