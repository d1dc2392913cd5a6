/*
 * Shows an emoji panel as pages in a ViewPager. The first page is always a 7-column grid of local
 * emojis. A second, 4-column page of network emojis appears once the server returns a non-empty
 * list. setListener stores the callback and requests that list. When the response comes,
 * parseEmojis builds emojiNetList and rebuilds the pages through initData if the view already
 * exists. The type argument (0 for local, anything else for network) picks column count, item
 * layout, how images load and which callback a tap calls.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.EmojiModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.EmojiHelper;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatEmojiFragment extends BaseFragment {

    /**
     * Set in initView; initData needs it, so the view must be created first.
     */
    private ViewPager viewPager;

    /**
     * Null until the first successful response; replaced, not appended to, on each response.
     */
    private List<EmojiModel> emojiNetList;

    /**
     * Called directly by the grid click handlers, so it has to be set before a tap.
     */
    private EmojiSelectListener listener;

    public static ChatEmojiFragment newInstance() {
        return new ChatEmojiFragment();
    }

    /**
     * Each call also sends a new request for the network emojis.
     */
    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
        loadNetEmojis();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) mRootView.findViewById(R.id.vp_data);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Pages are built only here. The net page appears when emojiNetList is non-empty;
        // parseEmojis runs this again when the list arrives after the view was built.
        List<View> pages = new ArrayList<>();
        // local emojis
        View localView = createGridView(0, EmojiHelper.getEmojis());
        pages.add(localView);

        // net emojis
        if (emojiNetList != null && emojiNetList.size() != 0) {
            View netView = createGridView(1, emojiNetList);
            pages.add(netView);
        }
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Each response entry needs "url", "width" and "height". requireNonNull throws if width or
     * height is absent, and parseInt throws if either is not a whole number.
     */
    public void loadNetEmojis() {
        NetworkClient.getInstance().create(MobileTalkApi.class).getExpressions()
                .enqueue(new BaseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        parseEmojis((List<Map<String, String>>) object);
                    }

                    public void parseEmojis(List<Map<String, String>> emojis) {
                        AppLogger.debug(System.currentTimeMillis() + "");
                        emojiNetList = new ArrayList<>();
                        for (int i = 0; i < emojis.size(); i++) {
                            Map<String, String> emoji = emojis.get(i);
                            EmojiModel netModel = new EmojiModel();
                            netModel.setNetUrl(emoji.get("url"))
                                    .setWidth(Integer.parseInt(Objects.requireNonNull(emoji.get("width"))))
                                    .setHeight(Integer.parseInt(Objects.requireNonNull(emoji.get("height"))));
                            emojiNetList.add(netModel);
                        }
                        // With no root view yet, the list waits in emojiNetList for the normal
                        // initData call.
                        if (mRootView != null) {
                            initData(null);
                        }
                    }
                });
    }

    private View createGridView(final int type, final List<EmojiModel> emojiList) {
        GridView gridView = (GridView) View.inflate(mContext, R.layout.item_emoji_grid, null);
        if (type == 0) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }
        gridView.setVerticalScrollBarEnabled(false);

        EmojiGridAdapter adapter = new EmojiGridAdapter(emojiList, mContext, type);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The captured list gives the tapped item by its grid position.
                EmojiModel model = emojiList.get(position);
                if (type == 0) {
                    listener.onLocalEmojiSelected(model.getDetail());
                } else {
                    listener.onNetEmojiSelected(model.getNetUrl(), model.getWidth(), model.getHeight());
                }
            }
        });
        return gridView;
    }

    /**
     * mPosition holds the type from createGridView, not a list position. It selects the local or
     * network layout and image source.
     */
    class EmojiGridAdapter extends android.widget.BaseAdapter {

        private List<EmojiModel> mList;
        private Context mContext;
        private int mPosition;

        public EmojiGridAdapter(List<EmojiModel> mList, Context mContext,
                                int position) {
            super();
            this.mList = mList;
            this.mContext = mContext;
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder viewHolder;
            EmojiModel model = mList.get(position);

            View view = convertView;
            // A new view stores its holder as its tag; a recycled convertView gets its holder back
            // from that tag.
            if (view == null) {
                viewHolder = new EmojiViewHolder();
                view = LayoutInflater.from(mContext).inflate(mPosition == 0 ? R.layout.item_emoji_local : R.layout.item_emoji_net, null);
                viewHolder.faceImage = (ImageView) view.findViewById(R.id.face_image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (EmojiViewHolder) view.getTag();
            }
            if (model != null) {
                if (mPosition == 0) {
                    // Local images are decoded from resources, sampled to fit a 32dp square.
                    viewHolder.faceImage.setImageBitmap(EmojiHelper.decodeSampledResource(ResourceUtils.getResources(),
                            model.getLocalResId(), ResourceUtils.dp2px(32), ResourceUtils.dp2px(32)));
                } else {
                    // Network images are fetched with a query carrying the 51dp width in pixels.
                    String url = model.getNetUrl() + "?imageView2/2/w/" + ResourceUtils.dp2px(51);
                    loadImage(ImageRequestBuilder.newBuilder().url(ImageUrls.buildImageUrl(url))
                            .into(viewHolder.faceImage).build());
                }
            }
            // Row height is the value returned by getValidPanelHeight, minus 81dp, divided by 3. For example, 900
            // and 243 give 219.
            AbsListView.LayoutParams gridParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (cn.dreamtobe.kpswitch.util.KeyboardUtil.getValidPanelHeight(mContext) - ResourceUtils.dp2px(81)) / 3);
            // Layout params are set on every call, so recycled views get the row height too.
            view.setLayoutParams(gridParams);
            return view;
        }

        class EmojiViewHolder {
            ImageView faceImage;
        }
    }

    /**
     * The pages are ready-made views; each one is its own key object, so isViewFromObject compares
     * identity.
     */
    public class EmojiPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public EmojiPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same view instance is added each time, and destroyItem removes it.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public interface EmojiSelectListener {
        void onLocalEmojiSelected(String s);

        void onNetEmojiSelected(String url, int width, int height);
    }

    /**
     * Layout inflated as the fragment's root view; it holds the vp_data pager.
     */
    @Override
    protected int getViewId() {
        return R.layout.fragment_emoji_chat;
    }

}
