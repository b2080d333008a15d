/*
 * Balance reply with seven string fields and plain accessors. The numbered fields pair up, un1
 * with u1 and so on, one pair per carrier.
 */
package com.drarano.bb.response;

/**
 * 余额(200081)的返回：梦币和各运营商可用(un1-3)、已充值(u1-3)流量
 */
public class User200081Response extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private String monbi;
	/**
	 * All amounts are strings. A caller summing or comparing them must parse each one and handle
	 * null when a value is absent.
	 */
	private String un1;
	private String un2;
	private String un3;
	private String u1;
	private String u2;
	private String u3;

	public String getMonbi() {
		return monbi;
	}

	public void setMonbi(String monbi) {
		this.monbi = monbi;
	}

	public String getUn1() {
		return un1;
	}

	public void setUn1(String un1) {
		this.un1 = un1;
	}

	public String getUn2() {
		return un2;
	}

	public void setUn2(String un2) {
		this.un2 = un2;
	}

	public String getUn3() {
		return un3;
	}

	public void setUn3(String un3) {
		this.un3 = un3;
	}

	public String getU1() {
		return u1;
	}

	public void setU1(String u1) {
		this.u1 = u1;
	}

	public String getU2() {
		return u2;
	}

	public void setU2(String u2) {
		this.u2 = u2;
	}

	public String getU3() {
		return u3;
	}

	public void setU3(String u3) {
		this.u3 = u3;
	}

}
