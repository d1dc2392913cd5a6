/*
 * Runs a group video call over the Zego live room shared through ZegoApiManager, with a two-column
 * grid of participant tiles fed by a VideoInviteMessage from the launching intent. On the first
 * window focus it checks camera and microphone permissions, then initCall builds the tiles. The
 * inviter logs into the room at once, hears a call sound and gets a 60-second auto hangup, while
 * an invitee sees a tip fragment and vibrate ring until onResult(true) logs them in. After login
 * the local stream is published and remote streams are played as they appear or vanish. onDestroy
 * reports status, clears callbacks and logs out of the room.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import timber.log.Timber
import com.jakewharton.rxbinding3.view.clicks
import com.ixdedex.core.mvp.PresenterBinding
import com.ixdedex.core.mvp.support.BaseMvpActivity
import com.ixdedex.core.utils.RxUtils
import com.ixdedex.core.widget.Toaster
import com.ixdedex.flytalk.model.GroupLiveUser
import com.ixdedex.mobiletalk.R
import com.ixdedex.mobiletalk.util.AppLogger
import com.ixdedex.mobiletalk.constants.AccountInfo
import com.ixdedex.mobiletalk.manager.ZegoApiManager
import com.ixdedex.mobiletalk.ui.adapter.ZegoGroupLiveAdapter
import com.ixdedex.mobiletalk.ui.presenter.RequestPresenter
import com.ixdedex.mobiletalk.ui.view.RequestView
import com.ixdedex.mobiletalk.ui.cache.EmptyMarker
import com.ixdedex.mobiletalk.util.SoundPlayer
import com.jalnera.media.VideoInviteMessage
import com.trello.rxlifecycle2.android.ActivityEvent
import com.yanzhenjie.permission.AndPermission
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.constants.ZegoConstants
import com.zego.zegoliveroom.entity.ZegoStreamInfo

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_zego_live.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer
import com.ixdedex.mobiletalk.ui.activity.video.zego.ZegoSingleFragment.ZegoPlayerCallback as PlayerCallback
import com.ixdedex.mobiletalk.ui.activity.video.zego.ZegoSingleFragment.ZegoPublisherCallback as PublisherCallback

/**
 * The bound RequestPresenter receives updateStatus and requestRemove calls; onResult is the
 * RequestView answer that lets an invitee log in after agreeing.
 */
@PresenterBinding(RequestPresenter::class)
class ZegoGroupActivity : BaseMvpActivity<RequestPresenter>(), GroupTipListener, RequestView {

    //播放提示音
    private var soundPlayerUtils: SoundPlayer? = null

    /**
     * Stays null until initCall runs, so every use goes through a safe call.
     */
    private var groupAdapter: ZegoGroupLiveAdapter? = null
    /**
     * Only assigned on the invitee path of initCall, so onResult(true), which detaches it, must
     * only arrive after that path ran.
     */
    private lateinit var tipFragment: ZegoGroupTipFragment
    /**
     * Created on the first tile tap and then reused for later taps.
     */
    private var preViewDialog: ZegoPreViewDialog? = null

    //是否接取通话，没有接听，则拨打视频通知直接挂断
    private var acceptInvite: Boolean = false
    //是第一次
    private var firstInit = true
    /**
     * Set while the phone rings and cleared on idle, so a resume is scheduled at most once per
     * interrupting call.
     */
    protected var mHostHasBeenCalled = false
    /**
     * Handle of the 60-second hangup timer, disposed when the first remote stream is added.
     */
    private var autoStopCall: Disposable? = null
    /**
     * Tracks the active camera and is flipped only when setFrontCam reports success, so it stays
     * in step with the device.
     */
    private var mIsFrontCamera = true

    override fun getContentLayout(): Int {
        return R.layout.activity_zego_live
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the base onCreate runs so the window is fullscreen and keeps the screen on
        // from the start.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        stopAllPlayStream()
        soundPlayerUtils?.stop()
        // The isInitialized checks matter because onDestroy also runs after a permission denial,
        // when initCall never set these fields. An inviter who leaves before anyone published
        // (acceptInvite false) reports status 2.
        if (::accountInfo.isInitialized && ::inviter.isInitialized
                && TextUtils.equals(accountInfo.account, inviter) && !acceptInvite) {
            getPresenter().updateStatus(roomId, 2)
        }
        // roomId is still "" here if initCall never ran.
        getPresenter().requestRemove(roomId)
        super.onDestroy()
        EventBus.getDefault().unregister(this@ZegoGroupActivity)
        CallRingPlayer.getInstance().StopRinging()
        unregisterPhoneCallingListener()
        // Clearing the callbacks on the shared live room stops later room events from reaching
        // this destroyed activity; preview and publishing are stopped before logout.
        ZegoApiManager.getInstance().liveRoom.apply {
            setZegoIMCallback(null)
            setZegoChatRoomCallback(null)
            setZegoRoomCallback(null)
            setZegoLivePublisherCallback(null)
            setZegoLivePlayerCallback(null)
            setPreviewView(null)
            stopPreview()
            stopPublishing()
        }
        // Only stops the adapter's playback; the actual room logout follows on the next line.
        sendLogoutRoom()
        ZegoApiManager.getInstance().liveRoom.logoutRoom()
    }

    override fun initView(savedInstanceState: Bundle?) {
        recycler_view.layoutManager = GridLayoutManager(this, 2)
        // Pairs with the unregister in onDestroy and is needed for the two @Subscriber handlers to
        // receive events.
        EventBus.getDefault().register(this)
    }

    private lateinit var accountInfo: AccountInfo
    private lateinit var inviter: String
    /**
     * Defaults to "" so onDestroy can pass it to the presenter even when initCall never ran.
     */
    private var roomId: String = ""
    private lateinit var groupLivers: ArrayList<GroupLiveUser>

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus is regained many times, for example after the permission dialog, so firstInit
        // makes the permission check and initCall run only once.
        if (hasFocus && firstInit) {
            firstInit = false
            val context: Context = this
            if (AndPermission.hasPermissions(context, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)) {
                initCall()
            } else {
                // On denial the activity finishes, and onDestroy then runs with the lateinit
                // fields unset.
                AndPermission.with(context).runtime().permission(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
                        .onGranted { initCall() }
                        .onDenied {
                            Toaster.info("摄像头权限被拒绝")
                            finish()
                        }
                        .start()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun initCall() {
        accountInfo = AccountInfo.getInstance()
        // Reads the message under the same key that start() used; without that extra, the next
        // line fails.
        val inviteMessage = intent.getParcelableExtra<VideoInviteMessage>(chatUserKey)
        inviter = inviteMessage.inviter
        roomId = inviteMessage.roomId
        groupLivers = ArrayList()
        val list = inviteMessage.list
        // Each listed user becomes a tile with viewState 0, meaning no stream shown; the adapter
        // moves a tile to 2 when a stream is attached.
        for (bean in list) {
            var user = GroupLiveUser().apply {
                zegoId = bean.zegoid
                nickName = bean.nickName
                viewState = 0
                account = bean.account
            }
            groupLivers.add(user)
        }
        groupAdapter = ZegoGroupLiveAdapter(this, groupLivers)
        recycler_view.adapter = groupAdapter
        // Tapping a tile opens that user's stream in the preview dialog through
        // exchangeViewToFill.
        groupAdapter?.setOnItemClickListener(object : ZegoGroupLiveAdapter.OnItemClickListener {
            override fun onItemClick(v: View, i: Int) {
                groupAdapter?.mZegoUserList?.get(i)?.let {
                    exchangeViewToFill(it)
                }
            }
        })
        // The inviter joins immediately and rings outward; any other account first sees the tip
        // fragment and must agree before logging in.
        if (TextUtils.equals(accountInfo.account, inviter)) {
            fl_container.visibility = View.GONE
            loginZegoGroup()
            soundPlayerUtils = SoundPlayer()
            soundPlayerUtils?.playWhenLoaded(R.raw.call, true)
            createAutoStopCallTask()
        } else {
            CallRingPlayer.getInstance().startVibrateRing(this@ZegoGroupActivity)
            fl_container.visibility = View.VISIBLE
            var inviterNickName = ""
            // If several entries match the inviter, the last one's nick name wins.
            for (user in inviteMessage.list) {
                if (TextUtils.equals(inviter, user.account)) {
                    inviterNickName = user.nickName
                }
            }
            tipFragment = ZegoGroupTipFragment.newInstance(inviter, inviterNickName)
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, tipFragment).commit()
        }
        // Closing only finishes; all call teardown happens in onDestroy.
        iv_close.setOnClickListener { finish() }

        //切换前后摄像头
        iv_switch.clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // throttleFirst drops further clicks for 2 seconds after one is handled, so
                    // rapid taps cannot toggle the camera repeatedly.
                    if (ZegoApiManager.getInstance().liveRoom.setFrontCam(!mIsFrontCamera)) {
                        mIsFrontCamera = !mIsFrontCamera
                    }
                }

    }

    /**
     * 创建自动挂断任务
     */
    @SuppressLint("CheckResult")
    private fun createAutoStopCallTask() {
        /*
         * 60秒自动停止当前通话
         */
        autoStopCall = Observable.timer(60L, TimeUnit.SECONDS)
                .compose(RxUtils.bindUntilEvent<Long>(this, ActivityEvent.DESTROY))
                .doOnDispose {
                    // Runs when the subscription is cancelled before the timer fires, either by a
                    // remote stream being added or by the DESTROY binding, and stops the outgoing
                    // call sound.
                    AppLogger.info("doOnDispose")
                    //清理资源
                    soundPlayerUtils?.stop()
                }
                .subscribe {
                    AppLogger.info("subscribe")
                    // Firing means no one published within 60 seconds; finishing leads to
                    // onDestroy, which reports status 2 because acceptInvite is still false.
                    finish()
                }
    }

    private fun exchangeViewToFill(awp: GroupLiveUser) {
        // Only a tile already showing a stream (state 2) with a non-empty stream id can be
        // enlarged.
        if (awp.viewState != 2) return
        if (TextUtils.isEmpty(awp.streamId)) return

        if (preViewDialog == null) {
            preViewDialog = ZegoPreViewDialog()
        }
        // The tile is set to state 0 while the dialog shows its stream and back to 2 when the
        // dialog closes. The second showStream argument is true when the tapped tile is the local
        // user.
        preViewDialog?.apply {
            setDismissListener(object : ZegoPreViewDialog.DismissListener {
                override fun onDismiss() {
                    //预览频道回收流id列表
                    groupAdapter?.updataViewState(awp.zegoId, awp.streamId, 2)
                }
            })

            //主频道回收流id
            groupAdapter?.updataViewState(awp.zegoId, awp.streamId, 0)
            //拉预览流接口
            showStream(
                    awp.streamId,
                    TextUtils.equals(accountInfo.account, awp.account),
                    supportFragmentManager,
                    preViewDialog!!.javaClass.name)
        }
    }

    /**
     * Callbacks are installed before login so stream updates arriving right after login are
     * handled. The role 12 is the same value passed to pauseModule and resumeModule.
     */
    private fun loginZegoGroup() {
        initZegoCallback()
        loginRoom(roomId, 12)
    }

    private fun stopAllPlayStream() {
    }

    private fun loginRoom(roomId: String, role: Int) {
        Timber.e("roomId=" + roomId)
        ZegoApiManager.getInstance().liveRoom.setRoomConfig(true, true)
        // loginRoom returns at once whether the request was accepted; the completion callback
        // comes later. On a non-zero error code it only logs and does not publish.
        if (ZegoApiManager.getInstance().loginRoom(roomId, role, IZegoLoginCompletionCallback { errorCode, infos ->
                    if (errorCode != 0) {
                        Timber.e("房间登录失败 errorCode=" + errorCode)
                        return@IZegoLoginCompletionCallback
                    }
                    // Publishes the local stream first, then plays each stream already in the room
                    // and marks its tile with state 2.
                    startPublish()
                    if (infos != null && infos.isNotEmpty()) {
                        Timber.e("房间里有推送的流")
                        for (info in infos) {
                            startPlayingStream(info.streamID)
                            groupAdapter?.updataViewState(info.userID, info.streamID, 2)
                        }
                    }
                })) {
            // The phone-state listener is installed only when the login request was accepted.
            initPhoneCallingListener()
        } else {
            Timber.e("房间登录失败")
        }
    }

    private fun startPublish() {
        publishStream()
    }

    private var mPublishStreamID = ""

    private fun publishStream() {
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        liveRoom.enableMic(true)
        liveRoom.enableCamera(true)
        liveRoom.enableSpeaker(true)
        liveRoom.setVideoCodecId(0, 0)
        //准备预览view
        liveRoom.startPreview()
        //设置手机朝向
        liveRoom.setAppOrientation(windowManager.defaultDisplay.rotation)
        val account = accountInfo.account
        // Example: account 1001 at time 1000 ms gives "s-1001-1000", and the title for room
        // "room7" becomes "room7_1001".
        mPublishStreamID = "s-" + account + "-" + System.currentTimeMillis()
        val title = roomId + "_" + account
        liveRoom.startPublishing(mPublishStreamID, title, 0)
        //空出来的位置设置自己的推流id
        groupAdapter?.updataViewState(accountInfo.zegoid, mPublishStreamID, 2)
        Timber.e("推流成功")

    }

    private fun startPlayingStream(s: String) {
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        //开始拉流，视频渲染view 为null表示只直接拉流，后续再设置view去渲染
        liveRoom.startPlayingStream(s, null)
        liveRoom.activateVedioPlayStream(s, true, -1)
    }

    private var mPhoneStateListener: PhoneStateListener? = null

    protected fun initPhoneCallingListener() {
        mPhoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                super.onCallStateChanged(state, incomingNumber)
                // Ringing pauses module 12; idle after a ringing phase resumes it 2 seconds later.
                // Answering the call (off-hook) changes nothing here.
                when (state) {
                //来电响铃时暂停
                    TelephonyManager.CALL_STATE_RINGING -> {
                        this@ZegoGroupActivity.mHostHasBeenCalled = true
                        //暂停ZegoAV
                        ZegoApiManager.getInstance().pauseModule(12)
                    }
                //拒接或者不接来电时，延迟恢复
                    TelephonyManager.CALL_STATE_IDLE -> {
                        if (this@ZegoGroupActivity.mHostHasBeenCalled) {
                            this@ZegoGroupActivity.mHostHasBeenCalled = false
                            window.decorView.postDelayed(ResumeCallRunnable, 2000)
                        }
                    }
                }
            }
        }
        // If the telephony service is unavailable, no call-state listening happens.
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        tm?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun unregisterPhoneCallingListener() {
        // Returns early when the listener was never installed, for example after a failed login or
        // a permission denial.
        if (mPhoneStateListener == null) {
            return
        }
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        // Cleared so a second call does nothing.
        mPhoneStateListener = null
    }

    private fun initZegoCallback() {
        // The publisher and player callbacks reuse the classes from ZegoSingleFragment.
        ZegoApiManager.getInstance().setZegoLivePublisherCallback(PublisherCallback())
        ZegoApiManager.getInstance().setZegoLivePlayerCallback(PlayerCallback())
        ZegoApiManager.getInstance().setZegoRoomCallback(object : IZegoRoomCallback {
            //房间状态更新
            override fun onReconnect(errorCode: Int, roomID: String?) {
                Timber.e("onReconnect errorCode: $errorCode, roomID: $roomID")
            }

            override fun onKickOut(reason: Int, roomID: String?) {
                Timber.e("onDisconnect reason: $reason, roomID: $roomID")
            }

            override fun onDisconnect(errorCode: Int, roomID: String?) {
                Timber.e("onDisconnect errorCode: $errorCode, roomID: $roomID")
            }

            override fun onTempBroken(errorCode: Int, roomID: String?) {
                Timber.e("onTempBroken errorCode: $errorCode, roomID: $roomID")
            }

            //推流变化数据
            override fun onStreamUpdated(streamType: Int, listStream: Array<ZegoStreamInfo>?, roomID: String?) {
                Timber.e("onStreamUpdated type=" + streamType + " , listStream = " + listStream?.size
                        + " , roomID = " + roomID)
                // Only events for this room with a non-empty stream list are handled.
                if (roomID.equals(roomId) && listStream != null && listStream.isNotEmpty()) {
                    for (info in listStream) {
                        // An added stream marks the call as accepted, so onDestroy will not report
                        // status 2, and cancels the hangup timer, whose doOnDispose also stops the
                        // call sound. A removed stream resets its tile to state 0.
                        if (streamType == ZegoConstants.StreamUpdateType.Added) {
                            //有流加入
                            acceptInvite = true
                            autoStopCall?.let {
                                if (!it.isDisposed)
                                    it.dispose()
                            }


                            startPlayingStream(info.streamID)
                            groupAdapter?.updataViewState(info.userID, info.streamID, 2)

                        } else {
                            //有流移除
                            groupAdapter?.updataViewState(info.userID, info.streamID, 0)

                        }
                    }
                }
            }

            //信息接收变化通知
            override fun onRecvCustomCommand(userID: String?, userName: String?, content: String?, roomID: String?) {
                Timber.e("onRecvCustomCommand  userID=" + userID + " , userName=" + userName + " , content=" + content +
                        " , roomID=" + roomID)
            }

            // Extra-info updates are ignored.
            override fun onStreamExtraInfoUpdated(listStream: Array<ZegoStreamInfo>?, roomID: String?) {}
        })
    }

    /**
     * 通话中对方挂断通话的推送
     */
    @Subscriber(tag = "tag_video_receive_message")
    fun onVideoMessagaeHandle(roomId: String) {
        // Both subscribers share this tag, and which one runs depends on the posted event's type:
        // a String room id here, an EmptyMarker below. The parameter shadows the field, hence
        // this.roomId.
        if (TextUtils.equals(roomId, this.roomId))
            finish()
    }

    /**
     * 拨打电话过程中接收到对方拒绝消息
     */
    @Subscriber(tag = "tag_video_receive_message")
    fun onCallOutData(callGoneEvent: EmptyMarker) {
        // Finishes for any EmptyMarker with this tag, whatever room it concerns.
        finish()
    }

    override fun onAgreeClick() {
        // Only reports agreement (status 1); login waits for onResult(true).
        getPresenter().updateStatus(roomId, 1)
    }

    override fun onResult(b: Boolean) {
        // On true the invitee joins, stops ringing and hides the tip fragment. On false nothing
        // happens and the tip screen stays.
        if (b) {
            acceptInvite = true
            loginZegoGroup()

            CallRingPlayer.getInstance().StopRinging()
            fl_container.visibility = View.GONE
            supportFragmentManager.beginTransaction().detach(tipFragment).commit()
        }
    }

    private fun sendLogoutRoom() {
        groupAdapter?.stopAllPlayStream()
    }

    /**
     * As an object it holds no activity reference, so the 2-second delayed post cannot keep a
     * destroyed activity alive.
     */
    private object ResumeCallRunnable : Runnable {
        override fun run() {
            ZegoApiManager.getInstance().resumeModule(12)
        }
    }

    companion object Launcher {
        /**
         * Public read access to the private intent key used by start() and initCall.
         */
        val keyChatuser: String
            get() {
                return chatUserKey
            }
        private var chatUserKey = "key_chatuser"

        fun start(context: Context, inviteMessage: VideoInviteMessage) {
            val intent = Intent(context, ZegoGroupActivity::class.java)
            intent.putExtra(keyChatuser, inviteMessage)
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
