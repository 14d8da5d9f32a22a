/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * CONFIG_FILE_NAME. Each call gets the file again from the Context it is given. Every put writes
 * with commit, which blocks the calling thread until the value is written to disk. Every get
 * returns the given default when the key is missing. Reading a key that was stored as a different
 * type throws ClassCastException.
 */
package com.qy.target.util;

import android.content.Context;

/**
 * 描述: SharedPreferences工具类
 */

public class PreUtils {

    /**
     * Changing this name points every read at a new file, so values saved under the old name can
     * no longer be found.
     */
    public static final String CONFIG_FILE_NAME = "target";

    /**
     * 保存字符串
     * @param key:键
     * @param value:值
     */
    public static void putString(Context context, String key, String value){
        // The boolean that commit returns is discarded, so a failed write goes unreported.
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
    /**
     * 获取字符串
     * @param key:键
     * @param defvalue:默认值
     */
    public static String getString(Context context, String key, String defvalue){
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(key, defvalue);
    }

    /**
     * 保存 int
     */
    public static void putInt(Context context, String key, int value){
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * 读取int
     */
    public static int getInt(Context context, String key, int defvalue){
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defvalue);
    }
    /**
     * 保存  long
     */
    public static void putLong(Context context, String key, long value){
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * 读取long
     */
    public static long getLong(Context context, String key, long defvalue){
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getLong(key, defvalue);
    }
    /**
     * 保存  boolean
     */
    public static void putBoolean(Context context, String key, boolean value){
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 读取boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defvalue){
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defvalue);
    }
    /**
     * 保存  float
     */
    public static void putFloat(Context context, String key, float value){
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    /**
     * 读取float
     */
    public static float getFloat(Context context, String key, float defvalue){
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getFloat(key, defvalue);
    }
}
