/*
 * Retrofit declaration of account endpoints: login by SMS code, voiceprint sid, scanned code or
 * watch code; registration; SMS sending; phone rebinding; voiceprint replacement; logout; and
 * fetching the base user info. Every method returns a Retrofit Call of BaseModel, so a request is
 * made only on execute or enqueue. loginByPhone, loginByAudio, watchCodeLogin, register and
 * getBaseUserInfo all decode into LoginModel.
 */
package com.ixdedex.mobiletalk.api;

import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * getUploadTokenForUser hits the same token path as FileApi.getUploadToken, but as a Call rather
 * than an Observable. loginByPhone sends its argument under phoneNum whether it holds a phone
 * number or an account.
 */
public interface UserApi {
    /**
     * 获取七牛token
     */
    @GET("/qiNiuController/uploadToken")
    Call<BaseModel<Map<String, String>>> getUploadTokenForUser();

    /**
     * 手机验证码方式登录
     * @param phoneNumOrAccount 手机号码或者账号
     * @param authCode 验证码
     * @return 登录返回对象
     */
    @FormUrlEncoded
    @POST("/userController/loginOfAppPhone")
    Call<BaseModel<LoginModel>> loginByPhone(@Field("phoneNum") String phoneNumOrAccount,
                                             @Field("authCode") String authCode);


    /**
     * 声纹登录
     * @param sid sid
     * @param account 手机号码或者账号
     * @return 登录返回对象
     */
    @FormUrlEncoded
    @POST("/userController/loginOfAppAudio2")
    Call<BaseModel<LoginModel>> loginByAudio(@Field("sid") String sid,
                                             @Field("account") String account);

    /**
     * 更换声纹密码
     * @param sid sid
     */
    @FormUrlEncoded
    @POST("/userInfoController/replaceSpeakinPwd2")
    Call<BaseModel<Object>> replaceSpeakinPassword(@Field("sid") String sid,
                                            @Field("account") String account);

    /**
     * 修改微信账号绑定的手机号
     */
    @FormUrlEncoded
    @POST("userInfoController/updateWXOfPhoneNum")
    Call<BaseModel<String>> updateWxOfPhoneNum(@Field("phoneNum") String phoneNum,
                                               @Field("code") String code);
    /**
     * 扫码登录
     * @param param 扫码参数
     */
    @FormUrlEncoded
    @POST("/userController/scanLogin")
    Call<BaseModel<String>> scanLogin(@Field("param") String param);

    /**
     * 手表扫二维码登录
     * @param param 扫码参数
     */
    @FormUrlEncoded
    @POST("/userController/watchCodeLogin")
    Call<BaseModel<LoginModel>> watchCodeLogin(@Field("param") String param);

    /**
     * 登录前查询账号信息
     * @param account 账号
     */
    @FormUrlEncoded
    @POST("/userController/beforeLogin")
    Call<BaseModel<Map<String, String>>> beforeLogin(@Field("account") String account);

    /**
     * 发送登录验证码
     * @param phoneNum 手机号码
     */
    @FormUrlEncoded
    @POST("/userController/sendSMSOfAppLogin")
    Call<BaseModel<String>> sendLoginSms(@Field("phoneNum") String phoneNum);

    /**
     * 发送绑定验证码
     * @param phoneNum 手机号码
     */
    @FormUrlEncoded
    @POST("/userController/sendSMSOfBind")
    Call<BaseModel<String>> sendBindSms(@Field("phoneNum") String phoneNum);

    /**
     * 扫码登录 请求
     * @param param 扫码参数
     */
    @FormUrlEncoded
    @POST("/userController/scanLoginHelp")
    Call<BaseModel<Object>> scanLoginHelp(@Field("param") String param);


    /**
     * 注册登录
     * @param sid sid
     * @param sex 性别
     */
    @FormUrlEncoded
    @POST("/userController/registerApp2")
    Call<BaseModel<LoginModel>> register(@Field("sid") String sid, @Field("sex") int sex);

    /**
     * 手机退出登录
     */
    @POST("/userController/userLogout")
    Call<BaseModel<Object>> logout();

    /**
     * A POST with no form fields and so an empty body, returning the same LoginModel shape as the
     * login calls.
     */
    @POST("/userInfoController/getBaseUserInfo")
    Call<BaseModel<LoginModel>> getBaseUserInfo();

}
