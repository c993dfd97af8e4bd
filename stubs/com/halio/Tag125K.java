/*
 * Stand-in for the 125 kHz card reader SDK class com.halio.Tag125K (the device and its serial port
 * do not exist on the host). It hands on to a plain file that stands for the reader's serial port:
 * the path is the system property "tag125k.port", default "tag125k_port" in the working directory.
 * A run "swipes a card" by appending the reader's raw bytes for that card to the file.
 *
 * Byte format (what UploadLogService turns into the card number): write 6 raw bytes per card,
 *   1 lead byte (any, e.g. 01), the card number as 4 bytes big-endian, 1 trailing byte (any, a
 *   real reader sends a check byte, e.g. the XOR of the five before it).
 * The caller drops the first and the last byte, reads the rest as hex and pads it to 10 digits:
 *   0006028931 = 0x005BFE83 -> 01 00 5B FE 83 27
 *   0001234567 = 0x0012D687 -> 01 00 12 D6 87 42
 *
 * Like a serial read, readTag125KUid returns the bytes written since the last read (only while
 * the reader is powered and its port open; opening the port skips what was written before), or
 * null when none came within READ_WAIT ms, so the caller's loop does not spin.
 */
package com.halio;

import com.falconroid.utils.FalconException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Tag125K {
	private static final long READ_WAIT = 500; // 读超时(ms)
	private volatile boolean power = false;
	private volatile boolean open = false;
	private File port;
	private long offset;

	public void openTag125KPower() {
		power = true;
	}

	public void closeTag125KPower() {
		power = false;
	}

	public synchronized boolean openTag125KPort() throws FalconException {
		port = new File(System.getProperty("tag125k.port", "tag125k_port"));
		try {
			File dir = port.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			port.createNewFile();
		} catch (IOException e) {
			throw new FalconException("open port " + port + " failed: " + e.getMessage());
		}
		offset = port.length();
		open = true;
		return true;
	}

	public void closeTag125KPort() {
		open = false;
	}

	public byte[] readTag125KUid() throws IOException {
		long end = System.currentTimeMillis() + READ_WAIT;
		while (true) {
			synchronized (this) {
				if (open && port.length() < offset) {
					offset = 0; // 文件被重建
				}
				if (open && power && port.length() > offset) {
					RandomAccessFile f = new RandomAccessFile(port, "r");
					try {
						f.seek(offset);
						byte[] b = new byte[(int) (f.length() - offset)];
						f.readFully(b);
						offset += b.length;
						return b;
					} finally {
						f.close();
					}
				}
			}
			if (System.currentTimeMillis() >= end) {
				return null;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}
}
