/*
 * Carries one comment list entry as a reference, exactly as passed, null included, in a public
 * reassignable field.
 */
package com.evrovex.ustv.rxjava.event;

import com.evrovex.ustv.network.entity.CommentListEntity;

/**
 * 评论点击
 */

public class ForumCommentClickEvent {
    public CommentListEntity.DataBean selectBean;

    public ForumCommentClickEvent(CommentListEntity.DataBean selectBean) {
        this.selectBean = selectBean;
    }
}
