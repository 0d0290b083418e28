/*
 * Stand-in for Umeng's MobclickAgent: an analytics service, not rebuilt here. It collects nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
