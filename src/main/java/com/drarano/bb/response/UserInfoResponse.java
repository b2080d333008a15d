/*
 * Login reply carrying profile fields alongside the status code. All seven are strings with plain
 * accessors, including sex and birthDay, so no format is enforced here.
 */
package com.drarano.bb.response;

/**
 * 登录(100021)返回的用户资料
 */
public class UserInfoResponse extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private String uname;
	/**
	 * Shares its name with the discount in LLBBApplication, but nothing in this class copies it
	 * there. It reaches the application only if a caller passes it to setDiscount.
	 */
	private String discount;
	/**
	 * Belongs to this reply object only. Constant.headImg is a separate static, and this class
	 * does not set it.
	 */
	private String headImg;
	private String sex;
	private String qq;
	private String birthDay;
	private String address;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
