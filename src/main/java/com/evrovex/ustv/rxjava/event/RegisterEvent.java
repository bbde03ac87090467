/*
 * Holds no data; its class alone identifies it to whoever receives it.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 注册事件
 */

public class RegisterEvent {
    public RegisterEvent() {
    }
}
