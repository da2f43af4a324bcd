/*
 * Copies a file to the output stream of the socket returned by
 * AmbaCameraDataConnection.getDataSocket(). It runs on its own thread and sends chunks of up to
 * 10240 bytes, calling the callback with the running byte total after each chunk. stopThread ends
 * the loop before the next chunk is read.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class UploadFileThread extends Thread {

	private File file;
	private volatile boolean isRunning = false;
	private UploadFileCallback callback;

	public UploadFileThread(File file, UploadFileCallback callback) {
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
			BufferedOutputStream out = new BufferedOutputStream(AmbaCameraDataConnection.getDataSocket().getOutputStream());
			byte[] buf = new byte[10240];
			isRunning = true;
			int size = 0;
			while (isRunning) {
				int rsz = in.read(buf);
				if (rsz == -1) {
					break;
				}
				out.write(buf, 0, rsz);
				// Flushing each chunk pushes it to the socket stream before its total is reported.
				out.flush();
				size += rsz;
				callback.onProgress(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopThread() {
		isRunning = false;
	}

}
