/*
 * Returns a random integer from 10 to 99: Math.random lies in [0, 1), so the product plus 10 lies
 * in [10, 100), and the cast truncates it.
 */
package com.oblenix.util;

public class NumUtil {

	/**
	 * 获取两位随机数
	 * 
	 * @return
	 */
	public static int getTwoRandomNum() {
		return (int) (Math.random() * 90 + 10);
	}

}
