/*
 * Video metadata holder: the name and creation time are strings, the size is a long, all with
 * plain accessors.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 视频信息
 */
public class VideoInfo extends BaseDto {

	private static final long serialVersionUID = 1L;
	private String videoName;
	private String creatTime;
	/**
	 * A long, unlike the text fields, so sizes beyond int range fit. It is 0 until set.
	 */
	private long videoSize;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

}
