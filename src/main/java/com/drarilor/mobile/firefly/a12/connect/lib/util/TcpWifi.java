/*
 * Carries a TCP connection to one host and port behind the CommWife contract. connect must run
 * first: it opens a SocketChannel with a time-limited non-blocking connect, drops bytes already
 * waiting, then switches to blocking mode and takes the socket streams used by send and recv.
 * sendFile writes through the channel and then ends the output side. reset drops unread input, and
 * disconnect shuts both sides and clears the connected flag.
 */
package com.drarilor.mobile.firefly.a12.connect.lib.util;

import android.os.Handler;
import android.util.Log;

import com.drarilor.mobile.firefly.util.MyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TcpWifi implements CommWife {

    private static final String TAG = "CommTcp";

    private String host;
    private int port;

    /**
     * Set only at the end of a successful connect and cleared in disconnect, so getConnectStatus
     * never reports CONNECTING.
     */
    private boolean isConnected;

    private OutputStream outputStream;
    private InputStream inputStream;
    private SocketChannel client;

    /**
     * Scratch space shared by connect and reset for discarding input, 1024 bytes per read.
     */
    private ByteBuffer garbageBuffer = ByteBuffer.allocate(1024);

    private int connectTimeout;
    private int sendTimeout;
    private int recvTimeout;

    public TcpWifi(String host, int port, int connectTimeout, int sendTimeout, int recvTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.sendTimeout = sendTimeout;
        this.recvTimeout = recvTimeout;
    }

    @Override
    public void connect() throws Exception {
        //客户端尝试连接服务器
        InetSocketAddress mIsa = new InetSocketAddress(host, port);
        client = SocketChannel.open();
        client.configureBlocking(false);
        Selector mSelector = Selector.open();
        // The selector is closed after the connect, and the channel too when the connect fails.
        try {
            SelectionKey mKey = client.register(mSelector, SelectionKey.OP_CONNECT);
            client.connect(mIsa);
            // Waits up to connectTimeout ms for the connect to finish or fail. Per
            // Selector.select, a timeout of 0 waits without limit, and a return of 0 means the
            // time ran out.
            int channels = mSelector.select(connectTimeout);
            if (channels == 0) {
                Log.v(TAG, "no channel ready!");
                throw new IOException("No channel ready!");
            }
            if (!mKey.isConnectable()) {
                Log.v(TAG, "not connectable!");
                throw new IOException("Not connectable!");
            }
            if (!client.finishConnect()) {
                Log.v(TAG, "not connected!");
                throw new IOException("Not connected!");
            }
            Log.v(TAG, "no finishConnect!");
            mKey.cancel();
        } catch (IOException e) {
            client.close();
            throw e;
        } finally {
            mSelector.close();
        }
        // The channel is still non-blocking here, so the loop stops once no byte is waiting (read
        // gives 0) or the peer has closed (-1).
        while (client.read(garbageBuffer) > 0) {
            garbageBuffer.clear();
        }
        client.configureBlocking(true);

        outputStream = client.socket().getOutputStream();
        inputStream = client.socket().getInputStream();
        isConnected = true;
        Log.v(TAG, "tcp connected!");
    }

    @Override
    public ConnectStatus getConnectStatus() {
        if (isConnected) {
            return ConnectStatus.CONNECTED;
        }
        return ConnectStatus.DISCONNECTED;
    }

    @Override
    public void disconnect() throws Exception {
        try {
            Log.v(TAG, "closing...");
            if (client != null) {
                client.socket().shutdownInput();
                client.socket().shutdownOutput();
                client.close();
                client = null;
                Log.v(TAG, "ip client closed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original cause is only printed and callers get a generic message; the finally
            // block still closes the streams and clears the flag.
            throw new Exception("不能连接异常");
        } finally {
            // The streams are null after a failed connect or an earlier disconnect.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            isConnected = false;
            Log.v(TAG, "close finally");
        }
    }

    @Override
    public void send(byte[] data) throws Exception {
        try {
            outputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("发送异常");
        }
    }

    @Override
    public byte[] recv(int recvLength) throws Exception {
        if (recvLength == 0) {
            return new byte[0];
        }

        byte[] data = new byte[recvLength];
        int recved = inputStream.read(data);
        if (client != null) {
            // The timeout is set after the first read, so it bounds this call's later reads and
            // every read in later calls. A read that times out throws SocketTimeoutException out
            // of recv.
            client.socket().setSoTimeout(recvTimeout);
        }

        // Reads on until recvLength bytes are in or the stream ends; an end before any byte gives an
        // empty array.
        int thisReceived = Math.max(recved, 0);
        // Example with recvLength 10: a first read of 4 leaves 6 to read into offset 4. If that
        // read gets 6, all ten bytes return; if the stream ends instead, the result holds the 4.
        while (thisReceived < recvLength && recved != -1) {
            recved = inputStream.read(data, thisReceived, recvLength - thisReceived);
            thisReceived += Math.max(recved, 0);
        }

        byte[] realData = new byte[thisReceived];
        System.arraycopy(data, 0, realData, 0, thisReceived);
        return realData;
    }

    public void sendFile(File file, Handler handler) throws IOException {
        FileInputStream inputStream = null;
        FileChannel fileChannel = null;
        try {
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
            ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
            int counter = 0;
            long sentTotal = 0;
            // An empty file ends the loop at once, so the percent division never divides by a zero
            // length.
            while ((counter = fileChannel.read(buffer)) != -1) {
                // rewind plus limit(counter) bounds the buffer to exactly the bytes just read,
                // which the blocking channel write then sends.
                buffer.rewind();
                buffer.limit(counter);
                client.write(buffer);
                buffer.clear();
                sentTotal += counter;
                long percent = sentTotal * 100 / file.length();
                // Only multiples of 5 are posted. A 10,000-byte file posts 10, 20, 30 and 40,
                // skips the chunks at 51 to 92, and posts 100 at the end.
                if (percent % 5 == 0) {
                    MyHandler.sendMessage(5, percent, handler);
                }
            }
            // Shutting the output side tells the peer that the file has ended; later writes on
            // this connection fail.
            client.socket().shutdownOutput();
        } finally {
            try {
                fileChannel.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void reset() {
        try {
            // Drains input the same way as connect. Any failure, including a call made before
            // connect, is only printed.
            client.configureBlocking(false);
            while (client.read(garbageBuffer) > 0) {
                garbageBuffer.clear();
            }
            client.configureBlocking(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
