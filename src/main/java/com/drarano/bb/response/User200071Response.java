/*
 * Adds two string fields, balance and monbi, to the shared ResponseJSON body. Each has a plain
 * getter and setter, and neither is parsed or checked here.
 */
package com.drarano.bb.response;

public class User200071Response extends ResponseJSON {
	private static final long serialVersionUID = 1L;
	private String balance;
	
	
	private String monbi;
	public String getMonbi() {
		return monbi;
	}

	public void setMonbi(String monbi) {
		this.monbi = monbi;
	}

	public String getBalance() {
		return balance;
	}
	
	public void setBalance(String balance) {
		this.balance = balance;
	}

}
