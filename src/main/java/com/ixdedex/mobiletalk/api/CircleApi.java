/*
 * Retrofit declaration of the circle feed endpoints: listing, posting, liking and deleting posts,
 * fetching background music, and adding, listing and deleting replies. Every method is a
 * form-url-encoded POST returning an RxJava Observable of BaseModel, so nothing is sent until the
 * Observable is subscribed. The paged calls take limit and curr fields. getCircleOfFriendsList and
 * getCircleOfFriendsListByAccount hit the same path and differ only in the fields they send: an
 * int id for the first, and toAccount with String paging values for the second.
 */
package com.ixdedex.mobiletalk.api;

import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.ui.model.DynamicBgmModel;
import com.ixdedex.mobiletalk.ui.model.DynamicCommentModel;
import com.ixdedex.mobiletalk.ui.model.DynamicModel;
import com.ixdedex.mobiletalk.ui.model.PaginationModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CircleApi {
    /**
     * 动画圈朋友列表
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/getCircleOfFriendsList")
    Observable<BaseModel<PaginationModel<DynamicModel>>> getCircleOfFriendsList(@Field("id") int id);

    /**
     * 获取背景音乐列表
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/getBgmList")
    Observable<BaseModel<PaginationModel<DynamicBgmModel>>> getBgmList(@Field("limit") int limit,
                                                              @Field("curr") int curr);

    /**
     * 动画圈新增
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/addCircleOfFriends")
    Observable<BaseModel> addCircleOfFriends(@Field("imageUrl") String imageUrl,
                                    @Field("videoUrl") String videoUrl,
                                    @Field("audioUrl") String audioUrl,
                                    @Field("openState") String openState,
                                    @Field("address") String address,
                                    @Field("videoDuration") long videoDuration,
                                    @Field("width") int width,
                                    @Field("height") int height);

    /**
     * 动画圈 点赞
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/likeCircleOfFriends")
    Observable<BaseModel> likeCircleOfFriends(@Field("id") int sourceId);

    /**
     * 动画圈 删除
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/delCircleOfFriends")
    Observable<BaseModel> deleteCircleOfFriends(@Field("id") int sourceId);

    /**
     * 回复动画圈
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/addComment")
    Observable<BaseModel> addComment(@Field("id") int sourceId,
                            @Field("commentText") String commentText,
                            @Field("commentAudio") String commentAudio,
                            @Field("audioTime") int audioTime,
                            @Field("toAccount") String toAccount);

    /**
     * 删除回复
     */
    @FormUrlEncoded
    @POST("circleOfFriendsController/deleteComment")
    Observable<BaseModel> deleteComment(@Field("id") int id);

    /**
     * 动画圈动态列表(查看对象动向)
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/getCircleOfFriendsList")
    Observable<BaseModel<PaginationModel<DynamicModel>>> getCircleOfFriendsListByAccount(@Field("toAccount") String account,
                                                                                @Field("limit") String limit,
                                                                                @Field("curr") String curr);

    /**
     * 回复列表
     */
    @FormUrlEncoded
    @POST("/circleOfFriendsController/commentList")
    Observable<BaseModel<PaginationModel<DynamicCommentModel>>> getCommentList(@Field("id") int id,
                                                                     @Field("limit") int limit,
                                                                     @Field("curr") int curr);
}
