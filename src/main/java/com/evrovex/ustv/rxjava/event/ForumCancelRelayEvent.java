/*
 * Has no fields at all, so it signals an occurrence by type alone.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 取消转发事件
 */

public class ForumCancelRelayEvent {
    public ForumCancelRelayEvent() {
    }
}
