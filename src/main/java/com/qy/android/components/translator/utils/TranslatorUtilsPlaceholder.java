package com.qy.android.components.translator.utils;

/**
 * 空占位类
 */
public final class TranslatorUtilsPlaceholder {
}
