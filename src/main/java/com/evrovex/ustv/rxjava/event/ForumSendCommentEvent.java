/*
 * Holds one comment text string as passed, with no null or empty check.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 发表评论事件
 */

public class ForumSendCommentEvent {

    public String content;

    public ForumSendCommentEvent(String content) {
        this.content = content;
    }
}
