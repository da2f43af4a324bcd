package com.drarilor.mobile.firefly.a12.connect.lib;

/**
 * Receives running totals from an upload, called once after each chunk is written.
 */
public interface UploadFileCallback {

	/**
	 * The progress upload
	 * 
	 * @param size number of bytes sent so far
	 */
	public void onProgress(int size);

}
