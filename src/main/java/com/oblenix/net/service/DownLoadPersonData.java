/*
 * Fetches a JSON document over HTTP, takes a file path from it, and passes the configured host
 * plus that path to DownLoadFile.loadXmlFile. It then parses ReplaceMembers/members.xml under the
 * app directory into a list of Information records. These steps run in order inside one static
 * method, and any exception from them reaches the caller. The parse shares TaskService's XML read
 * lock with any other code that takes it.
 */
package com.oblenix.net.service;

import android.content.Context;
import android.util.Log;

import com.oblenix.domain.Information;
import com.oblenix.other.service.DataConvert;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.parse.service.PullReadXml;
import com.oblenix.parse.service.ReadJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class DownLoadPersonData {
	private static String TAG = "DownLoadPersonData";
	
	
	/** 下载人员信息 ,地址信息，xml文件*/
	public static List<Information> downPersonsInfo(Context context, ReadProperties readProperties, String url, String dir_app) throws Exception {
		//读取member.xml，获取文件url下载到本地
		InputStream jsonStream = InternetService.executeGetRequest(url);
		String personjson = DataConvert.InputStreamTOString(jsonStream);
		Log.i(TAG, "personjson==>" + personjson);
	    String filePath = ReadJson.readAllPersonJson(personjson);
		// Host and path are joined exactly as they are, so any separator between them must already
		// be part of one of the two strings.
		String host=readProperties.readHost();
	    DownLoadFile.loadXmlFile(host+filePath);
	    // Holds the shared XML read lock while the members file is read, so parsing does not
	    // overlap other holders of that lock.
	    TaskService.xmlreadLock.lock();
	  	// Declared outside the try so the list can be returned after the finally has released the
	  	// lock.
	  	List<Information> infolist;
		// dir_app must end with a path separator, because the relative file name is appended to it
		// directly.
		try (InputStream xml = new FileInputStream(new File(dir_app+"ReplaceMembers/members.xml"))) {
			PullReadXml pullReadXml = new PullReadXml(context);
			infolist = pullReadXml.parse(xml);
		} finally {
			TaskService.xmlreadLock.unlock();
		}
		return infolist;
	}
	
}
