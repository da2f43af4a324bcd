/*
 * Wraps android.util.Log under the fixed tag [VCameraDemo], behind the IsDebug switch. Only the
 * one-argument d writes unconditionally. Every other method returns first while IsDebug is false.
 * The printStackTrace overloads differ only in the static type they accept, and all pass to
 * logException.
 */
package com.drarilor.mobile.firefly.util;

import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Logger {

    /**
     * false stops every method except d(String). Setting it true lets the string overloads of d, i
     * and e reach Log, but logException and the Throwable-only e overloads still write nothing.
     */
    public static final boolean IsDebug = false;

    private static final String TAG = "[VCameraDemo]";

    /**
     * Writes at debug level under TAG whatever the value of IsDebug.
     */
    public static void d(String format) {
        Log.d(TAG, format);
    }

    public static void i(String format) {
        if (!IsDebug)
            return;
        Log.i(TAG, format);
    }

    public static void e(String format) {
        if (!IsDebug)
            return;
        Log.e(TAG, format);
    }

    /**
     * The tag argument is ignored here and in the two-argument i and e, which all log under TAG.
     */
    public static void d(String tag, String format) {
        if (!IsDebug)
            return;
        Log.d(TAG, format);
    }

    public static void i(String tag, String format) {
        if (!IsDebug)
            return;
        Log.i(TAG, format);
    }

    public static void e(String tag, String format) {
        if (!IsDebug)
            return;
        Log.e(TAG, format);
    }

    /**
     * The three-argument overloads use the caller's tag and pass the Throwable on so Log prints
     * its stack trace.
     */
    public static void d(String tag, String format, Throwable t) {
        if (!IsDebug)
            return;
        Log.d(tag, format, t);
    }

    public static void i(String tag, String format, Throwable t) {
        if (!IsDebug)
            return;
        Log.i(tag, format, t);
    }

    public static void e(String tag, String format, Throwable t) {
        if (!IsDebug)
            return;
        Log.e(tag, format, t);
    }

    /**
     * Each overload ends in logException, which returns without output.
     */
    public static void printStackTrace(String msg, Exception e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, Throwable e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, IOException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, MalformedURLException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, IllegalArgumentException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg,
                                       ActivityNotFoundException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, IndexOutOfBoundsException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, FileNotFoundException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, SQLiteException e) {
        logException(msg, e);
    }

    public static void printStackTrace(String msg, SQLiteFullException e) {
        logException(msg, e);
    }

    /**
     * Both Throwable-only forms log nothing whatever the value of IsDebug.
     */
    public static void e(final Throwable t) {
        if (!IsDebug)
            return;
    }

    public static void e(final String tag, final Throwable t) {
        if (!IsDebug)
            return;
    }

    private static void logException(String msg, Throwable e) {
        if (!IsDebug)
            return;
    }

}
