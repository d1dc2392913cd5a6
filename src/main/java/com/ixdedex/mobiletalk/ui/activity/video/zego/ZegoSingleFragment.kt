/*
 * Runs one two-party video call over the Zego live-room SDK inside a host activity that must
 * implement ZegoSingleView. initView builds a full-screen view and a small corner view, starts the
 * local camera preview and registers room callbacks. The room login happens either at once (caller
 * side, which then rings the other user) or when onCallAccepted runs. After login the fragment
 * publishes its own stream and plays the first remote stream it hears about. The two views can
 * then swap contents on a tap, while a one-second timer and a phone-call listener run until
 * onDestroy detaches the callbacks and tears everything down.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import com.ixdedex.core.base.BaseFragment
import com.ixdedex.mobiletalk.util.DeviceUtils
import com.ixdedex.mobiletalk.R
import com.ixdedex.mobiletalk.constants.AccountInfo
import com.ixdedex.mobiletalk.manager.ZegoApiManager
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer
import com.ixdedex.mobiletalk.util.ResourceUtils
import com.ixdedex.mobiletalk.util.ToastUtils
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.constants.ZegoConstants
import com.zego.zegoliveroom.entity.AuxData
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import com.zego.zegoliveroom.entity.ZegoStreamQuality

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_zego_normal.*

import com.ixdedex.mobiletalk.util.log.Logger

import java.util.concurrent.TimeUnit

/**
 * Both views' tags hold the stream ID they show, so the swap logic reads the tags rather than
 * tracking which stream is where.
 */
class ZegoSingleFragment : BaseFragment(), ZegoSingleController {

    private lateinit var bigVideoLiveView: TextureView
    private lateinit var smallLiveView: TextureView
    private lateinit var mSingleVideoInfo: SingleVideoInfo
    private var inCall: Boolean = false
    /**
     * Set while a phone call is ringing in; it is the only thing that lets the IDLE branch know it
     * has a paused module to resume.
     */
    protected var mHostHasBeenCalled: Boolean = false
    private lateinit var baseKCVideo: ZegoSingleView
    private lateinit var accountInfo: AccountInfo
    private var playLayoutParams: FrameLayout.LayoutParams? = null
    private var pubishLayoutParams: FrameLayout.LayoutParams? = null


    /**
     * Stays null until loginRoom's request returns true, so stopCallTimer checks it before
     * disposing.
     */
    var mCallTimerDisposable: Disposable? = null
    private var mCurrentDuration: Long = 0
    private var mPhoneStateListener: PhoneStateListener? = null

    //扬声器
    private var enableSpeaker = true
    //麦克风
    private var isMic = true

    /**
     * Taken from the parcelled SingleVideoInfo in initData; onStreamUpdated ignores events for any
     * other room.
     */
    var mRoomId: String = ""
    /**
     * Both stream IDs start empty and are filled by publishStream and startPlayingStream; while
     * either is empty, exchangeViewToFullScreen does nothing.
     */
    private var mPublishStreamID = ""
    private var mPlayStreamID = ""


    override fun getContentLayout(): Int {
        return R.layout.fragment_zego_normal
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement ZegoSingleView, or this cast throws ClassCastException.
        baseKCVideo = context as ZegoSingleView
    }

    /**
     * The big view is sized to the full screen in pixels, and the small one is 94 by 125 dp pinned
     * top-end on top of it because it is added second. Tapping the small view swaps the two
     * streams.
     */
    override fun initView(view: View?) {
        val w = DeviceUtils.getScreenWidth()
        val h = DeviceUtils.getScreenHeight()

        bigVideoLiveView = TextureView(context!!)
        pubishLayoutParams = FrameLayout.LayoutParams(w, h)
        bigVideoLiveView.layoutParams = pubishLayoutParams

        smallLiveView = TextureView(context!!)
        val smallW = ResourceUtils.dp2px(94)
        val smallH = ResourceUtils.dp2px(125)
        playLayoutParams = FrameLayout.LayoutParams(smallW, smallH)
        playLayoutParams?.gravity = Gravity.TOP or Gravity.END
        smallLiveView.layoutParams = playLayoutParams
        smallLiveView.setOnClickListener { exchangeViewToFullScreen() }

        rootView.addView(bigVideoLiveView)
        rootView.addView(smallLiveView)

        // Preview begins before any login, so the local camera shows in the big view while the
        // call is still ringing.
        startPreview()
        // The room callback registered here is what starts playback when the remote side's stream
        // is added later.
        initZegoCallback()
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSingleVideoInfo = arguments!!.getParcelable(KEY_CHATUSER)
        inCall = arguments!!.getBoolean(KEY_INCALL, false)

        accountInfo = AccountInfo.getInstance()

        mRoomId = mSingleVideoInfo.roomId

        // The caller side logs in and rings the other user at once. The answering side waits for
        // onCallAccepted before logging in.
        if (!inCall) {
            loginRoom(mRoomId, ZegoConstants.RoomRole.Audience)
            baseKCVideo.callUser(mRoomId)
        }

    }

    /**
     * Both sides join with the Audience role. The boolean result only says whether the request was
     * issued; the real outcome comes later in onLoginCompletion.
     */
    private fun loginRoom(roomId: String, role: Int) {
        Logger.e("roomId=" + roomId)
        ZegoApiManager.getInstance().liveRoom.setRoomConfig(true, true)
        val rst = ZegoApiManager.getInstance().loginRoom(roomId, role, object : IZegoLoginCompletionCallback {
            override fun onLoginCompletion(errorCode: Int, infos: Array<ZegoStreamInfo>?) {
                // The fragment may already be detached when the SDK answers, so nothing touches
                // views or the activity then.
                if (activity == null) {
                    return
                }
                if (errorCode != 0) {
                    Toast.makeText(activity,
                            "Login Room failed，Error：$errorCode", Toast.LENGTH_LONG).show()
                    activity?.finish()
                    return
                }
                // Publishing comes before playback so that mPublishStreamID is set when
                // startPlayingStream tries the swap; with the order reversed the remote stream
                // would stay in the small view.
                startPublish()
                if (infos == null || infos.isEmpty()) {
                    return
                }
                // Only the first stream already in the room is played; any others are ignored.
                val stream = infos[0]
                val streamID = stream.streamID

                Logger.e("onStreamUpdated streamID=" + streamID)

                startPlayingStream(streamID)

            }
        })
        // The phone listener and the duration timer start as soon as the request is issued, not
        // when login completes.
        if (rst) {
            initPhoneCallingListener()
            startCallTimer()
        } else {
            Logger.e("房间登录失败")
            ToastUtils.showWarning("Login Room failed，Error")
            activity?.finish()
        }
    }

    /**
     * The mic, camera and speaker are switched on, then the mic and speaker are set again from the
     * stored flags, so earlier choices in isMic and enableSpeaker win.
     */
    private fun startPreview() {
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        liveRoom.enableMic(true)
        liveRoom.enableCamera(true)
        liveRoom.enableSpeaker(true)

        liveRoom.enableMic(isMic)
        liveRoom.enableSpeaker(enableSpeaker)

        liveRoom.setPreviewView(bigVideoLiveView)
        liveRoom.setPreviewViewMode(1)
        liveRoom.startPreview()
        Logger.e("startPreview")
    }

    /**
     * An incoming call pauses module 12; only after the call returns to IDLE is it resumed, 2000
     * ms later. An IDLE with no ringing before it, or an off-hook state, changes nothing.
     */
    protected fun initPhoneCallingListener() {
        mPhoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                super.onCallStateChanged(state, incomingNumber)
                when (state) {
                    TelephonyManager.CALL_STATE_IDLE -> {
                        if (mHostHasBeenCalled) {
                            mHostHasBeenCalled = false
                            // 来电结束后恢复被暂停的模块
                            activity?.window!!.decorView.postDelayed({ ZegoApiManager.getInstance().liveRoom.resumeModule(12) }, 2000)
                        }
                    }
                    TelephonyManager.CALL_STATE_RINGING -> {
                        mHostHasBeenCalled = true
                        ZegoApiManager.getInstance().pauseModule(12)
                    }
                    else -> {
                    }
                }
            }
        }

        val phoneService = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        phoneService?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Returns early when no listener was ever registered, e.g. when the answering side closes
     * before accepting.
     */
    private fun unregisgerPhoneCallingListener() {
        if (mPhoneStateListener == null) {
            return
        }
        val telephonyManager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        mPhoneStateListener = null
    }

    /**
     * 点击小流
     */
    private fun exchangeViewToFullScreen() {
        // Worked swap: at first the big tag is the publish ID P and the small tag is the play ID
        // R. After the tag exchange the big view has R and the small view has P; since P was the
        // old big ID, R is drawn in the big view, and since R was the old small ID, the preview
        // moves to the small view. Running it again reverses this.
        if (mPublishStreamID.isEmpty() || mPlayStreamID.isEmpty()) {
            return
        }

        val bigView = bigVideoLiveView
        val smallView = smallLiveView

        val bigStreamID = bigView.tag as String
        val smallStreamID = smallView.tag as String

        if (TextUtils.isEmpty(bigStreamID) || TextUtils.isEmpty(smallStreamID)) {
            return
        }

        // Every view binding is cleared before any new one is set, so a stream is never left
        // attached to two views during the swap.
        val manager = ZegoApiManager.getInstance().liveRoom
        manager.updatePlayView(bigStreamID, null)
        manager.updatePlayView(smallStreamID, null)
        manager.setPreviewView(null)
        bigView.tag = smallStreamID
        smallView.tag = bigStreamID

        if (TextUtils.equals(mPublishStreamID, bigStreamID)) {
            // 大画面从本地预览换成播放的流
            manager.updatePlayView(smallStreamID, bigView)
            manager.setViewMode(1, smallStreamID)
        } else {
            manager.setPreviewView(bigView)
            manager.setPreviewViewMode(1)
        }

        if (TextUtils.equals(mPlayStreamID, smallStreamID)) {
            manager.setPreviewView(smallView)
            manager.setPreviewViewMode(1)
        } else {
            manager.updatePlayView(bigStreamID, smallView)
            manager.setViewMode(1, bigStreamID)
        }
    }

    /**
     * 推大流到填充全屏
     */
    private fun startPublish() {
        publishStream(bigVideoLiveView)
    }

    /**
     * The codec and app orientation are set before startPublishing so the stream goes out with the
     * current screen rotation.
     */
    private fun publishStream(view: View) {
        if (activity == null) {
            return
        }

        val manager = ZegoApiManager.getInstance().liveRoom
        manager.setVideoCodecId(0, 0)

        val mode = activity!!.windowManager.defaultDisplay.rotation
        manager.setAppOrientation(mode)

        val account = accountInfo.account
        // With account 42 at millisecond 1000 the stream ID is "s-42-1000" and its title is
        // "<roomId>_42"; the timestamp keeps IDs distinct across calls by the same account.
        mPublishStreamID = "s-$account-${System.currentTimeMillis()}"
        manager.startPublishing(mPublishStreamID, "${mRoomId}_${account}", 0)
        view.tag = mPublishStreamID

        Logger.e("推流成功 $mPublishStreamID")

    }

    /**
     * The remote stream first lands in the small view, and the closing swap moves it to full
     * screen once publishing has set mPublishStreamID; otherwise the swap returns early and it
     * stays small.
     */
    private fun startPlayingStream(streamID: String) {
        mPlayStreamID = streamID
        smallLiveView.tag = streamID

        val manager = ZegoApiManager.getInstance().liveRoom
        manager.startPlayingStream(streamID, null)
        manager.activateVedioPlayStream(streamID, true, -1)
        manager.updatePlayView(streamID, smallLiveView)
        manager.setViewMode(1, streamID)

        exchangeViewToFullScreen()
    }

    private fun stopPlayStream(streamID: String) {
        ZegoApiManager.getInstance().liveRoom.stopPlayingStream(streamID)
    }

    private fun initZegoCallback() {

        ZegoApiManager.getInstance().setZegoLivePublisherCallback(ZegoPublisherCallback())
        ZegoApiManager.getInstance().setZegoLivePlayerCallback(ZegoPlayerCallback())
        ZegoApiManager.getInstance().setZegoRoomCallback(object : IZegoRoomCallback {
            override fun onReconnect(errorCode: Int, roomID: String?) {
                Logger.e("onReconnect errorCode: $errorCode, roomID: $roomID")

            }

            override fun onKickOut(reason: Int, roomID: String?) {
                Logger.e("onDisconnect reason: $reason, roomID: $roomID")
            }

            override fun onDisconnect(errorCode: Int, roomID: String?) {
                Logger.e("onDisconnect errorCode: $errorCode, roomID: $roomID")
            }

            override fun onTempBroken(errorCode: Int, roomID: String?) {
                Logger.e("onTempBroken errorCode: $errorCode, roomID: $roomID")

            }

            override fun onStreamExtraInfoUpdated(infos: Array<ZegoStreamInfo>?, roomID: String?) {

            }

            override fun onStreamUpdated(type: Int, infos: Array<ZegoStreamInfo>?, roomID: String?) {
                Logger.e("onStreamUpdated type=$type , listStream = ${infos?.size} , roomID = $roomID")

                // Events for other rooms or with no streams are dropped, and as in login only the
                // first stream in the list is handled.
                if (roomID.equals(mRoomId) && !infos.isNullOrEmpty()) {
                    val streamID = infos[0].streamID
                    Logger.e("onStreamUpdated streamID=" + streamID + " , roomID = " + roomID)

                    if (type == ZegoConstants.StreamUpdateType.Added) {
                        startPlayingStream(streamID)
                        // The host view is told the call is connected only when a remote stream is
                        // added, not when login succeeds.
                        baseKCVideo.showConnected()
                    } else if (type == ZegoConstants.StreamUpdateType.Deleted) {
                        // The preview goes back to the big view; mPlayStreamID keeps the removed
                        // stream's ID.
                        if (TextUtils.equals(smallLiveView.tag as? String, mPublishStreamID)) {
                            exchangeViewToFullScreen()
                        }
                        stopPlayStream(streamID)
                    }
                }


            }


            override fun onRecvCustomCommand(userID: String?, userName: String?, content: String?, roomID: String?) {
                Logger.e("onRecvCustomCommand  userID=$userID , userName=$userName , content=$content , roomID=$roomID")
            }


        })

    }

    /**
     * The SDK callbacks are cleared before preview, publishing and playback stop and the room is
     * left, so the handlers that touch this fragment's views and host are detached first.
     */
    override fun onDestroy() {
        super.onDestroy()
        CallRingPlayer.getInstance().StopRinging()
        unregisgerPhoneCallingListener()
        stopCallTimer()

        val manager = ZegoApiManager.getInstance().liveRoom
        manager.setZegoIMCallback(null)
        manager.setZegoChatRoomCallback(null)
        manager.setZegoRoomCallback(null)
        manager.setZegoLivePublisherCallback(null)
        manager.setZegoLivePlayerCallback(null)
        manager.setPreviewView(null)

        manager.stopPreview()
        manager.stopPublishing()
        // mPlayStreamID may still be empty if no remote stream ever arrived.
        manager.stopPlayingStream(mPlayStreamID)
        manager.logoutRoom()
    }

    /**
     * Ticks start at 0 with no delay and rise by one each second, so the host gets 0 at once, then
     * 1, 2 and so on; the tick count is used as the elapsed seconds on the main thread.
     */
    private fun startCallTimer() {
        mCallTimerDisposable = io.reactivex.Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mCurrentDuration = it
                    baseKCVideo.updateDuration(mCurrentDuration)
                }
    }

    /**
     * The duration resets to 0 even when no timer was started.
     */
    private fun stopCallTimer() {
        mCurrentDuration = 0
        if (mCallTimerDisposable != null) {
            mCallTimerDisposable?.dispose()
        }
    }


    /**
     * The speaker module stays enabled either way; "off" only drops the play volume to 1 and "on"
     * raises it to 100. The stored flag is read again only by startPreview.
     */
    override fun setSpeakerOn(on: Boolean) {
        this.enableSpeaker = on
        ZegoApiManager.getInstance().liveRoom.enableSpeaker(true)
        if (!on) {
            ZegoApiManager.getInstance().liveRoom.setPlayVolume(1)
        } else {
            ZegoApiManager.getInstance().liveRoom.setPlayVolume(100)
        }
    }

    /**
     * This is the answering side's route into the room, and it joins with the same role as the
     * caller.
     */
    override fun onCallAccepted() {
        loginRoom(mRoomId, ZegoConstants.RoomRole.Audience)
        CallRingPlayer.getInstance().StopRinging()
    }


    /**
     * Apart from onAuxCallback, which returns null, each handler here either logs the publish
     * state or does nothing.
     */
    class ZegoPublisherCallback : IZegoLivePublisherCallback {
        override fun onPublishStateUpdate(stateCode: Int, streamID: String?, streamInfo: HashMap<String, Any>?) {
            Logger.e("onPublishStateUpdate stateCode=$stateCode , streamID=$streamID")
        }

        override fun onJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomID: String?) {
        }

        override fun onPublishQualityUpdate(streamID: String?, streamQuality: ZegoStreamQuality?) {
        }

        override fun onAuxCallback(dataLen: Int): AuxData? {
            return null
        }

        override fun onCaptureVideoSizeChangedTo(width: Int, height: Int) {
        }

        override fun onMixStreamConfigUpdate(stateCode: Int, mixStreamID: String?, streamInfo: HashMap<String, Any>?) {
        }

        override fun onCaptureVideoFirstFrame() {
        }

        override fun onCaptureAudioFirstFrame() {
        }
    }

    /**
     * Play-state changes are only logged; the other player events are ignored.
     */
    class ZegoPlayerCallback : IZegoLivePlayerCallback {
        override fun onPlayStateUpdate(stateCode: Int, streamID: String?) {
            Logger.e("onPlayStateUpdate stateCode=$stateCode , streamID=$streamID")
        }

        override fun onPlayQualityUpdate(streamID: String?, streamQuality: ZegoStreamQuality?) {
        }

        override fun onInviteJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomID: String?) {
        }

        override fun onRecvEndJoinLiveCommand(fromUserID: String?, fromUserName: String?, roomID: String?) {
        }

        override fun onVideoSizeChangedTo(streamID: String?, width: Int, height: Int) {
        }
    }


    /**
     * initData reads these keys back, with inCall defaulting to false, so the fragment must be
     * built through newInstance or given the same arguments.
     */
    companion object {
        val KEY_CHATUSER = "key_chatuser"
        val KEY_INCALL = "key_inCall"

        fun newInstance(singleVideoInfo: SingleVideoInfo, inCall: Boolean): ZegoSingleFragment {
            val bundle = Bundle()
            bundle.putBoolean(KEY_INCALL, inCall)
            bundle.putParcelable(KEY_CHATUSER, singleVideoInfo)
            val fragment = ZegoSingleFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
