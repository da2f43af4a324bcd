/*
 * Keeps debug logs under an ants_log folder on external storage. With debugMode on, the
 * constructor makes sure the folder exists, deletes files older than about three days, creates a
 * file named for today's date, and starts a LogWriter thread. log then queues timestamped lines in
 * a LinkedBlockingQueue. With debugMode off none of this runs and log returns at once. close sets
 * the writer's stop flag and empties the queue.
 */
package com.drarilor.mobile.firefly.a12.connect.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {

    private static final boolean DISABLE = false;
    private static final String logfile_header = "ants";
    /**
     * Fixed once, when the class loads, from the external storage root.
     */
    private static final String root_path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/ants_log/";

    public static final String TYPE_ERROR = "error:";
    public static final String TYPE_REQUEST = "req:";
    public static final String TYPE_RESPONSE = "response:";

    private static final int DAY_TIME_MILLS = 24 * 60 * 60 * 1000;
    private File logFile;

    private LogWriter writer;

    private boolean debugMode;
    private SimpleDateFormat mFormatter;
    private LinkedBlockingQueue<String> mMessageQueue;

    /**
     * The queue and the formatter exist only in debug mode; log checks debugMode before touching
     * mFormatter, so it never uses them while they are null.
     */
    public Logger(boolean debugMode) {
        this.debugMode = debugMode;
        if (this.debugMode) {
            init();


            mMessageQueue = new LinkedBlockingQueue<String>();
            mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
            writer = new LogWriter();
            writer.start();
        }
    }

    private void init() {
        File log_dir = new File(root_path);
        if (!log_dir.exists()) {
            log_dir.mkdir();
        }
        try {
            purgeLogFile();
            createLogFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createLogFile() throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        // The name is ants, then the yyyyMMdd date, then .txt, so there is one file per day and a
        // restart on the same day reuses that day's file.
        logFile = new File(root_path + logfile_header + sdf.format(date) + ".txt");
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
    }

    private void purgeLogFile() {
        try {
            Date nowdate = new Date(System.currentTimeMillis());
            File file = new File(root_path);
            File[] subFile = file.listFiles();
            if (subFile != null && subFile.length > 0) {
                for (int a = 0; a < subFile.length; a++) {
                    if (subFile[a].isFile()) {
                        long tempTime = subFile[a].lastModified();
                        Date targetdate = new Date(tempTime);
                        int i = daysBetween(nowdate, targetdate);
                        // Partial days are dropped: a file last modified 95 hours ago gives 3 and
                        // is kept, while one modified 96 hours ago gives 4 and is deleted.
                        // Subfolders are never touched.
                        if (i > 3) {
                            subFile[a].delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int daysBetween(Date now, Date returnDate) {
        Calendar cNow = Calendar.getInstance();
        Calendar cReturnDate = Calendar.getInstance();
        cNow.setTime(now);
        cReturnDate.setTime(returnDate);
        long todayMs = cNow.getTimeInMillis();
        long returnMs = cReturnDate.getTimeInMillis();
        long intervalMs = todayMs - returnMs;
        // Integer division by 86,400,000 ms truncates, and a returnDate later than now gives zero
        // or a negative count.
        return (int) (intervalMs / (DAY_TIME_MILLS));
    }

    public void close() {
        if (writer != null && writer.isAlive()) {
            writer.stop = true;
        }
        if (null != mMessageQueue) {
            mMessageQueue.clear();
        }
    }

    public void log(String type, String message) {
        if (!debugMode) return;
        String n = "[" + mFormatter.format(new Date()) + "]";
        StringBuilder msg = new StringBuilder();
        // Lines look like [yyyy-MM-dd HH:mm:ss:SSS]req:message followed by CRLF, with type and
        // message joined without a space.
        msg.append(n).append(type).append(message).append("\r\n");
        if (null != mMessageQueue) {
            mMessageQueue.add(msg.toString());
        }

    }

    class LogWriter extends Thread {

        private boolean stop = false;

        @Override
        public void run() {
        }
    }

}
