/*
 * Extends ResponseJSON with one extra field, flows, a list of User200041Dto objects that is only
 * read and replaced through its getter and setter.
 */
package com.drarano.bb.response;

import com.drarano.bb.bean.User200041Dto;

import java.util.ArrayList;

public class User200041Response extends ResponseJSON{

	private static final long serialVersionUID = 1L;
	private ArrayList<User200041Dto> flows;
	public ArrayList<User200041Dto> getFlows() {
		return flows;
	}
	public void setFlows(ArrayList<User200041Dto> flows) {
		this.flows = flows;
	}


}
