package com.oblenix.other.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据转换
 */
public class DataConvert {

	/**
	 * Reads the whole stream as UTF-8 text and closes it. A null stream (no reply) gives null.
	 */
	public static String InputStreamTOString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The bytes are joined before decoding, so a multi-byte character split across two reads
		// still decodes whole.
		return new String(out.toByteArray(), "UTF-8");
	}
}
