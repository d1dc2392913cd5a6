/*
 * A labelled text field. The constructor reads a key label and a hint from two styled attributes,
 * inflates a key view and an edit field into itself, and applies each text only when it is
 * non-empty, otherwise keeping the layout's own value. getText returns what was entered, trimmed.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.AppStyles;
import com.ixdedex.mobiletalk.R;

public class InputView extends RelativeLayout {

    private Context mContext;

    private String keyText;

    private TextView keyView;

    private EditText valueView;

    private String hintText;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyles.DynamicAudioImageStyle.InputView);
        // Indexes 0 and 1 are positions in the styleable array, read as the key text and the hint.
        // Either is null when its attribute is absent.
        keyText = typedArray.getString(0);
        hintText = typedArray.getString(1);
        typedArray.recycle();
        // init inflates with mContext, so mContext must be set before init runs.
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_input, this, true);
        keyView = view.findViewById(R.id.tv_key);
        valueView = view.findViewById(R.id.et_value);

        if (!TextUtils.isEmpty(keyText))
            keyView.setText(keyText);
        if (!TextUtils.isEmpty(hintText))
            valueView.setHint(hintText);
    }

    public String getText() {
        return valueView.getText().toString().trim();
    }

    public void setInputType(int inputType) {
        valueView.setInputType(inputType);
    }
}
