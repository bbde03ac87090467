/*
 * Retrofit interface for comment and reply actions in which every method is a form-encoded POST
 * whose body is built from the caller's String map, so the field names and values are chosen
 * entirely by the caller. Adding, listing and replying emit typed entities, while the deletions
 * and the approval emit EmptyEntity, so callers learn only whether those calls succeeded.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.CommentReplyEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.ReplyListEntity;
import com.evrovex.ustv.network.entity.SendCommentEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CommentService {

    /**
     * Retrofit rejects a null map, or a null key or value inside it, when the call is made.
     */
    @FormUrlEncoded
    @POST("community/add_comm.do")
    Observable<SendCommentEntity> sendComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/comm_list.do")
    Observable<CommentListEntity> getCommentList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/del_comm.do")
    Observable<EmptyEntity> deleteComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/praise_comm.do")
    Observable<EmptyEntity> commentApprove(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/add_reply.do")
    Observable<CommentReplyEntity> commentReply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/reply_list.do")
    Observable<ReplyListEntity> getReplyList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/del_reply.do")
    Observable<EmptyEntity> deleteReply(@FieldMap Map<String, String> params);
}
