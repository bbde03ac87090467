/*
 * Has no state; any two instances carry exactly the same information.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 登录成功事件
 */

public class LoginSuccessEvent {
    public LoginSuccessEvent() {
    }
}
