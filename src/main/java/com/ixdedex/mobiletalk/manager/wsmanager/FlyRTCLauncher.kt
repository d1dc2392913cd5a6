/*
 * Keeps one process-wide bridge between the KC calling SDK and the app: it logs in with the stored
 * account, receives every SDK event through CallBackFunc and turns those events into app
 * broadcasts or an incoming-call screen. init must run first, because it stores the application
 * context that every broadcast and activity start dereferences, and it registers the SDK listener
 * and a receiver for connectivity and unlock broadcasts. TCP disconnects go through mHandler,
 * which after 500 ms reconnects on a worker thread if the device is online. The receiver instead
 * polls checkNet and logs in again when the SDK status is 0. A Timer counts call seconds from
 * CALL_ANSWER until hang-up or failure.
 */
package com.ixdedex.mobiletalk.manager.wsmanager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Message
import com.ixdedex.mobiletalk.util.log.Logger
import com.ixdedex.core.database.dao.ContactRepository
import com.ixdedex.mobiletalk.constants.AccountInfo
import com.ixdedex.mobiletalk.ui.activity.video.rtc.CallActions
import com.ixdedex.mobiletalk.ui.activity.video.rtc.CallFragmentActivity
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo
import com.ixdedex.mobiletalk.util.LogUtils
import com.ixdedex.mobiletalk.util.NetworkUtils
import com.kct.sdk.KCBase
import com.kct.sdk.KCSdk
import com.kct.sdk.listen.KCEventListen
import com.kct.sdk.util.KCLog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Timer
import java.util.TimerTask
import kotlin.LazyThreadSafetyMode

class FlyRTCLauncher private constructor() : KCEventListen {

    /**
     * Application context stored by init and null until then; its null state also decides whether
     * the network receiver still has to be registered.
     */
    private var context: Context? = null

    /**
     * Parts of the elapsed call time, reset by startCallTimer and advanced on the timer thread;
     * minutes and seconds stay in 0..59.
     */
    private var hour = 0
    private var second = 0
    private var minute = 0
    private var callTimer: Timer? = null
    /**
     * While true, CallBackFunc ignores every SDK event; login sets it back to false.
     */
    private var destroyed = false
    /**
     * Set by a TCP_CONNECT event and cleared by a TCP_DISCONNECT event.
     */
    private var connected = false
    /**
     * Copied into the SingleVideoInfo of each incoming call; it stays empty until setRoomId is
     * called.
     */
    private var roomId = ""
    /**
     * Read through canReConnect before each handler-driven reconnect; it starts as true.
     */
    private var reConnect = true

    companion object {
        /**
         * Lazily built singleton; the synchronized mode lets concurrent first accesses create only
         * one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FlyRTCLauncher() }
    }

    fun login() {
        val accountInfo = AccountInfo.getInstance()
        // The SDK Login is called only when an account is stored; without one, the method just
        // clears destroyed so later events are handled.
        if (!accountInfo.account.isNullOrEmpty()) {
            val ixdedexSid = accountInfo.ixdedexSid
            val ixdedexToken = accountInfo.ixdedexToken
            val clientId = accountInfo.clientId
            val clientPwd = accountInfo.clientPwd
            Logger.e("ixdedexSid =$ixdedexSid + clientId= $clientId")
            KCSdk.getInstance().Login(ixdedexSid, ixdedexToken, clientId, clientPwd)
        }
        KCLog.e("initKCSdk")
        destroyed = false
    }

    /**
     * Gives the launcher the app's context and registers it for the KC SDK's events and for the
     * network coming back (once), then logs in. The chat service calls it when it starts.
     */
    fun init(context: Context) {
        if (this.context == null) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            filter.addAction(Intent.ACTION_USER_PRESENT)
            // API 33 and later take an export flag, so the not-exported flag is passed there and
            // older versions use the two-argument form. Registering on the application context
            // keeps the receiver alive beyond the caller.
            if (Build.VERSION.SDK_INT >= 33) context.applicationContext.registerReceiver(NetBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED) else context.applicationContext.registerReceiver(NetBroadcastReceiver(), filter)
        }
        // Assigned after the check above, so a second init skips registering another receiver but
        // still re-attaches the listener and logs in again.
        this.context = context.applicationContext
        KCSdk.getInstance().SetEventListen(this)
        login()
    }

    fun setRoomId(roomid: String) {
        this.roomId = roomid
    }

    fun getRoomId(): String?{
        return roomId
    }

    /**
     * Returns true only when the device reports a connection and one ping to a fixed host exits
     * with status 0; any other exit code, an IOException or an interruption gives false. It blocks
     * while ping runs, so the receiver calls it from a worker thread.
     */
    fun checkNet(context: Context): Boolean {
        if (!NetworkUtils.isConnected(context)) {
            return false
        }
        var result: String? = null
        var p: Process? = null // 进程
        try {
            val ip = "www.baidu.com"
            val mCommand = "ping -c 1 -w 500 $ip"
            p = Runtime.getRuntime().exec(mCommand)
            val `is` = p!!.inputStream
            val brBufferedReader = BufferedReader(InputStreamReader(`is`))
            val sbSimpleStringBuilder = StringBuffer()
            var lineString: String? = null
            lineString = brBufferedReader.readLine()
            // Output is read to the end of the stream before waitFor, so the process cannot stall
            // on a full pipe; the text is only logged.
            while (lineString != null) {
                sbSimpleStringBuilder.append(lineString)
                lineString = brBufferedReader.readLine()
            }
            KCLog.d("ping result content : " + sbSimpleStringBuilder.toString())
            val status = p!!.waitFor() // status = 0 为通顺
            if (status == 0) {
                result = "success"
                return true
            } else
                result = "failed"
        } catch (e: IOException) {
            result = "IOException"
        } catch (e: InterruptedException) {
            result = "InterruptedException"
        } finally {
            // Every path sets result before this point, including the early return true, which
            // still runs this block and destroys the process.
            KCLog.d("ping result = " + result!!)
            p?.destroy()
        }
        return false
    }

    fun canReConnect(): Boolean {
        return reConnect
    }

    /**
     * Restarts counting from zero: any running timer is cancelled first, so two tasks never tick
     * at the same time.
     */
    fun startCallTimer(){
        stopCallTimer()

        if (callTimer == null){
            callTimer = Timer()
        }
        second = 0;
        minute = 0;
        hour = 0;
        // Runs at once and then every 1000 ms on the Timer's own thread; the seconds are
        // incremented before formatting, so the first broadcast reads "00:01" with int 1.
        callTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val callTimerBuf = StringBuffer();
                second++;
                // Carry example: after 3725 ticks hour=1, minute=2 and second=5, giving "01:02:05"
                // and call_time_int 3725; below one hour the hour field is left out, so 65 ticks
                // give "01:05".
                if (second >= 60) {
                    minute++;
                    second = 0;
                }
                if (minute >= 60) {
                    hour++;
                    minute = 0;
                }

                if (hour != 0) {
                    if (hour < 10)
                        callTimerBuf.append(0);
                    callTimerBuf.append(hour);
                    callTimerBuf.append(":");
                }

                if (minute < 10)
                    callTimerBuf.append(0);
                callTimerBuf.append(minute);
                callTimerBuf.append(":");

                if (second < 10)
                    callTimerBuf.append(0);
                callTimerBuf.append(second);

                val intent = Intent(CallActions.ACTION_CALL_TIME)
                intent.putExtra("call_time_int", hour * 3600 + minute * 60 + second)
                intent.putExtra("call_time_str", callTimerBuf.toString())
                context!!.sendBroadcast(intent)
            }
        }, 0, 1000)
    }

    /**
     * Does nothing when no timer exists; a cancelled Timer cannot be scheduled again, so the field
     * is cleared and startCallTimer builds a new one.
     */
    fun stopCallTimer(){
        if (callTimer != null){
            callTimer!!.cancel()
            callTimer = null;
        }
    }

    /**
     * Each event is tested with its own if, so the branches are independent of one another. Every
     * broadcast and the call screen need the context that init stores.
     */
    override fun CallBackFunc(nEvent: Int, nCode: Int, nParam: Int, strMsg: String) {
        if (destroyed) {
            KCLog.e("flyRTC has destrpued!")
            return
        }

        if (nEvent == KCBase.TCP_CONNECT) {
            connected = true
            KCLog.e("TCP_CONNECT")
        }

        if (nEvent == KCBase.TCP_DISCONNECT) {
            connected = false
            KCLog.e("TCP_DISCONNECT event = $nEvent, code = $nCode")
            // With code 0, nParam picks the reaction: 1 schedules message 1001 (NextTcpConnect),
            // and 2, 3, 4 and 7 schedule 1000 (TcpConnect). Values 5 and 6 broadcast login results
            // 100 and 101, while 0 only logs.
            if (nCode == 0) {
                if (nParam == 0) {
                    Logger.e("正常退出")
                }
                if (nParam == 1) {
                    Logger.e("换一个服务器登录")
                    // Removing pending messages first merges repeated disconnects within 500 ms
                    // into one reconnect attempt.
                    mHandler.removeMessages(1001)
                    mHandler.sendEmptyMessageDelayed(1001, 500)
                }
                if (nParam == 2) {
                    Logger.e("TCP心跳失败")
                    mHandler.removeMessages(1000)
                    mHandler.sendEmptyMessageDelayed(1000, 500)
                }
                if (nParam == 3) {
                    Logger.e("读失败，网络断开")
                    mHandler.removeMessages(1000)
                    mHandler.sendEmptyMessageDelayed(1000, 500)
                }
                if (nParam == 4) {
                    Logger.e("写失败，网络断开")
                    mHandler.removeMessages(1000)
                    mHandler.sendEmptyMessageDelayed(1000, 500)
                }
                if (nParam == 5) {
                    Logger.e("SSID过期，需要退出从新登录")
                    val intent = Intent(CallActions.ACTION_LOGIN_RESULT)
                    intent.putExtra("result", 100)
                    context!!.sendBroadcast(intent)
                }
                if (nParam == 6) {
                    Logger.e("已经被别人登录")
                    val intent = Intent(CallActions.ACTION_LOGIN_RESULT)
                    intent.putExtra("result", 101)
                    context!!.sendBroadcast(intent)
                }
                if (nParam == 7) {
                    Logger.e("强制下线了")
                    mHandler.removeMessages(1000)
                    mHandler.sendEmptyMessageDelayed(1000, 500)
                }
            } else if (nCode == 1) {
                Logger.e("账号认证失败")
                val intent = Intent(CallActions.ACTION_LOGIN_RESULT)
                intent.putExtra("result", 1)
                context!!.sendBroadcast(intent)
            } else if (nCode == 2) {
                Logger.e("获取服务器地址失败")
                val intent = Intent(CallActions.ACTION_LOGIN_RESULT)
                intent.putExtra("result", 1)
                context!!.sendBroadcast(intent)
            } else if (nCode == 3) {
                Logger.e("获取信令服务器地址失败")
                val intent = Intent(CallActions.ACTION_LOGIN_RESULT)
                intent.putExtra("result", 1)
                context!!.sendBroadcast(intent)
            }
        }

        if (nEvent == KCBase.CALL_OUTFAIL) {
            Logger.e("CALL_OUTFAIL")
            stopCallTimer()

            val intent = Intent(CallActions.ACTION_CALL_STATE)
            intent.putExtra("state", strMsg)
            intent.putExtra("reason", nCode)
            context!!.sendBroadcast(intent)
        }

        // strMsg is looked up as the caller's clientId. A stored contact fills in the name,
        // portrait and status; otherwise a bare entry with status 1 and only the clientId is
        // shown. The repository is closed after either branch.
        if (nEvent == KCBase.CALL_INCOME) {
            Logger.e("CALL_INCOME")
            KCLog.e("---CALL_INCOME--,strMsg=" + strMsg)
            val repository = ContactRepository()
            val user = repository.findByClientId(strMsg)
            if (user != null) {
                val info = SingleVideoInfo()
                info.account = user.account
                info.clientId = user.clientId
                info.nickName = user.nickName
                info.portraitUri = user.portraitUri
                info.status = user.accountType
                info.roomId = roomId
                KCLog.e("---startSingleVideo--")
                startCallScreen(info)
            } else {
                LogUtils.error("账号找不到")
                val info = SingleVideoInfo()
                info.account = ""
                info.clientId = strMsg
                info.nickName = ""
                info.status = 1
                info.roomId = roomId
                KCLog.e("---startSingleVideo--")
                startCallScreen(info)
            }
            repository.close()
        }

        // The answer broadcast is sent before the timer starts, so the first time tick follows it.
        if (nEvent == KCBase.CALL_ANSWER) {
            Logger.e("CALL_ANSWER")
            val intent = Intent(CallActions.ACTION_ANSWER)
            context!!.sendBroadcast(intent)

            // start timer
           startCallTimer()
        }

        if (nEvent == KCBase.CALL_ALERT) {
            Logger.e("CALL_ALERT")
            val intent = Intent(CallActions.ACTION_CALL_STATE)
            intent.putExtra("alert", 1)
            context!!.sendBroadcast(intent)
        }

        // Hang-up and outgoing-call failure both stop the timer and send ACTION_CALL_STATE with
        // strMsg as the state; only the failure case adds nCode as the reason.
        if (nEvent == KCBase.CALL_HANDUP) {
            Logger.e("CALL_HANDUP")

            // clear timer
            stopCallTimer()

            val intent = Intent(CallActions.ACTION_CALL_STATE)
            intent.putExtra("state", strMsg)
            context!!.sendBroadcast(intent)
        }

        if (nEvent == KCBase.CALL_ANETWORK) {
            Logger.e("CALL_ANETWORK")
        }

        if (nEvent == KCBase.CALL_VNETWORK) {
            Logger.e("CALL_VNETWORK")
            val intent = Intent(CallActions.ACTION_VIDEO_NETWORK)
            // This extra carries the event number itself, not nCode.
            intent.putExtra("state", nEvent)
            intent.putExtra("msg", strMsg)
            context!!.sendBroadcast(intent)
        }

        if (nEvent == KCBase.CALL_AUDIO_MODE) {
            Logger.e("CALL_AUDIO_MODE")
            val intent = Intent(CallActions.ACTION_AUDIO_MODE)
            context!!.sendBroadcast(intent)
        }
    }

    /** Opens the KC call screen for an incoming call, with the extras that screen reads. */
    private fun startCallScreen(info: SingleVideoInfo) {
        context!!.startActivity(Intent(context, CallFragmentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("key_zego_video_info", info).putExtra("key_is_caller", true))
    }

    /**
     * The Handler is built with no explicit Looper, so it binds to the looper of the thread that
     * creates this singleton. Message 1000 runs TcpConnect and 1001 runs NextTcpConnect on a new
     * thread, each only when the device is connected and canReConnect is true; messages that
     * arrive while offline are dropped, not retried.
     */
    @SuppressLint("HandlerLeak")
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (NetworkUtils.isConnected(context)) {
                if (msg.what == 1000 && canReConnect()) {
                    Thread(Runnable { KCSdk.getInstance().TcpConnect() }).start()
                }
                if (msg.what == 1001 && canReConnect()) {
                    Thread(Runnable { KCSdk.getInstance().NextTcpConnect() }).start()
                }
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Declared inner so it can reach this instance's checkNet.
     */
    inner class NetBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_USER_PRESENT || intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                KCLog.e("onReceive broadcast=" + intent.action)
                var ready = false
                // Polls up to 10 times and sleeps 2 s before each check, so it gives up after
                // about 20 s plus ping time. login is called only if a check passed and the SDK
                // status is 0. Each broadcast starts its own polling thread.
                val thread = Thread(Runnable {
                    val start = System.currentTimeMillis()
                    for (i in 0..9) {
                        Thread.sleep(2000)
                        if (checkNet(context)) {
                            ready = true
                            break
                        }
                    }
                    KCLog.e("net ready interval = " + (System.currentTimeMillis() - start))
                    if (ready)
                        if (KCSdk.getInstance().getStatus() == 0)
                            instance.login()
                })

                thread.start()
            }
        }
    }
}
