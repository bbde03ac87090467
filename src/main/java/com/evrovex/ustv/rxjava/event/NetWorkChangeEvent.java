/*
 * Has no fields, so listeners learn only that this event occurred.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 网络切换事件
 */

public class NetWorkChangeEvent {
    public NetWorkChangeEvent() {
    }
}
