/*
 * A video tile that stacks a loading indicator, an "add video" button and a TextureView. setState
 * makes exactly one of them visible for states 0, 1 and 2; any other value hides all three. The
 * state is still stored either way, and getCurrentState returns it. getTextureView hands out the
 * video surface.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdedex.mobiletalk.R;

public class ZegoLiveGroupView extends RelativeLayout {

    private TextureView textureView;
    private View loadingView;
    private View addVideoView;
    // 0: 加载中, 1: 添加视频, 2: 显示视频
    private int state = 1;

    public ZegoLiveGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public ZegoLiveGroupView(Context context) {
        this(context, null);
    }

    public ZegoLiveGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.layout_zego_group, this);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        loadingView = view.findViewById(R.id.iv_loading);
        addVideoView = view.findViewById(R.id.iv_add_video_friend);
    }

    public void setState(int state) {
        loadingView.setVisibility(View.GONE);
        textureView.setVisibility(View.GONE);
        // All three views are hidden first, so only the one picked by the switch ends up visible.
        addVideoView.setVisibility(View.GONE);

        switch (state) {
            case 0: {
                loadingView.setVisibility(View.VISIBLE);
                break;
            }

            case 1: {
                addVideoView.setVisibility(View.VISIBLE);
                break;
            }

            case 2: {
                textureView.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Stored even when the value matches no case, in which case every child stays hidden.
        this.state = state;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public int getCurrentState() {
        return state;
    }
}
