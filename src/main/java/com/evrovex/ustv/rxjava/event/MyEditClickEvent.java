/*
 * Carries one int item index, stored in the public currItem field.
 */
package com.evrovex.ustv.rxjava.event;

public class MyEditClickEvent {
    public int currItem;

    public MyEditClickEvent(int curItem) {
        this.currItem = curItem;
    }
}
