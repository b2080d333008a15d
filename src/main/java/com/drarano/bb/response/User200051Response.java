/*
 * Extends ResponseJSON with one list field, hb, of User200051Dto objects, which is set and read
 * only through a plain getter and setter.
 */
package com.drarano.bb.response;

import com.drarano.bb.bean.User200051Dto;

import java.util.ArrayList;

public class User200051Response extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private ArrayList<User200051Dto> hb;

	public ArrayList<User200051Dto> getHb() {
		return hb;
	}

	public void setHb(ArrayList<User200051Dto> hb) {
		this.hb = hb;
	}

}
