/*
 * Holds a single ZegoLiveRoom instance behind a process-wide singleton so that callers share one
 * SDK session. init() sets up the SDK context and the user identity, sets the business type and
 * the test environment flag, and then initializes the SDK with the stored app ID and sign key. If
 * initialization succeeds, it applies a fixed audio-video config. Room login, callback
 * registration and module pause or resume then delegate to that same instance.
 */
package com.ixdedex.mobiletalk.manager

import android.app.Application
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.ixdedex.core.utils.AppUtils
import com.ixdedex.core.widget.ToastHelper
import com.ixdedex.mobiletalk.constants.AccountInfo
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.constants.ZegoAvConfig

class ZegoApiManager private constructor() {
    /**
     * 获取直播实例
     *
     * @return Zego直播实例
     */
    val liveRoom: ZegoLiveRoom get() {
        // The field is created at construction, so a new instance is built here only if the field
        // has been set to null.
        if (null == mZegoLiveRoom) {
            mZegoLiveRoom = ZegoLiveRoom()
        }
        return mZegoLiveRoom!!
    }


    /**
     * Set by initZegoAvConfig; it stays null until init succeeds with config enabled.
     */
    private var zegoAvConfig: ZegoAvConfig? = null
    private var mAppID = 0L//appID
    private var mSignKey = ByteArray(32)//signkey

    //视频分辨率
    private val VIDEO_RESOLUTIONS = arrayOf(intArrayOf(240, 320), intArrayOf(240, 320))

    private var mZegoLiveRoom: ZegoLiveRoom? = ZegoLiveRoom()


    /**
     * 设置Zego实例
     *
     * @param liveRoom ZegoLiveRoom
     */
    private fun setLiveRoom(liveRoom: ZegoLiveRoom) {
        this.mZegoLiveRoom = liveRoom
    }


    /**
     * 配置
     */
    private fun setupSDKContext() {
        ZegoLiveRoom.setSDKContext(object : ZegoLiveRoom.SDKContextEx {
            override fun getLogFileSize(): Long {
                // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB log file limit.
                return 10 * 1024 * 1024
            }

            override fun getLogPath(): String? {
                return null
            }

            override fun getAppContext(): Application {
                return AppUtils.getApp()
            }

            override fun getSoFullPath(): String? {
                return null
            }
        })
    }

    private fun initUserInfo() {

        var userId = ""
        var userName = ""
        val accountInfo = AccountInfo.getInstance()
        if (null != accountInfo) {
            userId = accountInfo.zegoid
            userName = accountInfo.getNickName()
        }
        // Falls back when the account is missing or either value is empty; at millis 12345 on
        // model "A,B" this gives userId "12345" and userName "Android_A.B-12345", with commas
        // replaced by periods.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            val currentTimeMillis = System.currentTimeMillis()
            userId = currentTimeMillis.toString() + ""
            val model = Build.MODEL
            userName = "Android_" + model.replace(",", ".") + "-" + currentTimeMillis
        }

        //设置用户信息
        ZegoLiveRoom.setUser(userId, userName)
    }


    /**
     * 执行初始化
     *
     * @return 返回初始化结果 true 初始化成功 false 初始化失败
     */
    fun init(): Boolean {
        return init(mAppID, mSignKey, true)
    }

    /**
     * The context, user, business type and environment are all set before initSDK is called.
     */
    private fun init(appID: Long, signkey: ByteArray, isConfig: Boolean): Boolean {
        val zegoRoom = liveRoom
        //初始化
        setupSDKContext()

        //设置用户
        initUserInfo()

        //设置用途
        ZegoLiveRoom.setBusinessType(0)


        //true测试环境,false正式环境
        ZegoLiveRoom.setTestEnv(true)

        // Stored so that the no-argument init() reuses these values.
        this.mAppID = appID
        this.mSignKey = signkey

        val initSDKResult = zegoRoom.initSDK(appID, signkey)
        // On failure a toast is shown, no AV config is applied, and false is returned.
        if (!initSDKResult) {
            ToastHelper.show("Zego SDK初始化失败!")
        } else {
            if (isConfig) {
                zegoAvConfig = initZegoAvConfig(1)
                if (isConfig) {
                    zegoRoom.setAVConfig(zegoAvConfig)
                }
            }
        }
        this.setLiveRoom(zegoRoom)
        return initSDKResult
    }


    /**
     * Builds from the first row of the resolution table: 240x320 for both capture and encode, 15
     * fps, and a bitrate of 600000 bps. The result is also stored in zegoAvConfig.
     */
    private fun initZegoAvConfig(index: Int): ZegoAvConfig {
        zegoAvConfig = ZegoAvConfig(2)
        val width = VIDEO_RESOLUTIONS[0][0]
        val height = VIDEO_RESOLUTIONS[0][1]
        Log.e("initZegoAvConfig", String.format("width: %d", width))
        Log.e("initZegoAvConfig", String.format("height: %d", height))
        zegoAvConfig?.setVideoEncodeResolution(width, height)
        zegoAvConfig?.setVideoCaptureResolution(width, height)
        zegoAvConfig?.setVideoFPS(15)
        zegoAvConfig?.setVideoBitrate(600000)

        return zegoAvConfig!!
    }


    /**
     * 登录房间
     */
    fun loginRoom(roomID: String, role: Int, callback: IZegoLoginCompletionCallback): Boolean {
        // The non-null assertion throws a NullPointerException if the instance is null; otherwise
        // this returns the SDK's result.
        return mZegoLiveRoom?.loginRoom(roomID, role, callback)!!
    }

    /**
     * 设置推流回调
     *
     * @param callback 推流回调
     */
    fun setZegoLivePublisherCallback(callback: IZegoLivePublisherCallback) {
        // Does nothing when no instance exists.
        if (mZegoLiveRoom != null) {
            mZegoLiveRoom!!.setZegoLivePublisherCallback(callback)
        }
    }

    /**
     * 设置拉流回调
     *
     * @param callback 拉流回调
     */
    fun setZegoLivePlayerCallback(callback: IZegoLivePlayerCallback) {
        if (mZegoLiveRoom != null) {
            mZegoLiveRoom!!.setZegoLivePlayerCallback(callback)
        }
    }

    /**
     * 设置房间状态回调
     *
     * @param callback 房间状态回调
     * @return 未初始化直播实例时为 null
     */
    fun setZegoRoomCallback(callback: IZegoRoomCallback): Unit? {
        // Returns null when no instance exists and Unit otherwise.
        return mZegoLiveRoom?.setZegoRoomCallback(callback)
    }


    /**
     * 恢复模块
     *
     * @param moudleType 模块类型
     */
    fun resumeModule(moudleType: Int) {
        // Goes through the liveRoom getter, so, unlike the callback setters, this recreates the
        // instance if it is null.
        liveRoom.resumeModule(moudleType)
    }

    /**
     * 暂停模块
     *
     * @param moduleType 模块类型
     */
    fun pauseModule(moduleType: Int) {
        liveRoom.pauseModule(moduleType)
    }


    //获取实例对象
    private object Holder {
        /**
         * Created on the first access to Holder, and JVM class initialization builds it only once
         * across threads.
         */
        val INSTANCE = ZegoApiManager()
    }

    companion object {

        /**
         * Every call returns the same instance.
         */
        fun getInstance(): ZegoApiManager {
            return Holder.INSTANCE
        }
    }

}
