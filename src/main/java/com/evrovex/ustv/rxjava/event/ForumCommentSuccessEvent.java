/*
 * Has no fields; only the class distinguishes this message from others.
 */
package com.evrovex.ustv.rxjava.event;

/**
 * 发表评论成功事件
 */

public class ForumCommentSuccessEvent {
    public ForumCommentSuccessEvent() {
    }
}
