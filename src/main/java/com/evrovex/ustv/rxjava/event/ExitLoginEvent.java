/*
 * Holds no state, so every instance is interchangeable with any other.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 退出登录事件
 */

public class ExitLoginEvent {
    public ExitLoginEvent() {
    }
}
