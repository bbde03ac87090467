/*
 * Has no fields; a receiver can only match it by its type.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 修改用户信息成功
 */

public class EditUserDataEvent {

    public EditUserDataEvent() {

    }
}
