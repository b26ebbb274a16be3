/*
 * Turns a read-only EditText into a text picker. A long press selects about five characters around
 * the touch, and two handle bitmaps are drawn at the ends of the selection. Dragging either handle
 * moves its end, and the selection always keeps start below end. Releasing a handle shows a tip
 * bubble, and tapping that bubble hands the chosen text to the listener and clears everything.
 * onDraw stores the handle and bubble positions and onTouchEvent hit-tests against them, so a
 * handle can only be grabbed after it has been drawn once.
 */
package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.util.LogUtils;

public class SelectedTextView extends EditText implements View.OnLongClickListener{
    /**
     * Hit-test margin in pixels, added to every side of a handle's bitmap; DEVIATION / 2.5 = 12 px
     * is also the movement allowed for a tap on ACTION_UP.
     */
    private static final int DEVIATION = 30; // 偏差值，便于点击

    /**
     * True from a long click until reset(); while true, onTouchEvent consumes every event and
     * onDraw draws the handles and tips.
     */
    boolean isChoose = false;// 是否选中,默认没有
    /**
     * Character offsets of the selection; the drag code only accepts new values that keep start <
     * end.
     */
    private int start, end;// 保存光标的位置
    private long downTime;// 记录按下去的时间
    /*光标图片*/
    private Bitmap startCursorBitmap, endCursorBitmap;//游标图片
    /**
     * Rewritten by drawCursor on every draw and read by isClickRect, so a touch is tested against
     * the handles as they were last drawn. The values are in content coordinates and do not
     * include the scroll.
     */
    private PointF startCursorPointF = new PointF(0, 0), endCursorPointF = new PointF(0, 0);//记录游标左上角顶点位置的坐标
    /**
     * Set in drawCursor and read by drawTip, which is why onDraw calls drawCursor first.
     */
    private PointF startTextPointF, endTextPointF;//记录起止文字位置的点
    /**
     * Updated on every touch event, so onLongClick and isClickTip both see the position of the
     * latest event.
     */
    private PointF currPointF = new PointF(0, 0);   // 当前点的位置
    private PointF downPointF = new PointF(0, 0);
    /**
     * Which handle is being dragged; set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean isClickStart, isClickEnd;
    /**
     * Which tip bubble to show; drawTip uses else-if, so at most one bubble is drawn.
     */
    private boolean isDrawStartTip, isDrawEndTip;//是否绘制提示信息

    /*提示图片*/
    private String tip = "收藏";
    /**
     * Both the minimum padding of the view and the margin between the tip text and the edge of its
     * bubble.
     */
    private int tipPadding = 20;
    private Bitmap startTipBgBitmap, endTipBgBitmap;
    /**
     * Stays null when the decoded bitmap has no nine-patch chunk; drawTip then stretches the plain
     * bitmap instead.
     */
    private NinePatch startTipBgNinePatch, endTipBgNinePatch;//图片九宫格对象，进行拉伸
    /**
     * Bounds of the tip text, measured once in init; they are relative to the baseline.
     */
    private Rect tipRect;
    /**
     * Bubble rectangles from the last draw, used by isClickTip; reset() nulls them.
     */
    private RectF startTipBgRectF, endTipBgRectF;
    private Paint tipPaint;

    private OnTipClickListener onTipClickListener;

    public interface OnTipClickListener {
        /**
         * 当用户点击后进行回调
         *
         * @param textView 当前view
         * @param text     选择的文字
         * @param start    文字开始位置
         * @param end      文字结束位置
         */
        void onTipClick(View textView, String text, int start, int end);
    }

    @Override
    public boolean performLongClick() {

        return super.performLongClick();
    }

    public SelectedTextView(Context context) {
        super(context);
        init();
    }

    public SelectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All four constructors call this, so every instance decodes its own bitmaps, registers itself
     * for long clicks, widens its padding and measures the tip text.
     */
    private void init() {
        //获取图片
        startCursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.select_handle_start);
        endCursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.select_handle_end);

        startTipBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seletion_start_tip);
        endTipBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seletion_end_tip);

        /*将图片作为NinePatch的bitmap,并进行拉伸*/
        if (NinePatch.isNinePatchChunk(startTipBgBitmap.getNinePatchChunk())) {
            // A NinePatch is created only when the bitmap carries a valid chunk.
            startTipBgNinePatch = new NinePatch(startTipBgBitmap, startTipBgBitmap.getNinePatchChunk(), null);
        }

        if (NinePatch.isNinePatchChunk(endTipBgBitmap.getNinePatchChunk())) {
            endTipBgNinePatch = new NinePatch(endTipBgBitmap, endTipBgBitmap.getNinePatchChunk(), null);
        }

        // The long press is detected by the default EditText touch handling, which runs only while
        // isChoose is false; it then calls onLongClick.
        setOnLongClickListener(this);

        //保证内边距不小于tipPadding，以便绘制提示信息
        setPadding(getPaddingLeft() > tipPadding ? getPaddingLeft() : tipPadding, getPaddingTop() > tipPadding ? getPaddingTop() : tipPadding
                , getPaddingRight() > tipPadding ? getPaddingRight() : tipPadding, getPaddingBottom() > tipPadding ? getPaddingBottom() : tipPadding);

        // For example, a left padding of 8 becomes 20, while a padding of 32 is kept.
        tipRect = new Rect();
        // Copies the current text paint, so the tip matches the text size and typeface, then turns
        // it white.
        tipPaint = new Paint(getPaint());
        tipPaint.setColor(Color.WHITE);
        // The text is measured once here, so a later change to tip would not be measured again.
        tipPaint.getTextBounds(tip, 0, tip.length(), tipRect);

    }


    /**
     * Returning false makes the text not editable by default.
     */
    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // The selection runs from two characters before the last touch position, clamped at 0, to
        // five characters after that point, clamped to the text length. For example, offset 10
        // gives 8..13, offset 1 gives 0..5, and a text of 3 characters gives 0..3.
        start = Math.max(getOffsetForText(currPointF.x, currPointF.y) - 2, 0);
        end = Math.min(start + 5, getText().toString().length());

        /**选中文字并重画*/
        Selection.setSelection(getText(), start, end);
        invalidate();

        // Set after the selection, so the invalidate above draws the handles on the next frame.
        isChoose = true;

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拖动游标时，不让父View拦截触摸事件
        if (isChoose && (isClickStart || isClickEnd)) {
            // Keeps a scrolling parent from taking over the gesture while a handle is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        //记录当前位置
        this.currPointF.x = event.getX();
        this.currPointF.y = event.getY();

        /*1、处理点击事件*/
        switch (event.getAction()) {
            /*点击游标或提示信息的判断*/
            case MotionEvent.ACTION_DOWN:
                // Together with downPointF, used on ACTION_UP to tell a quick tap from a press or
                // a scroll.
                downTime = System.currentTimeMillis();
                this.downPointF.x = event.getX();
                this.downPointF.y = event.getY();

                if (isChoose) {
                    /*判断点下去的位置是否在游标矩形内*/
                    invalidate();

                    // The start handle is tested first, so where the two widened rectangles
                    // overlap, the start handle wins.
                    if (isClickRect(this.currPointF.x, this.currPointF.y, this.startCursorPointF.x, this.startCursorPointF.y, startCursorBitmap)) {
                        /*更新起始位置startTemp*/
                        int startTemp = getOffsetForText(this.currPointF.x, this.currPointF.y, true);

                        /*移动起始位置，只当在end左边时*/
                        if (startTemp < end) {
                            // The new start is only accepted while it stays left of end; otherwise
                            // the old selection is kept.
                            Selection.setSelection(getText(), startTemp, end);
                            start = startTemp;
                        }
                        // Set even when the selection did not change, so the following ACTION_MOVE
                        // events keep dragging this handle.
                        isClickStart = true;

                        /*消费该事件*/
                        return true;
                    } else if (isClickRect(this.currPointF.x, this.currPointF.y, this.endCursorPointF.x, this.endCursorPointF.y, endCursorBitmap)) {
                        /*更新终点位置endTemp*/
                        int endTemp = getOffsetForText(this.currPointF.x, this.currPointF.y, false);

                        /*移动终点位置，只当在start右边时*/
                        if (endTemp > start) {
                            Selection.setSelection(getText(), start, endTemp);
                            end = endTemp;
                        }

                        // As for the start handle, this flag makes later moves and the release
                        // apply to the end handle.
                        isClickEnd = true;

                        /*消费该事件*/
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isClickStart) {
                    //更新起始位置startTemp
                    int startTemp = getOffsetForText(this.currPointF.x, this.currPointF.y, true);

                    // When the finger's offset reaches or passes end, a second lookup is made with
                    // a y taken from end's line minus tipPadding, so that start can still move
                    // along end's own line.
                    if (startTemp < end) {
                        Selection.setSelection(getText(), startTemp, end);
                        start = startTemp;
                    } else {
                        /*增加上移的对应多一行的偏差*/
                        startTemp = getOffsetForText(this.currPointF.x, getPointForOffset(end).y - tipPadding, true);
                        LogUtils.info(" startTemp-->" + startTemp + " end-->" + end);
                        if (startTemp < end) {
                            Selection.setSelection(getText(), startTemp, end);
                            start = startTemp;
                        }
                    }
                    // The tips are hidden while dragging; the release of the handle shows them
                    // again.
                    isDrawStartTip = false;
                    isDrawEndTip = false;
                    invalidate();

                    return true;

                } else if (isClickEnd) {
                    //更新终点位置endTemp
                    int endTemp = getOffsetForText(this.currPointF.x, this.currPointF.y, false);

                    // When the finger's offset falls at or before start, the lookup is retried
                    // with a y one line plus tipPadding below start's line.
                    if (endTemp > start) {
                        Selection.setSelection(getText(), start, endTemp);
                        end = endTemp;
                    } else {//当endTemp比start小的情况下，重新定位到start后的对应的文本
                        endTemp = getOffsetForText(this.currPointF.x, getPointForOffset(start).y + getLineHeight() + tipPadding, false);
                        LogUtils.info(" endTemp-->" + endTemp + " start-->" + start);
                        if (endTemp > start) {
                            Selection.setSelection(getText(), start, endTemp);
                            end = endTemp;
                        }
                    }
                    isDrawStartTip = false;
                    isDrawEndTip = false;
                    invalidate();

                    return true;

                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap inside the shown bubble takes priority over the handle and tap handling
                // below.
                if (isChoose) {
                    //点击提示信息后，进行回调，并清除，否则，不清除
                    if (isClickTip()) {
                        if (onTipClickListener != null) {
                            // substring(start, end) relies on start < end and on both still being
                            // inside the current text.
                            onTipClickListener.onTipClick(this, getText().toString().substring(start, end), start, end);
                        }
                        // The selection is cleared once the callback has returned.
                        reset();
                        return true;
                    }
                }

                // Any release first hides both tips; only the release of a handle turns one back
                // on.
                isDrawStartTip = false;
                isDrawEndTip = false;

                /*处理游标点击事件，显示提示信息*/
                if (isClickStart) {
                    // Releasing the start handle, whether after a tap or a drag, shows the start
                    // tip.
                    isClickStart = false;
                    isDrawStartTip = true;
                    invalidate();
                    return true;
                } else if (isClickEnd) {
                    isClickEnd = false;
                    // Releasing the end handle shows only the end tip.
                    isDrawStartTip = false;
                    isDrawEndTip = true;
                    invalidate();
                    return true;
                }

                /*处理点击文本处理背景光标的显示或隐藏*/
                if (System.currentTimeMillis() - downTime < 350
                        && (Math.abs(event.getX() - downPointF.x) < DEVIATION / 2.5)
                        && (Math.abs(event.getY() - downPointF.y) < DEVIATION / 2.5)) {
                    // Reached for a quick tap anywhere else: under 350 ms and less than 12 px of
                    // movement on each axis clears the selection. A longer press or a scroll keeps
                    // it.
                    reset();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Only the drag flags are cleared; the selection and the tip flags are kept.
                isClickStart = false;
                isClickEnd = false;
                break;

        }

        // While a selection is shown, the default EditText handling is skipped entirely, including
        // its own long-press detection.
        if (isChoose) {
            /*选择文字后拦截事件*/
            return true;
        } else {
            // Without a selection the default handling runs, and that is what calls onLongClick.
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The handles and tips are drawn after the text, so they appear on top of it.
        super.onDraw(canvas);

        if (isChoose) {

            /*绘制游标*/
            drawCursor(canvas);
            /*绘制提示*/
            drawTip(canvas);

        }

    }

    /**
     * Clears the flags, the selection and the bubble rectangles, but keeps start and end, which
     * onResume reuses.
     */
    public void reset() {
        /*重置提示信息的矩形*/
        startTipBgRectF = null;
        endTipBgRectF = null;

        /*恢复初始状态，都设置为false*/
        isChoose = false;
        isDrawStartTip = false;
        isDrawEndTip = false;

        /*清除文本的选择*/
        Selection.removeSelection(getText());
        /*重绘，界面*/
        invalidate();
    }

    /**
     * Places the start handle centred on the start offset and raised by a third of its height. For
     * example, a text point of (100, 60) and a 40x60 bitmap give a top-left corner of (80, 40).
     * The end handle is centred on the end offset one line below the top of end's line.
     */
    protected void drawCursor(Canvas canvas) {
        /*1、绘制游标*/
        /*获取当前开始文字的点位置*/
        startTextPointF = getPointForOffset(start);
        /*让图片水平居中于文字位置*/
        startCursorPointF.x = startTextPointF.x - startCursorBitmap.getWidth() / 2;
        /*图片向上偏移三分之一高度*/
        startCursorPointF.y = startTextPointF.y - startCursorBitmap.getHeight() / 3;
        /*左上角顶点位置*/
        canvas.drawBitmap(startCursorBitmap, startCursorPointF.x, startCursorPointF.y, null);

        /*获取当前结尾文字的点位置*/
        endTextPointF = getPointForOffset(end);
        /*让图片水平居中于文字位置*/
        endCursorPointF.x = endTextPointF.x - endCursorBitmap.getWidth() / 2;
        /*图片向下偏移一行高度*/
        endCursorPointF.y = endTextPointF.y + getLineHeight();//偏移量，靠下方绘制;
        /*左上角顶点位置*/
        canvas.drawBitmap(endCursorBitmap, endCursorPointF.x, endCursorPointF.y, null);
    }

    /**
     * The start tip is placed above the start handle and the end tip below the end handle. When a
     * tip would cross the top or bottom edge, it moves to the other side of its handle and uses
     * the other bubble's image.
     */
    protected void drawTip(Canvas canvas) {
        /*点击开始游标显示提示*/
        if (isDrawStartTip) {
            /*文字说明*/
            float tipTextX = startTextPointF.x - tipRect.width() / 2;

            // The x position is clamped between tipPadding and the width minus the text width
            // minus 2 × tipPadding; for example, a width of 1080 and a text width of 80 give a
            // maximum of 960.
            if (tipTextX < tipPadding) {
                tipTextX = tipPadding;
            } else if (tipTextX > getWidth() - tipRect.width() - tipPadding * 2) {
                tipTextX = getWidth() - tipRect.width() - tipPadding * 2;
            }

            /*文字y坐标突破上边界后，更换图片和文字的y坐标点*/
            float tipTextY = startCursorPointF.y - tipRect.height() / 2 - tipPadding;
            boolean isOut = false;
            // The text is placed half its height plus tipPadding above the handle. If that lands
            // above the threshold of tipRect.top + height + 2 × tipPadding, it moves two line
            // heights below the handle's top instead.
            if (tipTextY < tipRect.top + tipRect.height() + tipPadding * 2) {
                tipTextY = startCursorPointF.y + getLineHeight() * 2;
                isOut = true;
            }

            LogUtils.info("tipTextX-->" + tipTextX + " tipTextY-->" + tipTextY + " tipHeight-->" + (getHeight() - tipRect.height() - tipPadding * 2));

            // The rectangle is the text bounds moved to the baseline (tipTextX, tipTextY) and
            // grown by tipPadding on each side; isClickTip tests touches against it.
            startTipBgRectF = new RectF(tipRect.left + tipTextX - tipPadding, tipRect.top + tipTextY
                    - tipPadding, tipRect.width() + tipTextX + tipPadding, tipRect.top + tipTextY
                    + tipRect.height() + tipPadding);

            /*如果存在NinePatch，则直接画入图片，进行拉伸*/
            if (isOut) {
                // A flipped start tip is drawn with the end bubble's image.
                if (endTipBgNinePatch != null) {
                    endTipBgNinePatch.draw(canvas, startTipBgRectF);
                } else {
                    canvas.drawBitmap(endTipBgBitmap, null, startTipBgRectF, tipPaint);
                }
            } else {
                if (startTipBgNinePatch != null) {
                    startTipBgNinePatch.draw(canvas, startTipBgRectF);
                } else {
                    canvas.drawBitmap(startTipBgBitmap, null, startTipBgRectF, tipPaint);
                }
            }
            // The text is drawn at baseline tipTextY, on top of the bubble.
            canvas.drawText(tip, tipTextX, tipTextY, tipPaint);
        } else if (isDrawEndTip) {
            /*文字说明*/
            float tipTextX = endTextPointF.x - tipRect.width() / 2;

            if (tipTextX < tipPadding) {
                tipTextX = tipPadding;
            } else if (tipTextX > getWidth() - tipRect.width() - tipPadding * 2) {
                tipTextX = getWidth() - tipRect.width() - tipPadding * 2;
            }

            /*文字y坐标突破下边界后，更换图片和文字的y坐标点*/
            boolean isOut = false;
            // The text baseline sits below the handle bitmap, one text height plus tipPadding
            // further down.
            float tipTextY = endCursorPointF.y + tipRect.height() + tipPadding + endCursorBitmap.getHeight();
            // If that passes the height minus the text height and 2 × tipPadding, the tip moves
            // above the handle.
            if (tipTextY > getHeight() - tipRect.height() - tipPadding * 2) {
                tipTextY = endCursorPointF.y - tipRect.height() - tipPadding * 2;
                isOut = true;
            }

            LogUtils.info("tipTextX-->" + tipTextX + " tipTextY-->" + tipTextY + " tipHeight-->" + (getHeight() - tipRect.height() - tipPadding * 2) + " getHeight()-->" + getHeight());

            // Saved in the same way as startTipBgRectF, for isClickTip.
            endTipBgRectF = new RectF(tipRect.left + tipTextX - tipPadding,//
                    tipRect.top + tipTextY - tipPadding, tipRect.width() + tipTextX + tipPadding,//
                    tipRect.top + tipTextY + tipRect.height() + tipPadding);

            if (isOut) {
                // A flipped end tip is drawn with the start bubble's image.
                if (startTipBgNinePatch != null) {
                    startTipBgNinePatch.draw(canvas, endTipBgRectF);
                } else {
                    canvas.drawBitmap(startTipBgBitmap, null, endTipBgRectF, tipPaint);
                }
            } else {
                if (endTipBgNinePatch != null) {
                    endTipBgNinePatch.draw(canvas, endTipBgRectF);
                } else {
                    canvas.drawBitmap(endTipBgBitmap, null, endTipBgRectF, tipPaint);
                }
            }

            canvas.drawText(tip, tipTextX, tipTextY, tipPaint);
        }
    }

    /**
     * Applies the stored start and end to the text again; it does not set isChoose, so the handles
     * come back only if a selection was already active.
     */
    public void onResume() {
        /*重置选中效果*/
        Selection.setSelection(getText(), start, end);
    }

    /**
     * 判断是否点击了背景提示信息: only a bubble that is shown counts; its rectangle is in content
     * coordinates, so the touch is moved by the scroll.
     */
    protected boolean isClickTip() {
        return (isDrawStartTip && startTipBgRectF != null && startTipBgRectF.contains(currPointF.x, currPointF.y + getScrollY()))
                || (isDrawEndTip && endTipBgRectF != null && endTipBgRectF.contains(currPointF.x, currPointF.y + getScrollY()));
    }

    /**
     * 判断当前坐标点是否落在bitmap矩形内
     */
    protected boolean isClickRect(float x, float y, float rectLeft, float rectTop, Bitmap bitmap) {
        // For example, a handle at (80, 40) of size 40x60 with no scroll accepts taps for x from
        // 50 to 150 and y from 10 to 130; any scroll is taken off the rectangle, which turns it
        // into touch coordinates.
        float right = rectLeft + bitmap.getWidth();
        float bottom = rectTop + bitmap.getHeight();

        /*调整滚动的偏移位置再减去DEVIATION偏差值，放大点击测试范围*/
        RectF rectF = new RectF(rectLeft - DEVIATION, rectTop - getScrollY() - DEVIATION, right + DEVIATION, bottom - getScrollY() + DEVIATION);
        boolean contain = rectF.contains(x, y);

        System.out.println("contain-->" + contain + " x-->" + x + " y-->" + y + " rectLeft-->" + rectLeft + " rectTop-->" + rectTop + " right-->" + right + " bottom-->" + bottom);
        return contain;
    }

    /**
     * 获取字符串偏移量的位置,返回点
     */
    protected PointF getPointForOffset(int offset) {
        PointF pointF = new PointF();
        // x comes from the layout plus the left padding; y is the top of the line, computed as the
        // line index × getLineHeight() plus the top padding.
        pointF.x = getLayout().getPrimaryHorizontal(offset) + getPaddingLeft();
        pointF.y = getLineHeight() * getLayout().getLineForOffset(offset) + getPaddingTop();
        return pointF;
    }

    /**
     * 用于默认点击处理
     */
    protected int getOffsetForText(float x, float y) {
        // Adds scrollY and takes off the padding to turn a view point into a layout point.
        int line = getLayout().getLineForVertical((int) (getScrollY() + y - getPaddingTop()));
        // Returns the offset on that line whose horizontal position is closest to x.
        return getLayout().getOffsetForHorizontal(line, x - getPaddingLeft());
    }

    /**
     * 用于拖动游标时处理,开始游标向下、结束游标向上偏移一行高度
     */
    protected int getOffsetForText(float x, float y, boolean isStart) {
        // The probe is moved one line down for the start handle and one line up for the end
        // handle. For example, with a line height of 50, a top padding of 20, no scroll and y =
        // 120, the start handle probes 150 and the end handle probes 50.
        int line = getLayout().getLineForVertical((int) (getScrollY() + y - getPaddingTop() + (isStart ? getLineHeight() : 0 - getLineHeight())));
        return getLayout().getOffsetForHorizontal(line, x - getPaddingLeft());
    }

    /**
     * The listener is called on ACTION_UP inside a shown bubble, just before reset().
     */
    public void setOnTipClickListener(OnTipClickListener onTipClickListener) {
        this.onTipClickListener = onTipClickListener;
    }


}
