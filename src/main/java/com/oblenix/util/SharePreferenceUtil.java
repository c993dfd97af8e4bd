/*
 * Reads and writes terminal settings in a private SharedPreferences file named by the caller. A
 * single Editor is made in the constructor and reused by every setter. Each setter commits at
 * once, so the value is stored before the setter returns.
 */
package com.oblenix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
	private SharedPreferences sp; // 定义SharedPreferences对象
	private SharedPreferences.Editor editor; // 定义Editor对象,操作sp

	/**
	 * Instances opened with the same name share one underlying store, so a value set through one
	 * instance is read by another.
	 */
	public SharePreferenceUtil(Context ctx, String name) { // 构造方法，初始化sp、editor对象
		sp = ctx.getSharedPreferences(name, // 保存的文件名称
				Context.MODE_PRIVATE); // 表示只能被本软件访问
		editor = sp.edit(); // 创建Editor对象
	}

	public void setMac(String mac) {
		editor.putString("mac", mac);
		editor.commit();
	}

	/**
	 * Getters return a default when the key was never set: an empty string for text, 0 for the two
	 * times, and false for the flags except isNeedLocation, which defaults to true.
	 */
	public String getMac() {
		return sp.getString("mac", "");
	}

	public void setTerminalName(String terminalName) {
		editor.putString("terminalName", terminalName);
		editor.commit();
	}

	public String getTerminalName() {
		return sp.getString("terminalName", "");
	}

	public void setReader(String reader) {
		editor.putString("reader", reader);
		editor.commit();
	}

	public String getReader() {
		return sp.getString("reader", "");
	}

	public void setClearPhotoTime(String clearPhotoTime) {
		editor.putString("clearPhotoTime", clearPhotoTime);
		editor.commit();
	}

	public String getClearPhotoTime() {
		return sp.getString("clearPhotoTime", "");
	}

	public void setStandbyTime(int standbyTime) {
		editor.putInt("standbyTime", standbyTime);
		editor.commit();
	}

	public int getStandbyTime() {
		return sp.getInt("standbyTime", 0);
	}

	public void setHeartSpeedTime(int heartSpeedTime) {
		editor.putInt("heartSpeedTime", heartSpeedTime);
		editor.commit();
	}

	public int getHeartSpeedTime() {
		return sp.getInt("heartSpeedTime", 0);
	}

	public void setIsNeedCall(boolean isNeedCall) {
		editor.putBoolean("isNeedCall", isNeedCall);
		editor.commit();
	}

	public boolean getIsNeedCall() {
		return sp.getBoolean("isNeedCall", false);
	}

	public void setIsNeedLocation(boolean isNeedLocation) {
		editor.putBoolean("isNeedLocation", isNeedLocation);
		editor.commit();
	}

	public boolean getIsNeedLocation() {
		//默认定位
		return sp.getBoolean("isNeedLocation", true);
	}

	public void setIsNeedPhoto(boolean isNeedPhoto) {
		editor.putBoolean("isNeedPhoto", isNeedPhoto);
		editor.commit();
	}

	public boolean getIsNeedPhoto() {
		return sp.getBoolean("isNeedPhoto", false);
	}

	public void setIsNeedRead(boolean isNeedRead) {
		editor.putBoolean("isNeedRead", isNeedRead);
		editor.commit();
	}

	public boolean getIsNeedRead() {
		return sp.getBoolean("isNeedRead", false);
	}

	public void setIsNeedRotatePic(boolean isNeedRotatePic) {
		editor.putBoolean("isNeedRotatePic", isNeedRotatePic);
		editor.commit();
	}

	public boolean getIsNeedRotatePic() {
		return sp.getBoolean("isNeedRotatePic", false);
	}
}
