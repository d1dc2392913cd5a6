package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixdedex.mobiletalk.ui.model.EmojiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiHelperTest {

    @Test
    public void aPanelEmojiInTextIsDrawnAsItsImageAndUnknownCodesStayText() {
        List<EmojiModel> emojis = EmojiHelper.getEmojis();
        String code = emojis.get(0).getDetail();
        TextView textView = new TextView(RuntimeEnvironment.getApplication());

        EmojiHelper.showEmojiText(textView.getContext(), textView, "hi" + code + "[没有]" + code);

        Spanned text = (Spanned) textView.getText();
        assertEquals("hi" + code + "[没有]" + code, text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(2 + code.length(), text.getSpanEnd(spans[0]));
        assertEquals(text.length() - code.length(), text.getSpanStart(spans[1]));
        assertTrue(spans[0].getDrawable().getBounds().width() > 0);
    }
}
