/*
 * Carries nothing but its type, so constructing one needs no arguments.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 本地视频播放刷新事件
 */

public class LocalVideoPlayRefreshEvent {
    public LocalVideoPlayRefreshEvent() {
    }
}
