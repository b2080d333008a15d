/*
 * Avatar upload reply: the inherited status fields plus one imageUrl string with plain accessors.
 */
package com.drarano.bb.response;

/**
 * 上传头像的返回
 */
public class UploadHeadImgResponse extends ResponseJSON {

	private static final long serialVersionUID = 1L;
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
