/*
 * An AppCompatEditText that colors every run of text matching one of its registered regex
 * patterns, keeps those runs as MentionSpan ranges, and treats each run as one unit for caret
 * placement and backspace. Each text change runs highlightMentions, which strips all
 * ForegroundColorSpans and rebuilds mentionSpans. onSelectionChanged and the wrapped input
 * connection both read that list. The first backspace inside a mention selects the whole mention,
 * recording it in activeMention and setting deletingMention, and the next backspace deletes the
 * selection. Typing one character equal to a pattern key notifies the MentionInputListener.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText wrapper to allow mentions and hashtags.
 */

public class MentionEditText extends AppCompatEditText {

    /**
     * Receives the pattern key when a single inserted character equals it, e.g. "@" with the
     * default pattern.
     */
    public interface MentionInputListener {
        void onMentionTriggered(String key);
    }

    /**
     * Set when a first backspace has selected a whole mention, so the next backspace passes
     * through and deletes it; cleared on each rebuild and when the selection ends on a mention's
     * end.
     */
    private boolean deletingMention;
    private int mentionColor;
    private List<MentionSpan> mentionSpans;
    /**
     * Mention selected by the backspace handler; onSelectionChanged skips its snapping while the
     * selection equals this range in either order, so the end-to-start selection is not rewritten.
     */
    private MentionSpan activeMention;
    /**
     * Maps a pattern key to its compiled regex; the watcher compares keys with one typed
     * character, so only single-character keys can trigger the listener.
     */
    private Map<String, Pattern> patterns = new HashMap<>();
    private MentionInputListener mentionInputListener;
    /**
     * Created once and reused by each setText call.
     */
    private Runnable selectionRunnable;

    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Wraps the framework connection so key and delete requests from soft keyboards reach
        // MentionInputConnection's mention handling.
        return new MentionInputConnection(super.onCreateInputConnection(editorInfo), true, this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        if (selectionRunnable == null)
            selectionRunnable = new Runnable() {
                @Override
                public void run() {
                    setSelection(getText().length());
                }
            };

        // Posted rather than run directly, so the caret moves to the end of the new text only once
        // the message queue reaches it, after this call returns.
        post(selectionRunnable);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Rebuilds colors and ranges on each edit, so later selection handling works on ranges
        // from the current text.
        highlightMentions();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Leaves alone the whole-mention selection made by the backspace handler, which is set end
        // to start.
        if (activeMention != null && activeMention.matchesRange(selStart, selEnd)) {
            return;
        }

        MentionSpan mentionSpan = findMentionContaining(selStart, selEnd);

        // A caret or selection ending exactly on a mention's end cancels a pending two-step
        // delete; e.g. with mention [3,9) and caret 9, contains(9,9) holds and 9 equals end.
        if (mentionSpan != null && mentionSpan.end == selEnd) {
            deletingMention = false;
        }

        // Overlap counts only ends strictly inside a mention, so a caret at a mention's start or
        // end stays put.
        MentionSpan span = findMentionOverlapping(selStart, selEnd);

        if (span != null) {
            if (selStart == selEnd) {
                // Caret inside a mention jumps to the nearer boundary; e.g. in [3,9), caret 5 goes
                // to 3 and caret 6, a tie, goes to 9.
                setSelection(span.nearestBoundary(selStart));
            } else {
                if (selEnd < span.end) {
                    // Each setSelection re-enters this method, so a selection with both ends
                    // inside one mention ends up covering it whole; e.g. (4,7) inside [3,9)
                    // settles at (3,9).
                    setSelection(selStart, span.end);
                }
                if (selStart > span.start) {
                    setSelection(span.start, selEnd);
                }
            }
        }
    }

    public void setPattern(String key, String pattern) {
        // Replaces all patterns with this one, while addPattern adds a key or replaces an existing
        // one; colors only update at the next text change.
        patterns.clear();
        addPattern(key, pattern);
    }

    public void addPattern(String key, String pattern) {
        patterns.put(key, Pattern.compile(pattern));
    }

    /**
     * Set the color to highlight mentions and hashtags.
     */
    public void setMentionTextColor(int color) {
        // Only highlightMentions reads the color, so it applies from the next text change.
        mentionColor = color;
    }

    public String getNoMentionText(){
        String atsend = this.getText().toString();
        if (TextUtils.isEmpty(atsend)) {
            return atsend;
        }

        for (Map.Entry<String, Pattern> entry1 : patterns.entrySet()) {
            Matcher matcher1 = entry1.getValue().matcher(atsend);
            if (matcher1.find()) {
                atsend = atsend.replaceAll(entry1.getValue().pattern(), "");
            }
        }
        return atsend;
    }

    public void setOnMentionInputListener(MentionInputListener mentionInputListener) {
        this.mentionInputListener = mentionInputListener;
    }

    private void init() {
        mentionSpans = new ArrayList<>(5);
        setPattern("@", "@[\\u4e00-\\u9fa5\\w]+[\\s]"); // Default mention pattern. Used for username mentions.

        // Opaque red until setMentionTextColor is called.
        mentionColor = 0xffff0000;
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The watcher only reports typed pattern keys; highlighting is driven by onTextChanged.
        addTextChangedListener(new MentionTextWatcher());
    }

    /**
     * Rebuilds mention state from scratch: clears the list, removes every ForegroundColorSpan in
     * the text, including ones set elsewhere, then colors each match of each pattern and records
     * its range.
     */
    private void highlightMentions() {
        deletingMention = false;

        if (mentionSpans != null) {
            mentionSpans.clear();
        }

        Editable text = getText();

        if (text == null || TextUtils.isEmpty(text.toString())) {
            return;
        }

        ForegroundColorSpan[] observableSpans = text.getSpans(0, text.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan span : observableSpans) {
            text.removeSpan(span);
        }

        if (patterns == null) {
            return;
        }

        Set<Map.Entry<String, Pattern>> entries = patterns.entrySet();
        for (Map.Entry<String, Pattern> entry : entries) {

            String mentionText = text.toString();
            Matcher matcher = entry.getValue().matcher(mentionText);

            int lastIndex = -1;

            while (matcher.find()) {
                String matchedText = matcher.group();

                int start;
                if (lastIndex != -1) {
                    // The match's position is found by searching for its text again from the end
                    // of this pattern's previous match; e.g. in "@a @b " the second match "@b " is
                    // searched from 3 and found at 3.
                    start = mentionText.indexOf(matchedText, lastIndex);
                } else {
                    start = mentionText.indexOf(matchedText);
                }

                int end = start + matchedText.length();

                // INCLUSIVE_EXCLUSIVE lets text typed at a mention's start take the color but not
                // text typed at its end; the next rebuild recolors anyway.
                text.setSpan(new ForegroundColorSpan(mentionColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mentionSpans.add(new MentionSpan(start, end));

                lastIndex = end;
            }
        }
    }

    /**
     * Returns the first mention whose range includes start..end, boundaries included, so a caret
     * at either end of a mention counts.
     */
    private MentionSpan findMentionContaining(int start, int end) {
        if (mentionSpans == null) {
            return null;
        }

        for (MentionSpan span : mentionSpans) {
            if (span.contains(start, end)) {
                return span;
            }
        }

        return null;
    }

    /**
     * Returns the first mention with start or end strictly inside it; a selection exactly covering
     * or enclosing a mention does not count.
     */
    private MentionSpan findMentionOverlapping(int start, int end) {
        if (mentionSpans == null) {
            return null;
        }

        for (MentionSpan span : mentionSpans) {
            if (span.overlaps(start, end)) {
                return span;
            }
        }

        return null;
    }

    /**
     * Half-open range [start,end) of one highlighted match at the last rebuild.
     */
    private class MentionSpan {
        int start, end;

        MentionSpan(int start, int end) {
            this.start = start;
            this.end = end;
        }

        boolean overlaps(int start, int end) {
            return (start > this.start && start < this.end) || (end > this.start && end < this.end);
        }

        boolean contains(int start, int end) {
            return this.start <= start && this.end >= end;
        }

        boolean matchesRange(int start, int end) {
            // Accepts both orders because the backspace handler selects from end to start.
            return (this.start == start && this.end == end) || (this.start == end && this.end == start);
        }

        int nearestBoundary(int cursor) {
            int startDistance = cursor - start;
            int endDistance = end - cursor;

            // Ties go to the end; e.g. for [3,9), cursor 6 gives distances 3 and 3, so 9 is
            // returned.
            if (startDistance - endDistance >= 0) {
                return end;
            } else {
                return start;
            }
        }
    }

    private class MentionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reacts only when exactly one character was just inserted at start, such as typing
            // "@"; multi-character commits do not fire the listener.
            if (count == 1 && !TextUtils.isEmpty(s)) {

                final char charAt = s.toString().charAt(start);

                Iterator<Map.Entry<String, Pattern>> it = patterns.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<String, Pattern> entry = it.next();
                    if (entry.getKey().equals(String.valueOf(charAt))) {

                        if (mentionInputListener != null) {
                            mentionInputListener.onMentionTriggered(entry.getKey());
                        }
                        // Stops at the first matching key, so the listener fires at most once per
                        // change.
                        break;
                    }
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class MentionInputConnection extends InputConnectionWrapper {
        private EditText editText;

        MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Two-step backspace: a press inside a mention selects the whole mention and consumes
            // the key, and a second press, or a press with the caret at the mention's start, goes
            // through. E.g. with mention [3,9) and caret 9, the first press selects 9..3 and the
            // second deletes it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                MentionSpan span = findMentionContaining(start, end);

                if (span == null) {
                    deletingMention = false;
                    return super.sendKeyEvent(event);
                }

                if (deletingMention || start == span.start) {
                    deletingMention = false;
                    return super.sendKeyEvent(event);
                }

                deletingMention = true;
                activeMention = span;

                // Selecting end to start and setting activeMention first keeps onSelectionChanged
                // from adjusting this selection.
                setSelection(span.end, span.start);
                return true;
            }

            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Single-character deletes sent as deleteSurroundingText(1,0) are turned into a DEL
            // down and up, so they get the same two-step mention deletion; the result is true only
            // if both events are handled.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
