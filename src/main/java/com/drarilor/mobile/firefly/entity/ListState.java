/*
 * Three static String-to-Integer maps, state, completeSizes and fileSizes, that every caller in
 * the process shares until entries are removed.
 */
package com.drarilor.mobile.firefly.entity;

import java.util.HashMap;
import java.util.Map;

public class ListState {
    public static Map<String,Integer> state = new HashMap<>();
    public static Map<String,Integer> completeSizes = new HashMap<>();
    public static Map<String,Integer> fileSizes= new HashMap<>();
}
