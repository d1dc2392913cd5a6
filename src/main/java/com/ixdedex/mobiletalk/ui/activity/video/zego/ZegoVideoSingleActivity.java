/*
 * A full-screen one-to-one video call screen wrapped around ZegoSingleFragment. initView reads the
 * SingleVideoInfo and the key_is_caller flag, fixes the room id, makes the fragment this screen's
 * ZegoSingleController and registers on EventBus. The fragment is attached on first window focus,
 * and only once camera and microphone permission are held. Answering, or a showConnected callback,
 * switches to the in-call controls, and updateDuration feeds the timer. Buttons, a failed
 * presenter request and EventBus messages all end in finish, and onDestroy's releaseCall then
 * reports the outcome unless a request error ended the call.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.mvp.PresenterBinding;
import com.ixdedex.core.mvp.support.BaseMvpActivity;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.ZegoApiManager;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.cache.EmptyMarker;
import com.ixdedex.mobiletalk.ui.presenter.RequestPresenter;
import com.ixdedex.mobiletalk.ui.view.RequestView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.jalnera.media.InviteStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@PresenterBinding(RequestPresenter.class)
public class ZegoVideoSingleActivity extends BaseMvpActivity<RequestPresenter>
		implements View.OnClickListener, ZegoSingleView, RequestView {
	/**
	 * initView reads the extras back under the same keys. FLAG_ACTIVITY_NEW_TASK is added only for
	 * a non-Activity context, because Android refuses to start an activity from one without it.
	 */
	public static void start4(Context context, @NonNull SingleVideoInfo param, boolean inCall) {
		Intent intent = new Intent(context, ZegoVideoSingleActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("key_zego_video_info", param);
		intent.putExtra("key_is_caller", inCall);
		context.startActivity(intent);
	}

	private ImageView avatarView;
	private TextView nicknameView;
	private ImageView closeButton;
	private ImageView switchCameraButton;
	private ImageView speakerButton;
	private RelativeLayout funLayout;
	private TextView callStatusView;
	private Button answerButton;
	private Button cancelButton;

	private ZegoSingleFragment fragment;
	private SingleVideoInfo videoInfo;
	private ZegoSingleController controller;
	/**
	 * Holds the last value passed to updateDuration. releaseCall casts it to int and sends it with
	 * the call signal, so it stays 0 if no time was ever reported.
	 */
	private long callDuration;
	private AccountInfo accountInfo;
	private String roomId;
	private boolean frontCam = true;
	private boolean isCaller = false;
	/**
	 * Set only by showConnected. It blocks repeat answer taps and decides which status and signal
	 * releaseCall sends.
	 */
	private Boolean answered = false;
	/**
	 * Set when a presenter request fails, which makes releaseCall skip everything after stopping
	 * the ring.
	 */
	private Boolean finishedWithError = false;
	private Boolean remoteEnded = false;
	/**
	 * Cleared on first focus, so the permission check and fragment attach run only once.
	 */
	private Boolean permissionPending = true;
	private TextView timeView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The window feature and flags are set before super.onCreate because requestWindowFeature
		// must run before any content is added. KEEP_SCREEN_ON keeps the display awake during the
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentLayout() {
		return R.layout.activity_video_zego_normal;
	}

	@Override
	public void initData(@Nullable Bundle savedInstanceState) {

	}

	@Override
	public void initView(@Nullable Bundle savedInstanceState) {
		videoInfo = getIntent().getParcelableExtra("key_zego_video_info");
		accountInfo = AccountInfo.getInstance();
		isCaller = getIntent().getBooleanExtra("key_is_caller", false);
		// Built from both accounts only for an outgoing call; an incoming one brings its room.
		this.roomId = isCaller ? videoInfo.getRoomId() : buildRoomId(accountInfo.getAccount(), videoInfo.getAccount());
		// The chosen id is written back into videoInfo, so the fragment built next and the answer
		// button's updateStatus use the same room as releaseCall.
		videoInfo.setRoomId(this.roomId);

		fragment = ZegoSingleFragment.Companion.newInstance(videoInfo, isCaller);
		setController(fragment);
		// Pairs with unregister in onDestroy; the tag_video_receive_message subscribers fire only
		// between the two.
		EventBus.getDefault().register(this);
		initViews();
	}

	// Room id built from both accounts, smaller numeric account first
	String buildRoomId(String p2p1, String p2p2)
	{
		// Both accounts must parse as int, or NumberFormatException escapes from initView.
		// Example: accounts 200 and 105 give p1=200 and p2=105, so the else branch returns
		// single_105_200, and swapping the arguments yields the same string.
		final int p1 = Integer.parseInt(p2p1);
		final int p2 = Integer.parseInt(p2p2);
		if (p1 < p2)
			return "single_" + p2p1 + "_" + p2;
		else
			return "single_" + p2 + "_" + p2p1;
	}

	@SuppressLint("CheckResult")
	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		callStatusView = (TextView) findViewById(R.id.tv_call_status);
		answerButton = (Button) findViewById(R.id.btn_answer);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		funLayout = (RelativeLayout) findViewById(R.id.rlyt_fun);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		switchCameraButton = (ImageView) findViewById(R.id.iv_switch);
		speakerButton = (ImageView) findViewById(com.ixdedex.mobiletalk.R.id.iv_mute);
		timeView = (TextView) findViewById(com.ixdedex.mobiletalk.R.id.tv_time);

		closeButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		// throttleFirst passes one switch-camera click per two seconds and drops the rest within
		// that window.
		com.jakewharton.rxbinding3.view.RxView.clicks(switchCameraButton)
				.throttleFirst(2, TimeUnit.SECONDS)
				.subscribe(this::toggleCamera);

		timeView.setVisibility(View.GONE);

		loadImage(
				ImageRequestBuilder.builder()
						.url(ImageUrls.buildImageUrl(videoInfo.getPortraitUri()))
						.imageView(avatarView)
						.build()
		);

		nicknameView.setText(videoInfo.getNickName());
		cancelButton.setOnClickListener(this);
		// 呼叫视频
		if (!isCaller) {
			// Without key_is_caller the screen dials: the answer button is hidden and a ringtone
			// plays. With the flag, the answer button is wired and the device vibrates and rings.
			callStatusView.setText("正在呼叫...");
			answerButton.setVisibility(View.GONE);
			// 播放铃声
			CallRingPlayer.getInstance().playRingtone(this);
		} else {
			answerButton.setOnClickListener(this);
			CallRingPlayer.getInstance().startVibrateRing(this);
			callStatusView.setText("视频来电...");
		}
	}

	private void toggleCamera(kotlin.Unit event) {
		// frontCam flips only when setFrontCam reports success, so it keeps matching the camera in
		// use after a failed switch.
		if (ZegoApiManager.Companion.getInstance().getLiveRoom().setFrontCam(!frontCam)) {
			frontCam = !frontCam;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean isFocus) {
		super.onWindowFocusChanged(isFocus);
		// permissionPending is cleared first, so later focus changes, such as returning from the
		// permission dialog, never repeat the request or the attach.
		if (isFocus && permissionPending) {
			permissionPending = false;
			if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
			} else {
				// On denial only a warning is shown. The fragment is never attached and the
				// ringing screen stays until the user closes it.
				com.yanzhenjie.permission.AndPermission.with(this)
						.runtime()
						.permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
						.onGranted(this::showCallFragment)
						.onDenied(ZegoVideoSingleActivity::onPermissionDenied)
						.start();
			}
		}
	}

	private void showCallFragment(List<String> permissions) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
	}

	private static void onPermissionDenied(List<String> permissions) {
		ToastUtils.showWarning("摄像头或录音权限被拒绝");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_answer:
				if (answered) return;
				// Status 1 goes out for the room first, then the controller is told, then the
				// layout switches to the in-call view.
				getPresenter().updateStatus(videoInfo.getRoomId(), 1);
				if (getController() != null) getController().onCallAccepted();
				showConnected();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.iv_close:
				finish();
				break;
			case R.id.iv_mute:
				if (getController() != null) {
					// The button's selected state mirrors the value passed to setSpeakerOn.
					boolean speakerOn = !speakerButton.isSelected();
					speakerButton.setSelected(speakerOn);
					getController().setSpeakerOn(speakerOn);
				}
				break;
		}
	}

	@Override
	public void onComplete(boolean isSuccess, String data) {
		// Only failures act. finishedWithError makes releaseCall skip its reports, and data
		// becomes the warning text.
		if (!isSuccess) {
			finishedWithError = true;
			ToastUtils.showWarning(data);
			finish();
		}
	}

	@Override
	public void showConnected() {
		answered = true;
		avatarView.setVisibility(View.GONE);
		nicknameView.setVisibility(View.GONE);
		callStatusView.setVisibility(View.GONE);
		answerButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		funLayout.setVisibility(View.VISIBLE);
		// Selected state and setSpeakerOn(true) below are set together so they stay in step.
		speakerButton.setSelected(true);
		// The container is stretched to MATCH_PARENT (-1) with a 69dp top margin and a 99dp bottom
		// margin. The cast to ConstraintLayout.LayoutParams requires its parent to be a
		// ConstraintLayout.
		FrameLayout cl = (FrameLayout) findViewById(R.id.fl_container);
		ConstraintLayout.LayoutParams cp = new ConstraintLayout.LayoutParams(-1, -1);
		cp.topMargin = ResourceUtils.dp2px(69);
		cp.bottomMargin = ResourceUtils.dp2px(99);
		cl.setLayoutParams(cp);
		getController().setSpeakerOn(true);
		timeView.setVisibility(View.VISIBLE);
		CallRingPlayer.getInstance().StopRinging();
	}

	@Override
	public void callUser(String roomId) {
		// The peer account from videoInfo is the only invitee, and the request is sent for the
		// room id passed in.
		ArrayList<String> ids = new ArrayList<>();
		ids.add(videoInfo.getAccount());
		getPresenter().submitRequest(roomId, ids, 1, 1, null);
	}

	@Override
	public void updateDuration(long duration) {
		this.callDuration = duration;
		timeView.setText(DateUtils.formatDuration((int) callDuration));
	}

	public void setController(ZegoSingleController controller) {
		this.controller = controller;
	}

	public ZegoSingleController getController() {
		return controller;
	}

	@Override
	public void onDestroy() {
		releaseCall();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void releaseCall() {
		// 停止声音
		CallRingPlayer.getInstance().StopRinging();
		// Once a presenter error has ended the call, nothing more is reported. Otherwise, an
		// unanswered call with key_is_caller set gets status 2, and the room is removed in every
		// case.
		if (finishedWithError) return;
		if (isCaller && !answered) getPresenter().updateStatus(roomId, 2);
		getPresenter().requestRemove(roomId);
		// Exactly one signal is sent, with the duration. An unanswered call sends code 2 with
		// key_is_caller and code 1 without it; an answered call sends code 3.
		if (!answered) {        // 未接通
			if (isCaller) {
				MessageSender.sendCallSignal(videoInfo.getAccount(), videoInfo.getAccount(), 2, (int) callDuration, false);
			} else {
				MessageSender.sendCallSignal(accountInfo.getAccount(), videoInfo.getAccount(), 1, (int) callDuration, false);
			}
		} else {                // 已接通
			if (isCaller) {
				MessageSender.sendCallSignal(videoInfo.getAccount(), videoInfo.getAccount(), 3, (int) callDuration, false);
			} else {
				MessageSender.sendCallSignal(accountInfo.getAccount(), videoInfo.getAccount(), 3, (int) callDuration, false);
			}
		}
	}

	@Subscriber(tag = "tag_video_receive_message")
	public void onVideoMsgHandleReceive(InviteStatus status) {
		// Statuses 1003, 1005 and 1006 each mark the remote end as finished and close the screen.
		// Any other status is ignored.
		switch (status.getStatus()) {
			case 1003:
				remoteEnded = true;
				finish();
				break;
			case 1005:
				remoteEnded = true;
				finish();
				break;
			case 1006:
				remoteEnded = true;
				finish();
				break;
			default:
				break;
		}
	}

	@Subscriber(tag = "tag_video_receive_message")
	public void onCallOutData(EmptyMarker emptyMarker) {
		// Any EmptyMarker posted under this tag closes the screen without checking which call it
		// belongs to.
		finish();
	}

	@Subscriber(tag = "tag_video_receive_message")
	public void onVideoMessagaeHandle(String videoId) {
		// Only an id equal to this screen's room closes it. TextUtils.equals counts two nulls as
		// equal and a single null as unequal.
		if (TextUtils.equals(videoId, roomId)) {
			remoteEnded = true;
			finish();
		}
	}
}
