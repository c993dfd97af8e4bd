package com.oblenix.other.service;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 用于读取配置文件把请求的部分地址连接起来
 */
public class ReadProperties{
     /**
      * Loaded only inside getInstance; calling the static getValue before any getInstance call
      * finds prop still null.
      */
     private static Properties prop;
     private static ReadProperties  singleton;
     private static Object LOCK=new Object();
	 
	 /**
	  * 使用单例模式获取此类的实例
	  * @return
	  */
	 public static ReadProperties getInstance(){
		 synchronized (LOCK) {
		   if(singleton==null){
			  try (InputStream in = ReadProperties.class.getResourceAsStream("/interface.properties")) {
				  // The instance is assigned before loading, so a failed load still returns it
				  // with an empty or partly filled prop.
				  singleton=new ReadProperties();
				  prop=new Properties();
				  prop.load(in);
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		   }
		   return singleton;
	    }
	 }
	/**
     * 根据key读取value
     */
     public static  String getValue(String key) {
           // A missing key yields an empty string, not null, so built URLs keep their shape with a
           // blank segment.
           return prop.containsKey(key) ? prop.getProperty(key) :"";
     }
     /**
      * 获取请求的host地址如：http://192.168.*.*:8080/
      * 
      */
     public  String readHost(){
    	return "http://"+ getValue("host")+ ":"
 				+ getValue("port") + "/";
    }
     
     
    /**
     * 用于无参数请求链接地址的调用，返回请求的链接地址。
     * @param connect
     * @param key
     * @param type
     * @param mac
     * @param id
     * @return String
     */
    public  String connect(String connect,String key,String type,String mac,String id) {
		// Unless all three of type, mac and id are non-null, the passed-in connect is returned
		// unchanged.
		if(type!=null&&mac!=null&&id!=null){
			connect=readHost()+ getValue("name")+ "/" 
					+ getValue(key) + "(" + mac + "," + type + "," + id + ")";
			
		}
		return connect;
	}
   /**
    *<p>用于带有参数请求地址的调用。</p> 
    * @param connect
    * @param key
    * @param type
    * @param mac
    * @param id
    * @param params
    * @return
    */
   public  String connect(String connect, String key,
			String type, String mac, String id, Map<String,String> params) {
		// Argument order differs from the other overload: here it is mac, id, type.
		if ((type != null && mac != null && id != null)) {
			connect = readHost()
					+ getValue("name") + "/"
					+ getValue(key) + "(" + mac + "," + id + ","
					+ type + ")";
		} else if (type == null && mac != null && id == null) {
			connect = readHost()
					+ getValue("name") + "/"
					+ getValue(key) + "(" + mac + ")";
		} else if ((type == null && mac == null && id == null)) {
			connect = readHost()
					+ getValue("name") + "/"
					+ getValue(key);
		} else if (type == null && mac != null && id != null) {
			connect = readHost()
					+getValue("name") + "/"
					+ getValue(key) + "(" + mac + "," + id + ")";
		}
		// Each pair is followed by "&", so the query string always ends with a trailing "&".
		// Values are URL-encoded, so a space, "&" or "=" stays inside its value.
		if(params!=null&&params.keySet().size()>0){
			connect+="?";
			Iterator<String> ite = params.keySet().iterator();
			 String name;
			 while(ite.hasNext()){
					 name=ite.next();
					 connect+=name+"="+Uri.encode(params.get(name))+"&";
			 }
		 }
		return connect;
	}
   
}
