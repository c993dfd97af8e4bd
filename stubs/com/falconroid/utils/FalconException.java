/*
 * Stand-in for the reader SDK's com.falconroid.utils.FalconException (the device SDK cannot run on
 * the host). Thrown by the Tag125K stand-in when its port cannot be opened.
 */
package com.falconroid.utils;

public class FalconException extends Exception {

	public FalconException(String message) {
		super(message);
	}
}
