package com.ixdedex.mobiletalk.api;

import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.ui.model.BeforLoginModel;
import com.ixdedex.mobiletalk.ui.model.ClassActivitiesModel;
import com.ixdedex.mobiletalk.ui.model.RankModel;
import com.ixdedex.mobiletalk.ui.model.UserModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit service for ding notices, class activities, the blacklist, the points ranking,
 * profile updates, password-reset requests and device registration.
 */
public interface ApiService {

    /**
     * 获取叮一下消息
     * @param account 对方账号
     */
    @FormUrlEncoded
    @POST("/dingController/getDingList")
    Call<BaseModel<List<Map<String, String>>>> getDingList(@Field("account") String account);

    /**
     * 确认叮一下消息
     */
    @FormUrlEncoded
    @POST("/dingController/addDingAccount")
    Call<BaseModel<Object>> addDingAccount(@Field("dingId") int dingId, @Field("account") String account);

    /**
     * 解除绑定
     * @param account 设备账号
     * @param type 类型
     */
    @FormUrlEncoded
    @POST("/friendController/relieveAccount")
    Call<BaseModel<Object>> relieveAccount(@Field("account") String account, @Field("type") int type);

    /**
     * 修改个人资料(sex, nickName, portraitUri)
     */
    @FormUrlEncoded
    @POST("/userInfoController/updateUserInfo")
    Call<BaseModel<Map<String, String>>> updateUserInfo(@FieldMap Map<String, String> params);

    /**
     * 获取班级活动列表
     */
    @FormUrlEncoded
    @POST("/activityController/getActivityList")
    Call<BaseModel<List<Map<String, String>>>> getActivityList(@Field("account") String account);

    /**
     * 获取活动详情
     */
    @FormUrlEncoded
    @POST("/activityController/getActivityById")
    Call<BaseModel<ClassActivitiesModel>> getActivityById(@Field("activityId") String activityId);

    /**
     * 活动报名
     */
    @FormUrlEncoded
    @POST("/activityController/addActivity")
    Call<BaseModel<Object>> addActivity(@Field("activityId") String activityId);

    /**
     * 取消报名
     */
    @FormUrlEncoded
    @POST("/activityController/cancelActivity")
    Call<BaseModel<Object>> cancelActivity(@Field("activityId") String activityId);

    /**
     * 活动投票
     * @param ids 投票对象ID
     */
    @FormUrlEncoded
    @POST("/activityController/voteEvent")
    Call<BaseModel<Object>> voteEvent(@Field("activityId") String activityId, @Field("ids") String[] ids);

    /**
     * 获取黑名单
     */
    @POST("/friendController/getBlockedList")
    Call<BaseModel<List<UserModel>>> getBlockedList();

    /**
     * 移出黑名单
     */
    @FormUrlEncoded
    @POST("/friendController/delBlocked")
    Call<BaseModel<String>> delBlocked(@Field("account") String account);

    /**
     * 获取积分排行榜
     */
    @GET("/integralController/getIntegralRanking")
    Call<BaseModel<List<RankModel>>> getIntegralRanking();

    /**
     * 申请重置密码
     */
    @FormUrlEncoded
    @POST("/userController/applyUpdatePwd")
    Observable<BaseModel<Map<String, String>>> applyUpdatePwd(@Field("account") String account);

    /**
     * 登录前查询账号信息
     */
    @FormUrlEncoded
    @POST("/userController/beforeLogin")
    Observable<BaseModel<BeforLoginModel>> beforeLogin(@Field("account") String account);

    /**
     * 注册设备
     */
    @POST("/userController/registerDevice")
    Observable<BaseModel<String>> registerDevice();
}
