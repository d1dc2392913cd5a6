package com.ixdedex.mobiletalk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.model.EmojiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local emoji set. Each emoji travels in message text as its code, such as "[微笑]", and is
 * drawn from its image in res/mipmap wherever the text is shown.
 */
public class EmojiHelper {

    private static final String[] CODES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]",
            "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]",
            "[抓狂]", "[吐]", "[偷笑]"};

    private static final int[] RES_IDS = {R.mipmap.emoji_01, R.mipmap.emoji_02, R.mipmap.emoji_03,
            R.mipmap.emoji_04, R.mipmap.emoji_05, R.mipmap.emoji_06, R.mipmap.emoji_07, R.mipmap.emoji_08,
            R.mipmap.emoji_09, R.mipmap.emoji_10, R.mipmap.emoji_11, R.mipmap.emoji_12, R.mipmap.emoji_13,
            R.mipmap.emoji_14, R.mipmap.emoji_15, R.mipmap.emoji_16, R.mipmap.emoji_17, R.mipmap.emoji_18,
            R.mipmap.emoji_19, R.mipmap.emoji_20, R.mipmap.emoji_21};

    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+]");

    /**
     * The local emojis in panel order: the code is the detail the input bar appends.
     */
    public static List<EmojiModel> getEmojis() {
        List<EmojiModel> emojis = new ArrayList<>();
        for (int i = 0; i < CODES.length; i++) {
            emojis.add(new EmojiModel().setDetail(CODES[i]).setLocalResId(RES_IDS[i]));
        }
        return emojis;
    }

    /**
     * Shows text with every known emoji code drawn as its image, one line high. Unknown bracketed
     * words stay as text.
     */
    public static void showEmojiText(Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        int size = textView.getLineHeight();
        Matcher matcher = CODE_PATTERN.matcher(spannable);
        while (matcher.find()) {
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i].equals(matcher.group())) {
                    Drawable drawable = context.getResources().getDrawable(RES_IDS[i]);
                    drawable.setBounds(0, 0, size, size);
                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        textView.setText(spannable);
    }

    /**
     * Decodes an image resource at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight, so a grid cell does not hold a full-size bitmap.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
