/*
 * Carries a single boolean edit flag, set by the constructor, publicly writable.
 */
package com.evrovex.ustv.rxjava.event;

public class MyEditEvent {

    public boolean isEdit;

    public MyEditEvent(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
