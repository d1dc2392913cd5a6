/*
 * Search entry bar that inflates the item_search layout into itself and opens SearchActivity when
 * tapped. The hint text and search type come from styled XML attributes; the type defaults to 100
 * and can be changed later with setType. The type is read at tap time and sent as the "type" extra
 * of the started intent.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.AppStyles;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.activity.SearchActivity;

public class SearchView extends RelativeLayout {
    /**
     * Read at click time, so a value set through setType after construction is the one sent.
     */
    private int mType;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, AppStyles.DynamicAudioImageStyle.SearchView);

        String title = array.getString(R.styleable.SearchView_queryHint);
        // The attributes are read before recycle; only the hint string is passed on to initView.
        mType = array.getInteger(R.styleable.SearchView_searchType, 100);
        array.recycle();
        initView(context, title);

    }

    public void setType(int type) {
        this.mType = type;
    }

    private void initView(Context context, String name) {
        View search = LayoutInflater.from(context).inflate(R.layout.item_search, this, true);
        // With attachToRoot true, inflate returns this view, so the click listener is on the whole
        // SearchView.
        search.setOnClickListener(v -> openSearchActivity(context, v));
        // An empty or missing hint leaves the layout's own text in place.
        if (!TextUtils.isEmpty(name)) {
            TextView nameView = search.findViewById(R.id.tv_sound_effect);
            nameView.setText(name);
        }
    }

    private void openSearchActivity(Context context, View view) {
        // The type travels under the "type" extra key for SearchActivity to read.
        SessionNavigator.startActivityIntent(context, new Intent(context, SearchActivity.class).putExtra("type", mType));
    }
}
