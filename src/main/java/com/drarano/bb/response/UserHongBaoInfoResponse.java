/*
 * Extends ResponseJSON with one list field, hb, of UserHongBaoDto objects, which is set and read
 * only through its getter and setter.
 */
package com.drarano.bb.response;

import com.drarano.bb.bean.UserHongBaoDto;

import java.util.ArrayList;

public class UserHongBaoInfoResponse extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private ArrayList<UserHongBaoDto> hb;

	public ArrayList<UserHongBaoDto> getHb() {
		return hb;
	}

	public void setHb(ArrayList<UserHongBaoDto> hb) {
		this.hb = hb;
	}

}
