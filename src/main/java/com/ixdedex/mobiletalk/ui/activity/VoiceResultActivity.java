/*
 * Shows the outcome of a voiceprint step picked by the "type" extra: 0 for enrollment success, 1
 * for enrollment failure, 2 for verification failure. For type 0 the button relaunches
 * VoiceActivity with this intent's sst, authId, account and sex, where sst already holds the next
 * step that VoiceActivity chose. For the other two types the button just closes the screen.
 * Leaving a type 0 screen with back deletes the newly enrolled model.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.jalnera.voiceprint.VoiceprintManager;

/**
 * 验证用户声纹--结果
 */

public class VoiceResultActivity extends BaseActivity {


    private ImageView statusIcon;
    private TextView resultText;
    private TextView tipsText;
    private TextView actionButton;
    /**
     * Read once in initData. Values other than 0 to 2 leave the layout's default texts and a
     * button that does nothing.
     */
    private int mType;
    private VoiceprintManager verifier;

    @Override
    protected void initView() {
        statusIcon = (ImageView) findViewById(R.id.iv_tag);
        resultText = (TextView) findViewById(R.id.tv_answer);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        actionButton = (TextView) findViewById(R.id.tv_start);
    }

    @Override
    protected void setListener() {
        actionButton.setOnClickListener(v -> onActionClick(v));
    }

    private void onActionClick(View view) {
        if (mType == 0) {
            Intent intent = getIntent();
            // The fallback values match VoiceActivity's own defaults: type 0 and sex 1.
            VoiceActivity.launchVoiceVerify(
                    this,
                    intent.getIntExtra("sst", 0),
                    intent.getStringExtra("authId"),
                    intent.getStringExtra("account"),
                    intent.getIntExtra("sex", 1));
            finish();
        } else if (mType == 1) {
            finish();
        } else if (mType == 2) {
            finish();
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_result_voice;
    }

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 0) {
            statusIcon.setImageResource(R.mipmap.success);
            resultText.setText(ResourceUtils.getString(R.string.voice_setsuccess));
            tipsText.setText(ResourceUtils.getString(R.string.voice_setsuccesstips));
            actionButton.setText(ResourceUtils.getString(R.string.voice_verify));

            // Built with type 2 and no callback. In this class it is used only by onBackPressed,
            // to delete the model whose id came in the authId extra.
            verifier = new com.jalnera.voiceprint.VoiceprintManager(this, 2, null);
        } else if (mType == 1) {
            statusIcon.setImageResource(R.mipmap.fail);
            resultText.setText(ResourceUtils.getString(R.string.voice_setfail));
            tipsText.setText(ResourceUtils.getString(R.string.voice_setfailtips));
            actionButton.setText(ResourceUtils.getString(R.string.know));
            actionButton.setBackgroundResource(R.drawable.shape_btn_gray);

        } else if (mType == 2) {
            statusIcon.setImageResource(R.mipmap.fail);
            resultText.setText(ResourceUtils.getString(R.string.voice_verifyfail));
            tipsText.setText("");
            actionButton.setText(ResourceUtils.getString(R.string.register_again));
        }
    }

    @Override
    public void onBackPressed() {
        if (verifier != null) {
            // Only type 0 creates the verifier, so pressing back on the failure screens deletes
            // nothing.
            verifier.deleteModelById(getIntent().getStringExtra("authId"));
        }

        super.onBackPressed();
    }

}
