package com.qy.android.components.translator.core;

/**
 * 空占位类
 */
public final class TranslatorCorePlaceholderB {
}
