/*
 * Ad entry that adds no fields beyond its serialVersionUID.
 */
package com.drarano.bb.bean;

import com.drarano.bb.BaseDto;

/**
 * 首页广告条目
 */
public class ADBean extends BaseDto {

	private static final long serialVersionUID = 1L;

}
