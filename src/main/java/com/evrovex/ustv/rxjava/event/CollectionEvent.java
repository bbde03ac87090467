/*
 * Wraps a single int type code, stored publicly and freely reassignable.
 */
package com.evrovex.ustv.rxjava.event;

public class CollectionEvent {
    public int type;

    public CollectionEvent(int type) {
        this.type = type;
    }
}
