/*
 * Static helpers that store and read a flag, an advert count and one path per advert index in a
 * private SharedPreferences file whose name the caller picks.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SavePicPathShard {
	public static String advert = "advert";
	public static String advertNumber = "advertNumber";
	
	public static SharedPreferences getSharedPreferences(String name, Context context){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	public static void setIsSecend(Boolean isSecend, SharedPreferences sp){
		// commit writes synchronously and blocks the calling thread until the value is saved.
		sp.edit().putBoolean("issecend", isSecend).commit();
	}
	public static boolean getIsSecend(SharedPreferences sp){
		return sp.getBoolean("issecend", false);
	}
	public static void setAdvertLength(int length, SharedPreferences sp){
		sp.edit().putInt(advertNumber, length).commit();
	}
	public static int getAdvertLength(SharedPreferences sp){
		return sp.getInt(advertNumber, 0);
	}
	/**
	 * Each path is stored under advert plus the index, so index 3 uses the key advert3.
	 * getAdvertId returns an empty string for an index never set, and the count saved by
	 * setAdvertLength is stored separately from these keys.
	 */
	public static void setAdvertId(int i, String path, SharedPreferences sp){
		sp.edit().putString(advert + i, path).commit();
	}
	public static String getAdvertId(int i, SharedPreferences sp){
		return sp.getString(advert + i, "");
	}
}
