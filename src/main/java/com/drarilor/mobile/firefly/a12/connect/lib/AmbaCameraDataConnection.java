package com.drarilor.mobile.firefly.a12.connect.lib;

import android.util.Log;

import com.drarilor.mobile.firefly.util.AppConstant;


import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class AmbaCameraDataConnection {
	private static final String host = AppConstant.A12_IP;
	private static final int port = 8787;
	private static final int connection_timeout = 5000;
	private static final int so_timeout = 5000;
	private static final int buffer_size = 65536;
	private static Socket mSocket;
	private static BufferedInputStream bis;

	/**
	 * Closing the buffered stream also closes the socket's input stream, which closes the socket;
	 * with no stream the socket is closed itself. getDataSocket then sees it closed and connects
	 * again. bis is cleared so the next getInputStream wraps the new socket.
	 */
	public static void closeOldDataSocket() {
		try {
			if (bis != null) {
				bis.close();
				bis = null;
			} else if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e2) {
			if (mSocket != null) {
				try {
					mSocket.close();
					Log.d("z13Test", "data socket close");
					mSocket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			e2.printStackTrace();
		}
	}

	public static Socket getDataSocket() throws UnknownHostException, IOException, SocketException {
		try {
			if (mSocket == null || mSocket.isClosed()) {
				mSocket = new Socket();
				InetSocketAddress address = new InetSocketAddress(
						InetAddress.getByName(host), port);
				// The connect waits at most 5 s. After it, each read blocks at most 5 s before a
				// SocketTimeoutException.
				mSocket.connect(address, connection_timeout);
				mSocket.setSoTimeout(so_timeout);
				mSocket.setReuseAddress(true);
				// The receive buffer is raised to at least 64 KiB to match the stream buffer, and
				// it is never lowered.
				if (mSocket.getReceiveBufferSize() < buffer_size) {
					mSocket.setReceiveBufferSize(buffer_size);
				}
				return mSocket;
			}
		} catch (UnknownHostException e) {
			mSocket.close();
			throw e;
		} catch (IOException e) {
			// A socket that failed to connect is closed, so the next call connects again.
			mSocket.close();
			throw e;
		}
		return mSocket;
	}

	/**
	 * Opens the socket on first use and wraps it once; later calls return the same stream. Any
	 * failure is only logged and yields null, so callers must check for null despite the throws
	 * clause.
	 */
	public static BufferedInputStream getInputStream() throws UnknownHostException, SocketException, IOException {
		try {
			if (bis == null) {
				getDataSocket();
				bis = new BufferedInputStream(mSocket.getInputStream(),
						buffer_size);
			}
			return bis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
