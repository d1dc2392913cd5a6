/*
 * Retrofit declaration of the homework and wrong-topic endpoints: subject lists, a child's
 * homework list, submission and per-homework data, publisher and statistics views, and adding,
 * listing and exporting wrong-topic entries. Every method is a POST returning an RxJava Observable
 * of BaseModel, so a request is made only when subscribed. Two server controllers are reached. The
 * homeWorkController calls identify homework by String ids plus a long execute time. The
 * homeworkVersion3Controller calls use an int homeworkVersion3Id, except the group-level ones,
 * which take a String homeworkGroupId.
 */
package com.ixdedex.mobiletalk.api;

import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel;
import com.ixdedex.mobiletalk.ui.model.HWDetailBean;
import com.ixdedex.mobiletalk.ui.model.HWDetailModel;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;
import com.ixdedex.mobiletalk.ui.model.HWSynopsisModel;
import com.ixdedex.mobiletalk.ui.model.HWTaskListModel3;
import com.ixdedex.mobiletalk.ui.model.HomeworkModel3;
import com.ixdedex.mobiletalk.ui.model.SubjectModel;
import com.ixdedex.mobiletalk.ui.model.WrongTopicDataModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeworkApi {

    /**
     * 获取错题本列表
     */
    @POST("/wrongTopicController/getWrongTopicList")
    Observable<BaseModel<List<SubjectModel.SubjectListModel>>> getWrongTopicList();

    /**
     * 获取孩子的作业列表
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/getHomeworkListForChildren")
    Observable<BaseModel<HWTaskListModel3>> getHomeworkListForChildren(@Field("limit") int limit,@Field("curr") int curr,
                                                            @Field("subjectId") String subjectId);

    /**
     * 获取科目列表
     */
    @FormUrlEncoded
    @POST("/subjectController/getSubjectList")
    Observable<BaseModel<SubjectModel>> getSubjectList(@Field("curr") int curr, @Field("limit") int limit);


    /**
     * 新增错词
     */
    @FormUrlEncoded
    @POST("/wrongTopicController/addWrongTopicData")
    Observable<BaseModel> addWrongTopicData(@Field("subjectId") String subjectId,
                                      @Field("account") String childrenAccount, @Field("fileType") int fileType,
                                      @Field("fileUri") String fileUri, @Field("width") int width, @Field("height") int height);

    /**
     * 错词本列表
     */
    @FormUrlEncoded
    @POST("/wrongTopicController/getWrongTopicDataList")
    Observable<BaseModel<WrongTopicDataModel>> getWrongTopicDataList(@Field("limit") int limit, @Field("curr") int curr,
                                                            @Field("wrongTopicId") int wrongTopicId);

    /**
     * 导出错词
     */
    @FormUrlEncoded
    @POST("/wrongTopicController/exportWrongTopicDataToHtml")
    Observable<BaseModel<Map<String,String>>> exportWrongTopicData(@Field("wrongTopicId") String wrongTopicId,
                                                    @Field("beginDate") long beginDate,
                                                    @Field("endDate") long endDate);

    /**
     * 获取作业任务信息
     */
    @FormUrlEncoded
    @POST("/homeWorkController/getHomeWorkTaskInfoBy")
    Observable<BaseModel<HWSynopsisModel>> getHomeworkTaskInfo(@Field("taskGroupId") String taskGroupId,
                                                      @Field("homeWorkId") String homeWorkId,
                                                      @Field("taskExecuteTime") long taskExecuteTime);

    /**
     * 根据ID 获取作业
     */
    @FormUrlEncoded
    @POST("/homeWorkController/getHomeWorkInfo")
    Observable<BaseModel<HWDetailBean>> getHomeworkInfo(@Field("homeWorkId") String id);

    /**
     * 提交作业
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/submitHomeworkVersion3")
    Observable<BaseModel> submitHomework(@Field("homeworkVersion3Id") int homeworkId, @Field("fileData") String data);

    /**
     * 获取孩子作业
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/getChildrenHomeworkVersion3Info")
    Observable<BaseModel<HWDetailModel>> getChildrenHomeworkInfo(@Field("homeworkVersion3Id") int homeworkId);

    /**
     * 获取作业数据
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/getHomeworkVersion3Data")
    Observable<BaseModel<HWSubmitDataModel>> getHomeworkData(@Field("homeworkVersion3Id") int id);

    /**
     * 获取作业详情
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/getHomeworkGroupInfoBy")
    Observable<BaseModel<HWDescriptionModel>> getHomeworkGroupInfo(@Field("homeworkVersion3Id") int homeworkId);

    /**
     * 获取 作业上传人员列表
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/getHomeworkListForPublisherByGroupId")
    Observable<BaseModel<List<HomeworkModel3>>> getHomeworkListForPublisher(@Field("homeworkGroupId") String groupId);

    /**
     * 获取作业统计信息
     */
    @FormUrlEncoded
    @POST("/homeworkVersion3Controller/statisticalSubmitHomeworkVersion3StudentInfo")
    Observable<BaseModel<List<Map<String, String>>>> getHomeworkStatistics(@Field("homeworkGroupId") String groupId,
                                                                  @Field("homeworkExecuteTime")String time);
}
