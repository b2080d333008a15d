/*
 * Adds three string fields to ResponseJSON: balance, flowId and monbi. Each is exposed through a
 * plain getter and setter, and every value stays as text, so any arithmetic on them needs parsing
 * first.
 */
package com.drarano.bb.response;

public class User200061Response extends ResponseJSON  {

	private static final long serialVersionUID = 1L;
	private String balance;
	private String flowId;



	private String monbi;
	/**
	 * 
	 * @return 梦贝余额
	 */
	public String getMonbi() {
		return monbi;
	}

	/**
	 * 
	 * @param monbi 梦贝余额
	 */
	public void setMonbi(String monbi) {
		this.monbi = monbi;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

}
