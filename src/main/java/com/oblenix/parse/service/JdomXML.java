/*
 * Keeps a device configuration as an XML file "config.xml" in a "ConfigFile" folder under a
 * caller-given directory prefix, and writes, reads and edits it with JDOM. isConfigExists creates
 * the folder when it is missing and records the folder path that deleteConfig later uses. writeXML
 * builds a new Config root with eleven child elements and overwrites the file. readXML parses the
 * file and returns its root, and updateXML parses it, changes seven children's text and writes the
 * whole document back. dirPath is joined to the names directly, so it must end with a separator.
 */
package com.oblenix.parse.service;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JdomXML {
	/**
	 * Set only by isConfigExists; deleteConfig relies on it having been called first, otherwise the
	 * path begins with "null".
	 */
	private static String	path	= null;// xml文件保存的位置
	
	private static final String TAG = "JdomXML";

	// 不加载外部实体
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Hands the parser an empty input for every external entity, so a DOCTYPE or entity
		// reference in the file never makes it read another file or a URL; both parsers below
		// share this resolver.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};


	/**
	 * 判断是文件是否存在并且创建文件 所需要的权限：
	 * <use-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"></uses-permission>
	 */
	public static boolean isConfigExists(String dirPath) {
		File f;
		// Stored without a trailing slash; deleteConfig adds "/config.xml" to it.
		path = dirPath + "ConfigFile";// dirPath
		f = new File(path);
		boolean flag = false;
		// A missing folder is created, with any missing parents, and the method returns false
		// without looking for the file.
		if (!f.exists()) {
			System.out.println("文件夹不存在");
			f.mkdirs();
		} else {
			File cf ;
			// For a dirPath of "/data/app/" this is "/data/app/ConfigFile/config.xml", the same
			// path the write, read and update methods build.
			cf = new File(dirPath+"ConfigFile/config.xml");
			if (cf.exists()) {
				System.out.println("xml文件存在");
				flag = true;
			} else {
				System.out.println("xml文件不存在");
			}
		}
		return flag;
	}
	
	

	/**
	 * config 文件删除
	 */
	public static boolean deleteConfig(){
		File file = new File(""+ path + "/" + "config.xml");
		// The directory check keeps a folder that happens to be named config.xml from being
		// deleted; the result is whatever File.delete reports.
		if (file != null && file.exists() && !file.isDirectory())// 判断文件不为null或文件是否存在
			return file.delete();
			
		return false;
		
		
	}
	
	
	

	/**
	 * 生成xml文件
	 */
	public static void writeXML(String AppVersion, String mac, String reader, String clearPhotosTime, 
			int Heartspeedtime, int time, String isNeedCall, String isNeedLocation, String isNeedPhoto,
			String isNeedRead, String isNeedRotatePic, Context context, String dirPath) {
		Log.i(TAG, "写配置文件");
		// The children are written in this order, but updateXML finds them by name, so their order
		// only affects the file's layout.
		Element element = new Element("Config");
		Document Doc = new Document(element);
		Element xml = null;
		
		xml = new Element("AppVersion").setText(AppVersion);
		element.addContent(xml);
		
		xml = new Element("mac").setText(mac);
		element.addContent(xml);
		
		xml = new Element("clearPhotoDate").setText(clearPhotosTime );	
		element.addContent(xml);
		
		xml = new Element("reader").setText(reader);
		element.addContent(xml);
		
		// Integer settings are stored as decimal text, for example 30 becomes "30".
		xml = new Element("time").setText(time + "");		//待定义
		element.addContent(xml);
		
		xml = new Element("Heartspeedtime").setText(Heartspeedtime + "");
		element.addContent(xml);
		
		xml = new Element("needCall").setText(isNeedCall);
		element.addContent(xml);
		
		xml = new Element("needLocation").setText(isNeedLocation);
		element.addContent(xml);
		
		xml = new Element("needPhoto").setText(isNeedPhoto);
		element.addContent(xml);
		
		xml = new Element("needRead").setText(isNeedRead);
		element.addContent(xml);
		
		xml = new Element("needRotatePic").setText(isNeedRotatePic);
		element.addContent(xml);
		

		
		XMLOutputter XMLOut = new XMLOutputter();
		System.out.println("dirPath---------"+dirPath);
		// Opening the stream truncates any existing file. If the ConfigFile folder does not exist,
		// the exception is only printed and nothing is written.
		try (FileOutputStream out = new FileOutputStream(dirPath +"ConfigFile/config.xml")) {
			XMLOut.output(Doc, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取xml文件
	 */
	public static Element readXML(Context context, String dirPath) {
		Log.i(TAG, "读配置文件");
		SAXBuilder sb = new SAXBuilder();
		sb.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document doc;
		Element root = null;
		// Returns null when the file is missing, unreadable or not well-formed XML, so callers
		// must check before using the root.
		try (FileInputStream in = new FileInputStream(dirPath +"ConfigFile/config.xml")) {
			doc = sb.build(in);// xml解析文件
			root = doc.getRootElement();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return root;
	}
	
	
	

	/**
	 * 修改xml文件
	 */
	public static void updateXML(String HeartSpeedt, String Readt, String Waitingt, 
			String isNeedCall, String isNeedLocation, String isNeedPhoto, String isNeedRead, 
			Context context, String dirPath) {

		
		String xmlURL = dirPath +"ConfigFile/config.xml";// 要修改的xml文件的URL
		
		String Heartspeedtime = "Heartspeedtime"; //心跳
		String Readtimes = "reader";
		String Waitingtime = "time";
		String IsNeedCall = "needCall";
		String IsNeedLocation = "needLocation";
		String IsNeedPhoto = "needPhoto";
		String IsNeedRead = "needRead";
		
		
		Document myDoc = null;
		SAXBuilder sb = new SAXBuilder();// 读取xml文件
		sb.setEntityResolver(NO_EXTERNAL_ENTITIES);

		try (FileInputStream in = new FileInputStream(xmlURL)) {
			myDoc = sb.build(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stopping here means a file that can't be parsed is never overwritten with an empty or
		// partial document.
		if (myDoc == null) {
			throw new IllegalStateException("config.xml cannot be read: " + xmlURL);
		}
		Element root = myDoc.getRootElement();
		
		// getChild returns null for an absent child, so a file missing any of these seven elements
		// fails with a NullPointerException before the write below, leaving the file unchanged.
		root.getChild(Heartspeedtime).setText(HeartSpeedt);
		root.getChild(Readtimes).setText(Readt);
		root.getChild(Waitingtime).setText(Waitingt);
		root.getChild(IsNeedCall).setText(isNeedCall);
		root.getChild(IsNeedLocation).setText(isNeedLocation);
		root.getChild(IsNeedPhoto).setText(isNeedPhoto);
		root.getChild(IsNeedRead).setText(isNeedRead);
		
		
		XMLOutputter XMLOut = new XMLOutputter();
		// The parsed document is written back whole, so AppVersion, mac, clearPhotoDate and
		// needRotatePic keep the values they had in the file.
		try (FileOutputStream out = new FileOutputStream(dirPath +"ConfigFile/config.xml")) {
			XMLOut.output(myDoc, out);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}

}
