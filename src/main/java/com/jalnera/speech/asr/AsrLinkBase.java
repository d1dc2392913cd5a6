package com.jalnera.speech.asr;

import android.text.style.URLSpan;
import android.view.View;

/**
 * ASR base requests
 */
public abstract class AsrLinkBase extends AsrRequestBase {

    protected AsrLinkBase(AsrSender sender, AsrParams params) {
        super(sender, params);
    }

    /**
     * The link to put in the text; clicking it accepts the request.
     */
    public URLSpan getClickSpan() {
        return new AclickSpan();
    }

    /**
     * 可点击链接
     */
    private class AclickSpan extends URLSpan {

        AsrLinkBase link = AsrLinkBase.this;

        protected AclickSpan() {
            // The URL is null; onClick is overridden, so a click accepts the request instead of
            // opening a link.
            super((String) null);
        }

        @Override
        public void onClick(View widget) {
            link.acceptAudioVolume();
        }
    }
}
