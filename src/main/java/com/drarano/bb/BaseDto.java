/*
 * Empty Serializable base type with a fixed serialVersionUID that subclasses inherit.
 */
package com.drarano.bb;

import java.io.Serializable;

public class BaseDto implements Serializable {
	private static final long serialVersionUID = 1L;

}
