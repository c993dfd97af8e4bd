/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult: the error of a search,
 * set by the GeoCoder stand-in.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}

	public ERRORNO error;
}
