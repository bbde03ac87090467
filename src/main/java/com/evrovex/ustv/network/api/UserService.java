/*
 * Account and profile calls, each a form-encoded POST that takes a caller-built String map whose
 * keys must match the field names the server reads.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.network.entity.QueryUserEntity;
import com.evrovex.ustv.network.entity.UserCommentEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserService {

    @FormUrlEncoded
    @POST("memcenter/reset_psw.do")
    Observable<EmptyEntity> resetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/valid_msg.do")
    Observable<EmptyEntity> sendCode(@FieldMap Map<String, String> params);

    /**
     * register, phoneLogin and thirdLogin all emit LoginEntity, so the result of every sign-in
     * path can be handled the same way.
     */
    @FormUrlEncoded
    @POST("memcenter/mobile_register.do")
    Observable<LoginEntity> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/mobile_login.do")
    Observable<LoginEntity> phoneLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/third_login.do")
    Observable<LoginEntity> thirdLogin(@FieldMap Map<String, String> params);

    /**
     * queryUser and careUser both emit QueryUserEntity.
     */
    @FormUrlEncoded
    @POST("memcenter/mem_base.do")
    Observable<QueryUserEntity> queryUser(@FieldMap Map<String, String> params);

    /**
     * The three edit calls emit EmptyEntity, so a changed head image, nickname or sex is not
     * echoed back; callers get only success or failure and use queryUser to read the profile
     * again.
     */
    @FormUrlEncoded
    @POST("memcenter/ed_mem_img.do")
    Observable<EmptyEntity> editUserHeadImg(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/ed_mem_nick.do")
    Observable<EmptyEntity> editUserName(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/ed_mem_sex.do")
    Observable<EmptyEntity> editUserSex(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("memcenter/mem_care.do")
    Observable<QueryUserEntity> careUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/my_comm_list.do")
    Observable<UserCommentEntity> userComment(@FieldMap Map<String, String> params);

    /**
     * Behaviour statistics go out as a form body like the other calls and return EmptyEntity.
     */
    @FormUrlEncoded
    @POST("memcenter/behave.do")
    Observable<EmptyEntity> behaviorStatistics(@FieldMap Map<String, String> params);
}
