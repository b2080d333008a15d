/*
 * Formats a traffic amount given in megabytes as text, switching to gigabytes at large values.
 */
package com.drarano.bb.util;

import java.text.DecimalFormat;

/**
 * String的相关工具类
 */
public class ToolString {

	/**
     * 流量计算方式
     * 判断条件为传入数据大于等于9999M时转为G，其余以M显示
     * 
     * @param param
     * @return
     */
    public static String flowFomate(String param) {
    	String rtnStr = "";
    	// The string is parsed here and again below; non-numeric input throws
    	// NumberFormatException and null throws NullPointerException.
    	if(Double.valueOf(param) >= 9999) {
    		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
    		// "10240" gives 10240 / 1024 = 10, formatted as "10.00G"; the switch point is 9999
    		// while the divisor is 1024.
    		rtnStr = decimalFormat.format(Double.valueOf(param) / 1024) + "G";
    	} else {
    		// Below the threshold the original text is kept as is, so "500" becomes "500M" and
    		// "12.345" stays "12.345M".
    		rtnStr = param + "M";
    	}
    	return rtnStr;
    }	
}
