/*
 * Holds one public, mutable int type code set by the constructor.
 */
package com.evrovex.ustv.rxjava.event;

public class CancelSelectEvent {
    public int type;

    public CancelSelectEvent(int type) {
        this.type = type;
    }

}
