/*
 * Extends ResponseJSON with one list field, his, of User200101Dto objects, which is set and read
 * only through its getter and setter.
 */
package com.drarano.bb.response;

import com.drarano.bb.bean.User200101Dto;

import java.util.ArrayList;

public class User200101Response extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private ArrayList<User200101Dto> his;

	public ArrayList<User200101Dto> getHis() {
		return his;
	}

	public void setHis(ArrayList<User200101Dto> his) {
		this.his = his;
	}

}
