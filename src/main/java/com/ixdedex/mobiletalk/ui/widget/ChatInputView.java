/*
 * Chat input bar that switches among typed text, a hold-to-talk record button and a bottom panel
 * hosting either an emoji fragment or a function fragment, and reports outgoing content through
 * ChatInputListener. The owner calls setContainer and setData before the emoji or function buttons
 * are tapped, because onClick reads the panel layout and commits both fragments. The robot and
 * system-service flags set by setData gate the text and focus handlers that swap the send and
 * function buttons. Local emoji picks are appended to the text field, while network emoji and
 * finished voice clips go straight to the listener.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.ui.fragment.ChatEmojiFragment;
import com.ixdedex.mobiletalk.ui.fragment.ChatFunFragment;
import com.ixdedex.mobiletalk.util.AppLogger;

/**
 * 输入框
 */
public class ChatInputView extends RelativeLayout implements ChatEmojiFragment.EmojiSelectListener {
    private ChatInputListener listener;
    private KPSwitchPanelFrameLayout panelLayout;
    private Context mContext;

    private ChatFunFragment funFragment;
    private ChatEmojiFragment emojiFragment;
    private ImageView switchButton;
    private EditText inputEdit;
    private ChatRecordView recordView;
    private ImageView funButton;
    private ImageView emojiButton;
    private TextView sendButton;
    /**
     * Which content the panel was last asked to show: 0 for keyboard, 1 for emoji, 2 for function.
     * It is read together with the panel's visibility to decide whether a second tap on the same
     * button returns to the keyboard.
     */
    private int panelState = 0;

    /**
     * Set only by applyMode; while either flag is true the text and focus handlers leave the send
     * and function buttons as applyMode set them.
     */
    private boolean robotMode;

    private boolean systemServiceMode;

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatInputView(Context context) {
        this(context, null);
    }

    /**
     * initView must run first, since setListener attaches handlers to the views it looks up.
     */
    private void init() {
        initView();
        setListener();
        initData();
    }

    private void initView() {
        inflate(mContext, R.layout.item_chatinput, this);
        switchButton = findViewById(R.id.iv_switch);
        inputEdit = findViewById(R.id.et_input);
        recordView = findViewById(R.id.crv_voice);
        funButton = findViewById(R.id.iv_fun);
        emojiButton = findViewById(R.id.iv_emoji);
        sendButton = findViewById(R.id.tv_send);
    }

    private void setListener() {
        switchButton.setOnClickListener(v -> onClick(v));
        emojiButton.setOnClickListener(v -> onClick(v));
        funButton.setOnClickListener(v -> onClick(v));
        sendButton.setOnClickListener(v -> onClick(v));
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or whitespace-only text shows the function button and hides send, and any
                // other text does the reverse; e.g. "  " trims to length 0 and brings the function
                // button back. The function button becomes INVISIBLE rather than GONE, so it keeps
                // its layout space.
                if (!robotMode && !systemServiceMode) {
                    if (s.toString().trim().length() == 0) {
                        sendButton.setVisibility(View.GONE);
                        funButton.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setVisibility(View.VISIBLE);
                        funButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEdit.setOnFocusChangeListener((v, hasFocus) -> {
            updateSendState(v, hasFocus);
        });

        recordView.setAudioFinishRecorderListener((time, filePath) -> {
            sendAudio(time, filePath);
        });
    }

    /**
     * Same rule as the text watcher, except that losing focus always restores the function button
     * even when text is present; the view argument is not read.
     */
    private void updateSendState(View v, boolean hasFocus) {
        if (!robotMode && !systemServiceMode) {
            if (inputEdit.getText().toString().trim().length() == 0 || !hasFocus) {
                sendButton.setVisibility(View.GONE);
                funButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                funButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 发送语音消息
     */
    private void sendAudio(int time, String filePath) {
        // Reorders the recorder's (time, path) into the listener's (path, length) order.
        listener.sendAudio(filePath, time);

    }

    private void initData() {
    }

    /**
     * Creates new fragments for this conversation and applies the robot or system-service mode for
     * the user id; onClick commits these fragment instances, so this must run before the emoji or
     * function button is used.
     */
    public void setData(String userId, int conversationType) {
        funFragment = ChatFunFragment.newInstance(userId, conversationType);
        emojiFragment = ChatEmojiFragment.newInstance();
        emojiFragment.setListener(this);
        applyMode(SettingInfo.isRobot(userId), SettingInfo.isSystemService(userId));
    }

    public void setContainer(KPSwitchPanelFrameLayout container) {
        this.panelLayout = container;
    }

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }


    /**
     * Robot mode hides the emoji and function buttons and keeps send visible; system-service mode
     * hides all three. Robot wins when both are true, and with neither set no visibility changes
     * here.
     */
    private void applyMode(boolean isRobotMode, boolean isSystemServiceMode) {
        this.robotMode = isRobotMode;
        this.systemServiceMode = isSystemServiceMode;
        if (robotMode) {
            getEmoji().setVisibility(GONE);
            funButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        } else if (systemServiceMode) {
            getEmoji().setVisibility(GONE);
            funButton.setVisibility(GONE);
            sendButton.setVisibility(GONE);
        }
    }

    public ImageView getEmoji() {
        return emojiButton;
    }


    public ImageView getSwitch() {
        return switchButton;
    }


    public EditText getInput() {
        return inputEdit;
    }

    /**
     * Selection flags are set after each branch, so the branches read the previous state; the
     * emoji flag follows panelState. A selected switch means voice input is currently showing.
     */
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // Switch selected means voice input is showing, so this branch returns to the text
                // field and raises the keyboard in place of any open panel.
                if (switchButton.isSelected()) {
                    recordView.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(panelLayout, inputEdit);
                } else {
                    // Entering voice input hides both the panel and the keyboard before the record
                    // button replaces the text field.
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
                    recordView.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                }
                emojiButton.setSelected(false);
                switchButton.setSelected(!switchButton.isSelected());
                break;
            case R.id.iv_emoji:
                recordView.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                // A second emoji tap while the emoji panel is open goes back to the keyboard;
                // otherwise the emoji fragment replaces whatever the panel held. E.g. with the
                // function panel open (state 2) an emoji tap fails this test, so state becomes 1
                // and the emoji fragment is swapped in.
                if (panelLayout.getVisibility() == View.VISIBLE && panelState == 1) {
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(panelLayout, inputEdit);
                    panelState = 0;
                } else {
                    panelState = 1;

                    // mContext must be a BaseActivity, or this cast throws.
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showPanel(panelLayout);
                    ((BaseActivity) mContext)
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flyt_container, emojiFragment)
                            .commit();
                    if (listener != null) {
                        listener.onFunOpened();
                    }
                }
                emojiButton.setSelected(panelState == 1);
                switchButton.setSelected(false);
                break;
            case R.id.iv_fun:
                AppLogger.debug("iv_fun ----- " + panelLayout.getVisibility());
                recordView.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                // Mirrors the emoji branch with state 2, so tapping function twice toggles between
                // the function panel and the keyboard.
                if (panelLayout.getVisibility() == View.VISIBLE && panelState == 2) {
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(panelLayout, inputEdit);
                    panelState = 0;
                } else {
                    panelState = 2;
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showPanel(panelLayout);
                    ((BaseActivity) mContext)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flyt_container, funFragment).commit();
                    // If the field had focus, clearing it runs updateSendState with hasFocus
                    // false, which hides send and shows the function button again.
                    inputEdit.clearFocus();
                    if (listener != null) {
                        listener.onFunOpened();
                    }
                }
                emojiButton.setSelected(false);
                switchButton.setSelected(false);
                break;
            case R.id.tv_send:
                AppLogger.debug("start time0---------" + System.currentTimeMillis());
                // Text is trimmed before it is sent. The field is cleared even when no listener is
                // set, and that text change hides the send button again outside the robot and
                // system-service modes.
                String message = inputEdit.getText().toString().trim();
                if (listener != null) {
                    listener.sendText(message);
                }
                inputEdit.setText("");
                break;
        }
    }

    @Override
    public void onLocalEmojiSelected(String emoji) {
        // Appends at the end of the text, which also fires the text watcher and can reveal the
        // send button.
        inputEdit.append(emoji);
    }

    @Override
    public void onNetEmojiSelected(String packageId, int id, int type) {
        // Network emoji are forwarded at once and never enter the text field.
        listener.sendNetEmoji(packageId, id, type);
    }

    public interface ChatInputListener {
        void sendText(String message);

        void sendNetEmoji(String packageId, int id, int type);

        void sendAudio(String voice, int length);

        void onFunOpened();
    }
}
