package com.jalnera.speech.asr;

import android.text.style.URLSpan;
import android.view.View;

/**
 * ASR base requests
 */
public abstract class AsrLinkBase extends AsrRequestBase {

    /**
     * 可点击链接
     */
    private class AclickSpan extends URLSpan {

        AsrLinkBase link;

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
