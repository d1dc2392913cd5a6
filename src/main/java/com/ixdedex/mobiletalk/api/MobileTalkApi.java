/*
 * Retrofit declaration of the chat server's main endpoints: friends and friend requests, groups
 * and their members, video rooms, offline and unopened messages, integral and gifts, tasks, QR
 * codes, favourites, address-book matching, system images and nearby people. Most methods return a
 * Retrofit Call, which sends only when execute or enqueue is called. disposeVideoInvite,
 * addGroupForPhone, checkNavigation, buildRoom, exitRoom and queryNearbyPeople instead return
 * RxJava Observables that send on subscription. Each result is wrapped in BaseModel.
 */
package com.ixdedex.mobiletalk.api;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.ui.model.CollectModel;
import com.ixdedex.mobiletalk.ui.model.OfflineMsgListModel;
import com.ixdedex.mobiletalk.ui.model.TaskModel;
import com.ixdedex.mobiletalk.ui.model.UserModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every parameter named groupId is sent as the groupNum field. addMember and removeMember pass all
 * member accounts in one accounts string, whereas buildRoom takes a List<String>, which Retrofit
 * sends as a repeated field, e.g. accounts=a&accounts=b. getFriendList's Long timestamp and
 * addCollect's Integer source may be null, and Retrofit then omits that field.
 * getOtherUserTaskList is a POST without form encoding, so account travels in the URL query
 * string; getSysImage likewise sends type as a query parameter on a GET.
 */
public interface MobileTalkApi {
    /**
     * 获取好友列表
     * @param type 类型
     * @param timestamp 时间戳
     */
    @FormUrlEncoded
    @POST("/friendController/getFriendList")
    Call<BaseModel<List<ContactModel>>> getFriendList(@Field("type") String type,
                                                      @Field("timestamp") Long timestamp);

    /**
     * 申请添加好友
     * @param toAccount  对方账号
     * @param content  申请内容
     */
    @FormUrlEncoded
    @POST("/friendController/applyFriend")
    Call<BaseModel<Object>> applyFriend(@Field("toAccount") String toAccount,
                                        @Field("content") String content);

    /**
     * 处理好友请求
     * @param account  查询相关好友账号
     * @param applyStatus  好友申请状态
     */
    @FormUrlEncoded
    @POST("/friendController/disposeApply")
    Call<BaseModel<ContactModel>> disposeFriendApply(@Field("account") String account,
                                               @Field("applyStatus") int applyStatus);
    /**
     * 查询好友请求
     */
    @POST("/friendController/getApplyList")
    Call<BaseModel<List<HashMap<String, String>>>> getApplyList();

    /**
     * 更新好友关系表
     * @param friendAccount  查询相关好友账号
     * @param aliasName  备注名称
     * @param relationStatus  好友关系状态
     */
    @FormUrlEncoded
    @POST("/friendController/updateFriend")
    Call<BaseModel<Object>> updateFriendRelation(@Field("friendAccount") String friendAccount,
                                                 @Field("aliasName") String aliasName,
                                           @Field("relationStatus") String relationStatus);

    /**
     * 通知视频群聊状态
     * @param roomId  房间ID
     * @param type  状态
     */
    @FormUrlEncoded
    @POST("/chatGroupController/disposeVideoInvite")
    Observable<BaseModel<String>> disposeVideoInvite(@Field("roomId") String roomId,
                                                          @Field("type") int type);

    /**
     * 查询用户信息
     * @param type  账号类型
     * @param friendAccount  好友账号
     */
    @FormUrlEncoded
    @POST("/friendController/friendInfo")
    Call<BaseModel<UserModel>> getFriendInfo(@Field("type") String type,
                                             @Field("friendAccount") String friendAccount);

    /**
     * 获取客户端地址
     */
    @POST("/sysController/getClientAddress")
    Call<BaseModel<String>> getClientAddress();

    /**
     * 获取表情图文匹配
     */
    @POST("/sysController/getExpression")
    Call<BaseModel<List<Map<String, String>>>> getExpressions();

    /**
     * 获取群聊、讨论组列表
     */
    @GET("/familyChatController/getFamilyChatList")
    Call<BaseModel<List<GroupModel>>> getFamilyChatList();

    /**
     * 创建讨论组
     * @param groupType  群类型
     * @param members  群成员账号
     */
    @FormUrlEncoded
    @POST("/chatGroupController/createChatGroup")
    Call<BaseModel<GroupModel>> createChatGroup(@Field("groupType") String groupType,
                                  @Field("members") String members);

    /**
     * 获取群组成员信息
     * @param groupId  群组id
     */
    @FormUrlEncoded
    @POST("/chatGroupController/getGroupInfo")
    Call<BaseModel<Map<String, Object>>> getGroupInfo(@Field("groupNum") String groupId);

    /**
     * 退出群
     * @param groupId  群ID
     */
    @FormUrlEncoded
    @POST("/chatGroupController/exitGroup")
    Call<BaseModel<Object>> exitGroup(@Field("groupNum") String groupId);

    /**
     * 修改群备注名
     * @param  groupId  群ID
     * @param aliasName  群备注名称
     */
    @FormUrlEncoded
    @POST("/chatGroupController/updateGroupAliasName")
    Call<BaseModel<Object>> updateGroupAliasName(@Field("groupNum") String groupId, @Field("aliasName") String aliasName);
    /**
     * 修改群资料
     * @param  groupId  群ID
     * @param groupName  群名称
     * @param groupIntro  群简介
     * @param groupPhoto  群头像
     */
    @FormUrlEncoded
    @POST("/chatGroupController/updateGroupDetail")
    Call<BaseModel<Object>> updateGroupDetail(@Field("groupNum") String groupId, @Field("groupName") String groupName, @Field("groupIntro") String groupIntro, @Field("groupPhoto") String groupPhoto);

    /**
     * 加入群
     * @param  groupId  群ID
     */
    @FormUrlEncoded
    @POST("/chatGroupController/addGroupForPhone")
    Observable<BaseModel<Object>> addGroupForPhone(@Field("groupNum") String groupId);

    /**
     * 新增群成员
     * @param  groupId  群ID
     * @param  memberList  群成员账号
     */
    @FormUrlEncoded
    @POST("/chatGroupController/addMember")
    Call<BaseModel<Object>> addMember(@Field("accounts") String memberList, @Field("groupNum") String groupId);

    /**
     * 删除群成员
     * @param  groupId  群ID
     * @param group  群成员账号
     */
    @FormUrlEncoded
    @POST("/chatGroupController/delMember")
    Call<BaseModel<Object>> removeMember(@Field("accounts") String group, @Field("groupNum") String groupId);

    /**
     * 获取离线消息
     */
    @POST("/singleChatController/getMsgOffLine")
    Call<BaseModel<OfflineMsgListModel>> getOfflineMessages();

    /**
     * 导航 检测
     */
    @FormUrlEncoded
    @POST("/navigationController/check")
    Observable<BaseModel<Object>> checkNavigation(@Field("account") String account, @Field("id") String id);

    /**
     * 获取视频群聊的房间号
     * @param roomId  房间号
     * @param group  群成员账号
     * @param type  群类型
     * @param isGroup  是否是群
     * @param groupId  群ID（针对的是群）
     */
    @FormUrlEncoded
    @POST("/chatGroupController/buildRoom")
    Observable<BaseModel<String>> buildRoom(@Field("roomId") String roomId,
                                   @Field("accounts") List<String> group,
                                   @Field("type") int type,
                                   @Field("isGroup") int isGroup,
                                   @Field("groupNum") String groupId);

    /**
     * 退出房间聊天
     */
    @FormUrlEncoded
    @POST("/chatGroupController/exitRoom")
    Observable<BaseModel<String>> exitRoom(@Field("roomId") String id);

    /**
     * 获取离线的聊天记录
     */
    @FormUrlEncoded
    @POST("/singleChatController/getNoOpenChatMsgRecordList")
    Call<BaseModel<List<GeneralMessage>>> getNoOpenChatMsgRecordList(@Field("chatId") String account);

    /**
     * 获取该账号用户未领取的小红包数量信息
     */
    @GET("/integralController/getIntegral")
    Call<BaseModel<Integer>> getIntegral();

    /**
     * 领取小红包
     */
    @FormUrlEncoded
    @POST("/integralController/laigift")
    Call<BaseModel<Map<String, String>>> getGift(@Field("id") String id);

    /**
     * 获取当前用户任务列表
     */
    @GET("/taskController/getTaskList")
    Call<BaseModel<List<TaskModel>>> getTaskList();

    /**
     * 获取其他用户任务列表
     */
    @POST("/taskController/getOtherUserTaskList")
    Call<BaseModel<List<TaskModel>>> getOtherUserTaskList(@Query("account") String account);

    /**
     * 获取任务详细信息
     */
    @FormUrlEncoded
    @POST("/taskController/getTaskInfo")
    Call<BaseModel<Map<String, String>>> getTaskInfo(@Field("taskId") int taskId);

    /**
     * 根据任务ID 删除任务
     */
    @FormUrlEncoded
    @POST("/taskController/deleteTaskById")
    Call<BaseModel<Object>> deleteTaskById(@Field("taskId") int taskId);
    /**
     * 修改任务状态(是否完成)
     */
    @FormUrlEncoded
    @POST("/taskController/updateTaskStatus")
    Call<BaseModel<Integer>> updateTaskStatus(@Field("taskStatus") int taskStatus, @Field("taskId") int taskId);

    /**
     * 查询二维码
     */
    @FormUrlEncoded
    @POST("/userInfoController/getCountQrCode")
    Call<BaseModel<String>> getCountQrCode(@Field("account") String account);

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("/myCollectController/addCollect")
    Call<BaseModel<Object>> addCollect(@Field("pubAccount") String pubAccount,
                                       @Field("source") Integer source,
                                       @Field("sourceAccount") String sourceAccount,
                                       @Field("text") String text);
    /**
     * 删除个人收藏
     */
    @FormUrlEncoded
    @POST("/myCollectController/delCollect")
    Call<BaseModel<Object>> deleteCollect(@Field("id") int id);

    /**
     * 获取我的收藏列表
     */
    @FormUrlEncoded
    @POST("/myCollectController/getCollectList")
    Call<BaseModel<CollectModel>> getCollectList(@Field("limit") int limit,
                                                 @Field("curr") int curr);

    /**
     * 获取通讯录列表
     */
    @FormUrlEncoded
    @POST("/friendController/addressList")
    Call<BaseModel<List<Map<String, String>>>> getAddressList(@Field("phoneNumList") String phoneNumList);

    /**
     * 获取表情、图型
     */
    @GET("/sysController/getSysImage")
    Call<BaseModel<List<String>>> getSysImage(@Query("type") int type);

    /**
     * 查询附近的人
     * @param longitude 经度
     * @param latitude 纬度
     */
    @FormUrlEncoded
    @POST("/nearbyPeopleController/queryRadiusByMember")
    Observable<BaseModel<List<ContactModel>>> queryNearbyPeople(@Field("longitude") double longitude,
                                                       @Field("latitude") double latitude);

    /**
     * Takes no arguments and returns a Call, so the GET is sent only once the caller executes or
     * enqueues it; the response carries no typed data beyond BaseModel<Object>.
     */
    @GET("/nearbyPeopleController/removePoint")
    Call<BaseModel<Object>> removeNearbyPoint();

}
