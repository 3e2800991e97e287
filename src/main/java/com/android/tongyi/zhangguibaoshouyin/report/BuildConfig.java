package com.android.tongyi.zhangguibaoshouyin.report;

public final class BuildConfig {
    public static final boolean DEBUG = true;

}
