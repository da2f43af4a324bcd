/*
 * Keeps one shared connection to the camera's command channel. Callers queue CameraMessage
 * requests, and one background thread writes them as JSON text over a TCP socket, normally holding
 * the next one back until a reply to the current one arrives. Text read from the socket builds up
 * in a buffer, is cut into JSON objects by a brace-matching regex, and is dispatched by msg_id to
 * the current request's callback, to the registered notification handlers, or to static flags read
 * by the preview screens. start must run before sendMessage has any effect, because it creates the
 * queue. stop closes the thread, the queue and the video data socket, and drops the shared
 * instance.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import android.os.Handler;
import android.util.Log;

import com.drarilor.mobile.firefly.a12.connect.lib.util.CommWife;
import com.drarilor.mobile.firefly.a12.connect.lib.util.Logger;
import com.drarilor.mobile.firefly.a12.connect.lib.util.TcpWifi;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AntsSportsCameraSocketConnection implements CameraCommandHandler {
    private static final String default_host = AppConstant.A12_IP;
    private static final int command_port = 7878;
    /**
     * Read timeout in milliseconds on the command socket.
     */
    private static final int so_timeout = 2000;
    private static final long sleep_timeout = 100;
    /**
     * Connect timeout for the command socket: 10 * 1000 = 10000 ms.
     */
    private static final int connection_timeout = 10 * 1000;
    /**
     * When true, requests, replies and raw received text are also written to Log.d.
     */
    private static boolean debugMode = true;
    /**
     * checkJson stops dispatching at the first matched object that lacks this key and leaves that
     * text in the buffer.
     */
    private static final String filter = "msg_id";
    /**
     * Set true when a start-session reply succeeds and false by close; it is static so other
     * classes can read it.
     */
    public static boolean sessionStart;
    /**
     * Number of chars taken by each read from the socket: 16 * 1024 = 16384.
     */
    private static final int buffer_size = 16 * 1024;
    private static AntsSportsCameraSocketConnection instance;
    private MessageHandleThread mMessageHandlerThread;
    /**
     * Null until start and null again after close; sendMessage drops messages while it is null.
     */
    private LinkedBlockingQueue<CameraMessage> mMessageQueue;
    /**
     * Send gate shared with the handler thread. It is set false when a request goes out, and set
     * true again by a matching reply, by any read, parse or write error, and by close.
     */
    private boolean isReceivedResponse = true;
    /**
     * Once set by forceSendStopSessionMessage, sendMessage ignores every message. Nothing in this
     * class clears it, so only a new instance, obtained after stop, accepts messages again.
     */
    private boolean isStopSet = false;
    private List<CameraMessageCallback> mHandlerList = Collections.synchronizedList(new ArrayList<CameraMessageCallback>());
    /**
     * The same list object as mHandlerList, so every registered callback also receives
     * notifications.
     */
    private List<CameraMessageCallback> mNotificationList = mHandlerList;
    /**
     * The request that was last polled and sent; reply msg_ids are compared against its command.
     */
    private CameraMessage mCurrentMessage;
    private ConnectionController mController;

    /**
     * Creates the instance on first use. After stop has cleared it, the next call builds a fresh
     * object with an empty handler list and no controller.
     */
    public static AntsSportsCameraSocketConnection getInstance() {
        if (instance == null) {
            syncInit();
        }

        return instance;
    }

    private static void syncInit() {
        if (instance == null) {
            instance = new AntsSportsCameraSocketConnection();
        }
    }

    @Override
    public void bindController(ConnectionController controller) {
        mController = controller;
    }

    /**
     * 清除所有消息
     */
    public void clearMessageQueue() {
        if (mMessageQueue != null) {
            mMessageQueue.clear();
        }
    }

    /**
     * Duplicates are detected through CameraMessage.equals, which compares only the command. A
     * duplicate is still queued unless its command is AMBA_GET_RECORD_TIME. For example, two
     * record-time requests made before the thread polls leave just one in the queue.
     */
    private void addMessage(CameraMessage message) {
        if (!mMessageQueue.contains(message)) {
            mMessageQueue.add(message);
            Log.d("req_add", message.toString());
        } else {
            if (message.getCommand() != AmbaCommand.AMBA_GET_RECORD_TIME) {
                mMessageQueue.add(message);
                if (debugMode) {
                    Log.d("req_add", message.toString());
                }
            }
        }
    }

    /**
     * 强制停止预览会话
     */
    public void forceSendStopSessionMessage(CameraMessage message) {
        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread.sendCommand(message);
            isStopSet = true;
        }
    }

    /**
     * Forwards the status to the single bound controller, if there is one.
     */
    public void notifyAllController(int value) {
        if (mController != null) {
            mController.onConnectionNotify(value);
        }
    }

    @Override
    public void registerNotificationHandler(CameraMessageCallback callback) {
        // Null callbacks and callbacks already in the list are ignored.
        if (callback != null && !mHandlerList.contains(callback)) {
            mHandlerList.add(callback);
        }
    }

    @Override
    public void sendMessage(CameraMessage message) {
        // Dropped silently before start, after close, and after a forced stop.
        if (mMessageQueue != null && !isStopSet) {
            addMessage(message);
        }
    }

    @Override
    public byte[] recv(int length) {
        // Starts a handler thread if none is alive, which also starts connecting. The bytes come
        // from the TcpWifi link, and any exception there yields null.
        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
        return mMessageHandlerThread.recv(length);
    }

    @Override
    public void sendFile(File file, Handler handler) {
        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
        mMessageHandlerThread.sendFile(file, handler);
    }

    /**
     * close runs first, so each start gets a new thread, socket and queue and clears the previous
     * session's flags.
     */
    @Override
    public void start() {
        // 清理之前的会话
        close();

        // 初始化消息队列
        if (mMessageQueue == null) {
            mMessageQueue = new LinkedBlockingQueue<CameraMessage>();
        }

        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
    }

    /**
     * 退出预览
     */
    @Override
    public void stop() {
        close();
        // Callers still holding the old reference keep a closed object whose queue is null, so
        // their sendMessage calls do nothing.
        instance = null;
    }

    private void close() {
        // 关闭视频流
        AmbaCameraDataConnection.closeOldDataSocket();

        // 尝试结束消息处理线程
        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            // The flag is set before the socket is closed, so the run loop exits instead of
            // carrying on after the read error the close causes.
            mMessageHandlerThread.stop = true;
            mMessageHandlerThread.closeSocket();
            mMessageHandlerThread = null;
        }

        // 清理请求命令队列
        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue = null;
        }

        // 重置各种标志位
        isReceivedResponse = true;
        mCurrentMessage = null;
        sessionStart = false;
    }

    @Override
    public void unBindController(ConnectionController controller) {
        mController = null;
    }

    @Override
    public void unRegisterNotificationHandler(CameraMessageCallback callback) {
        if (callback != null && mHandlerList.contains(callback)) {
            mHandlerList.remove(callback);
        }
    }

    /**
     * Owns the sockets and runs the send/receive loop. close stops it from another thread through
     * the volatile stop flag.
     */
    class MessageHandleThread extends Thread {
        private InputStreamReader receiver;
        private OutputStreamWriter sender;
        private Logger logger;
        /**
         * Session token taken from the param of a successful start-session reply. It is -1 before
         * that and is sent with every command except start-session.
         */
        private int token = -1;

        /**
         * Becomes true once the TcpWifi link reports CONNECTED.
         */
        boolean flag;
        TcpWifi tcp;

        private Pattern pattern;
        /**
         * Matches a braced object whose values may hold objects nested one level deep, or arrays
         * holding a single such object; deeper nesting is not matched as one unit.
         */
        private static final String regex = "\\{[^\\{\\}]*(\\{[^\\{\\}]*\\}[^\\{\\}]*)*(\\[\\{[^\\{\\}]*\\}\\][^\\{\\}]*)*\\}";

        private char[] cbuf;
        /**
         * Keeps received text across reads until a complete object can be cut from it.
         */
        private StringBuilder strBuilder;
        private Socket socket;
        private volatile boolean stop;

        /**
         * Matches against a snapshot of the buffer and deletes each dispatched object from the
         * front of the live buffer. The regex has two groups, so offset is always reset to 0. For
         * back-to-back objects this removes them in turn: {"msg_id":1}{"msg_id":2} is 24 chars,
         * the first delete(0,12) leaves the second object, and the next delete empties the buffer.
         */
        private void checkJson(String json) {
            int offset = 0;
            int len = 0;
            Matcher matcher = pattern.matcher(json);
            if (AntsSportsCameraSocketConnection.debugMode) {
                Log.d("message", json);
            }
            String message = null;
            try {
                while (matcher.find()) {
                    message = matcher.group();

                    if (!message.contains(AntsSportsCameraSocketConnection.filter)) {
                        break;
                    }

                    offset = matcher.start();
                    if (matcher.groupCount() > 1) {
                        offset = 0;
                    }

                    len = message.length();
                    dispatchMessageResponse(message);
                    strBuilder.delete(offset, len);
                }
            } catch (JSONException e) {
                strBuilder.delete(offset, message.length());
                isReceivedResponse = true;
                logger.log("error:", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                isReceivedResponse = true;
                logger.log("error:", e.getMessage());
            }
        }

        private void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Applies side effects based on msg_id, delivers notifications, and then, if the reply
         * belongs to the current request, reopens the gate and calls that request's callback.
         */
        private void dispatchMessageResponse(String message) throws JSONException,
                IOException {
            Log.e("总", "msg:" + message.toString());
            if (message == null && mCurrentMessage == null) {
                isReceivedResponse = true;
            } else {
                JSONObject json = new JSONObject(message);
                if (debugMode) {
                    Log.d("req_response", message);
                }
                logger.log("response:", message);
                Log.e("zzz", "dispatchMessageResponse:" + message);
                // An AMBA_GET_SPACE reply with rval -1 sets both isOk flags false; one with param
                // >= 0 sets them true. optInt returns 0 for a missing key, so a reply without
                // param counts as >= 0.
                if (json.optInt("msg_id") == AmbaCommand.AMBA_GET_SPACE && json.optInt("rval") == -1) {

                    PreviewAmbaActivity.isOk = false;
                    NewPreviewAmbaActivity.isOk = false;
                } else if (json.optInt("msg_id") == AmbaCommand.AMBA_GET_SPACE && json.optInt("param") >= 0) {
                    PreviewAmbaActivity.isOk = true;
                    NewPreviewAmbaActivity.isOk = true;
                }
                // 延时摄影类型,更新timeLapse
                String type = json.optString("type");
                // The stored value is the text between the first and second colon; for example,
                // type "Time:ab:cd" stores "ab".
                if (type.length() > 4 && type.substring(0, 4).equals("Time")) {
                    NewPreviewAmbaActivity.timeLapse = type.split(":")[1];
                }
                int command = json.optInt("msg_id");
                // The current request's callback is notified first, and every other registered
                // handler once after it.
                if (command == AmbaCommand.AMBA_NOTIFICATION) {
                    // 通知当前请求的回调以及其他通知处理者
                    if (mCurrentMessage.getCallBack() != null) {
                        mCurrentMessage.getCallBack().onReceiveNotification(json);
                    }

                    for (int index = 0; index < mNotificationList.size(); index++) {
                        CameraMessageCallback handler = mNotificationList.get(index);
                        if (handler != mCurrentMessage.getCallBack()) {
                            handler.onReceiveNotification(json);
                        }
                    }
                }

                // A successful AMBA_TAKE_PHOTO reply with an empty param sets start_photo, and one
                // with a non-empty param sets stop_photo; neither flag is cleared here.
                if (json.optInt("rval") == 0 && command == AmbaCommand.AMBA_TAKE_PHOTO && json.optString("param").equals("")) {
                    AppConstant.start_photo = true;
                    MyHint.showLog("dispatchMessageResponse", "msg 769 start");
                } else if (json.optInt("rval") == 0 && command == AmbaCommand.AMBA_TAKE_PHOTO && !json.optString("param").equals("")) {
                    AppConstant.stop_photo = true;
                    MyHint.showLog("dispatchMessageResponse", "msg 769 stop");
                }

                // Answered through the normal queue. sendCommand reopens the gate for this command
                // without waiting for a reply.
                if (command == 1793) {
                    // 回应摄影机的心跳
                    CameraMessage pingCameraMessage = new CameraMessage(1793, null);
                    pingCameraMessage.put("rval", 0);
                    sendMessage(pingCameraMessage);
                } else if ((mCurrentMessage.getCommand() == json
                        .optInt("msg_id"))
                        || ((json.optInt("msg_id") == AmbaCommand.AMBA_GET_RECORD_TIME))) {
                    // The gate reopens whether or not the request has a callback; any
                    // AMBA_GET_RECORD_TIME reply counts as a match, whatever request is current.
                    isReceivedResponse = true;

                    if (mCurrentMessage.getCallBack() != null) {
                        if (command == AmbaCommand.AMBA_START_SESSION) {
                            // Success needs both values >= 0. For example, rval 0 with param 5
                            // stores token 5, opens the data socket, tells the controller and also
                            // reaches onReceiveMessage. rval 1 with param 5 does the same setup
                            // but calls no callback method, because start-session is excluded from
                            // the error branch below.
                            if (json.optInt("rval") >= 0
                                    && json.optInt("param") >= 0) {
                                // 打开视频流连接
                                initDataSocket();
                                sessionStart = true;
                                token = json.optInt("param");
                                notifyAllController(ConnectionController.CONNECTION_SUCCESS);
                            } else {
                                mCurrentMessage.getCallBack().onReceiveErrorMessage(
                                        mCurrentMessage, json);
                            }
                        } else if (command == AmbaCommand.AMBA_NOTIFICATION) {
                            if (mCurrentMessage.getCallBack() != null) {
                                mCurrentMessage.getCallBack().onReceiveNotification(json);
                            }

                            for (int index = 0; index < mNotificationList.size(); index++) {
                                CameraMessageCallback handler = mNotificationList.get(index);
                                if (handler != mCurrentMessage.getCallBack()) {
                                    handler.onReceiveNotification(json);
                                }
                            }

                        }

                        // onReceiveMessage fires only for rval 0, except command 1025, which is
                        // delivered whatever its rval. Other refusals go to onReceiveErrorMessage,
                        // as a refused 257 does.
                        if ((json.optInt("rval") == 0)
                                || ((json.optInt("rval") != 0) && (command == AmbaCommand.AMBA_GET_THUMB))) {
                            mCurrentMessage.getCallBack().onReceiveMessage(
                                    mCurrentMessage, json);
                        } else if (command != AmbaCommand.AMBA_START_SESSION) {
                            mCurrentMessage.getCallBack().onReceiveErrorMessage(
                                    mCurrentMessage, json);
                        }
                    }
                }
            }
        }

        /**
         * Replaces any old video data socket. Failures are only printed, so the session is still
         * marked as started.
         */
        private void initDataSocket() {
            try {
                AmbaCameraDataConnection.closeOldDataSocket();
                AmbaCameraDataConnection.getDataSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * First brings up the TcpWifi link on port 8787 and waits until it reports CONNECTED. Then
         * it opens the command socket on 7878. A connect timeout uses up one of 5 retries; other
         * errors retry after 1 s without using one. Returns false when the link fails, when retries
         * run out or when stop is set.
         */
        private boolean initialize() {
            // Each call replaces the link object, and recv and sendFile use whichever link was
            // made last.
            tcp = new TcpWifi(AppConstant.A12_IP, 8787, 60000, 5000, 5000);
            flag = false;

            try {
                tcp.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Spins without sleeping until the link reports CONNECTED or stop is set.
            while (!flag && !stop) {
                if (tcp.getConnectStatus() == CommWife.ConnectStatus.CONNECTED) {
                    flag = true;
                    Log.e("", "===tcp CONNECTED===");
                }
            }
            int retryCount = 5;
            boolean success = false;
            while (retryCount > 0 && !stop) {
                try {
                    socket = new Socket();
                    // 配置socket
                    InetSocketAddress remoteAddress = new InetSocketAddress(
                            InetAddress.getByName(default_host), command_port);
                    socket.setTcpNoDelay(true);
                    socket.setTrafficClass(0x14);
                    socket.setKeepAlive(true);
                    socket.setPerformancePreferences(0, 1, 1);
                    socket.setSoTimeout(so_timeout);
                    socket.setReuseAddress(true);
                    socket.connect(remoteAddress, connection_timeout);

                    receiver = new InputStreamReader(socket.getInputStream());
                    sender = new OutputStreamWriter(socket.getOutputStream());

                    // 模式匹配json字符串
                    pattern = Pattern.compile(regex);

                    // 接收数据缓冲区
                    cbuf = new char[AntsSportsCameraSocketConnection.buffer_size];
                    strBuilder = new StringBuilder();

                    isReceivedResponse = true;
                    logger = new Logger(AntsSportsCameraSocketConnection.debugMode);
                    success = true;
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    retryCount--;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return success;
        }

        /**
         * With nothing ready, sleeps 50 ms and returns, so the run loop checks the queue about
         * every 50 ms while idle.
         */
        private void receiveMessage() {
            try {
                if (!receiver.ready()) {
                    TimeUnit.MILLISECONDS
                            .sleep(50);
                    return;
                }

                int len = receiver.read(cbuf);
                // End of stream (-1) appends nothing, and the loop keeps polling.
                if (len != -1 && !stop) {
                    strBuilder.append(cbuf, 0, len);
                    // A reply split across reads waits in the buffer. For example, {"msg_id":1 is
                    // kept until a later read supplies the closing brace, and only then is it
                    // parsed.
                    if (strBuilder.charAt(0) == '{'
                            && strBuilder.charAt(strBuilder.length() - 1) == '}') {
                        checkJson(strBuilder.toString());
                    }
                }
            } catch (IOException e) {
                // A read error reopens the gate, so the next queued request is sent.
                e.printStackTrace();
                isReceivedResponse = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public byte[] recv(int length) {
            byte[] bytes = null;
            try {
                bytes = tcp.recv(length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }

        public void sendFile(File file, Handler handler) {
            try {
                // Runs on the caller's thread rather than in this thread's loop.
                tcp.sendFile(file, handler);
            } catch (Exception e) {
                e.printStackTrace();
                // The screen hears of the failure as it does of the camera's put_file_fail.
                MyHandler.sendMessage(100, "put_file_fail", handler);
            }
        }

        @Override
        public void run() {
            super.run();
            // Even with the pattern and buffers set up, if stop is set during initialize it
            // returns false, so the controller is told the connection failed.
            if (initialize()) {
                while (!stop) {
                    // Only one request is outstanding at a time; while the gate is closed, the
                    // loop keeps reading replies.
                    if (mMessageQueue.size() > 0 && isReceivedResponse) {
                        mCurrentMessage = mMessageQueue.poll();
                        isReceivedResponse = false;
                        sendCommand(mCurrentMessage);
                    } else {
                        receiveMessage();
                    }
                }
            } else {
                // 连接失败
                notifyAllController(ConnectionController.CONNECTION_FAILD);
            }
        }

        /**
         * 发送摄影机命令
         */
        public void sendCommand(CameraMessage message) {
            try {
                // 封装token
                if (message.getCommand() == AmbaCommand.AMBA_START_SESSION) {
                    // Start-session always carries token 0, because no session token exists yet.
                    message.put("token", 0);
                } else if (message.getCommand() == 1793) {
                    message.put("token", token);
                    // This command is not answered, so the gate reopens right after it is sent.
                    isReceivedResponse = true;
                } else {
                    message.put("token", token);
                }

                JSONObject jsonObject = message.toJsonObject();
                Log.e("发", jsonObject.toString());
                sender.write(jsonObject.toString());
                sender.flush();

                logger.log("req:", jsonObject.toString());

                if (AntsSportsCameraSocketConnection.debugMode) {
                    Log.d("req", jsonObject.toString());
                }
            } catch (IOException e) {
                // The failed request is not retried: the gate reopens and the controller is told
                // the connection failed.
                isReceivedResponse = true;
                logger.log("error:", e.getMessage());
                notifyAllController(ConnectionController.CONNECTION_FAILD);
                message.put("token", token);
                e.printStackTrace();
            }
        }
    }
}
