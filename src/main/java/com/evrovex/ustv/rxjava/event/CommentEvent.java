/*
 * Carries no data, so only its class tells receivers what happened.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 评论完成
 */

public class CommentEvent {

    public CommentEvent() {

    }
}
