/*
 * Draws a vertical strip of letters, one fixed-height row per letter from the top, and turns
 * touches on it into letter choices. A touch's y divided by the row height gives the row index,
 * which becomes the highlighted position and, on press or move inside the list, is reported to the
 * listener; lift or cancel reports a release. setChooseLetter moves the highlight without touch,
 * and getChooseLetter reads it back, returning "" when the stored index is outside the list.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBarView extends View {
    private Paint paint = new Paint();

    /**选中的字母索引位置*/
    private int mPosition = -1;
    /**一个字母的高度*/
    private int letterHeight = ResourceUtils.dp2px(16);
    /**字母列表，可见*/
    private List<String> letters = new ArrayList<>();
    private OnChooseLetterChangedListener chooseLetterListener;

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The letters are copied into the view's own list; mPosition is kept, so the highlight stays
     * at the same index even if a different letter now sits there.
     */
    public void setLetters(List<String> letterList) {
        letters.clear();
        letters.addAll(letterList);
        invalidate();
    }

    public void setChooseLetter(String currentLetter) {
        // The first equal letter wins; if none matches, mPosition is left as it was.
        for (int i = 0;i < letters.size();i++){
            if (letters.get(i).equals(currentLetter)){
                mPosition = i;
                break;
            }
        }
        invalidate();
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows use the fixed letterHeight, not the view height, so letters past the bottom edge
        // are drawn off-screen.
        if (letters.size() == 0) return;
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        for (int i = 0; i < letters.size(); i++) {

            // 选中状态
            if (mPosition == i) {
                paint.setColor(ResourceUtils.getColor(R.color.color_1b88ee));
                // Highlight circle centred on the row, with a radius of half the smaller of the
                // width and the row height.
                canvas.drawCircle(width / 2,letterHeight * i + letterHeight / 2,Math.min(width,letterHeight) / 2,paint);
                //设置文字颜色
                paint.setColor(ResourceUtils.getColor(R.color.color_ffffff));
            } else {
                paint.setColor(ResourceUtils.getColor(R.color.color_small_text));
            }
            paint.setAntiAlias(true);
            paint.setTextSize(ResourceUtils.dp2px(10));
            //x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Baseline puts the middle of the ascent-to-descent box on the row centre: with ascent
            // -20 and descent 5 it sits 25 / 2 - 5 = 7.5 px below the centre.
            float yPos = letterHeight * i + letterHeight / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;

            canvas.drawText(letters.get(i), xPos, yPos, paint);
        }



    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // The row index is y divided by letterHeight, truncated: with 48 px rows y = 100 gives 2,
        // and a y just above the top such as -10 also truncates to 0.
        float y = event.getY();// 点击y坐标
        // 点击y坐标除以字母高度得到所在列表项的索引位置
        mPosition = (int) (y / letterHeight);
        AppLogger.debug(mPosition + "---------------");
        // The listener is called on every move event inside the list, even when the row has not
        // changed.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mPosition > -1 && mPosition < letters.size()) {// 防止越界
                    if (chooseLetterListener != null) {
                        chooseLetterListener.onChooseLetterChanged(letters.get(mPosition));
                    }
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mPosition > -1 && mPosition < letters.size()) {// 防止越界
                    if (chooseLetterListener != null) {
                        chooseLetterListener.onChooseLetterChanged(letters.get(mPosition));
                    }
                }
                invalidate();
                break;
            // Release is reported without a bounds check. ACTION_CANCEL also sends a release.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is sent whatever the last position was, in range or not.
                if (chooseLetterListener != null) {
                    chooseLetterListener.onTouchReleased();
                }
                invalidate();
                break;

            default:
                break;
        }
        // Returning true takes every event of the gesture, so MOVE, UP and CANCEL all arrive here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public String getChooseLetter() {
        // mPosition may hold an out-of-range index from a touch outside the rows, which this turns
        // into an empty string.
        if (mPosition < letters.size() && mPosition >= 0) {
            return letters.get(mPosition);
        }else {
            return "";
        }
    }


    public void setOnChooseLetterChangedListener(
            OnChooseLetterChangedListener onChooseLetterChangedListener) {
        this.chooseLetterListener = onChooseLetterChangedListener;
    }

    public interface OnChooseLetterChangedListener {
        void onChooseLetterChanged(String letter);

        void onTouchReleased();
    }
}
