/*
 * Draws the page turn between the two bitmaps given to setBitmaps, driven by t, which runs from 0
 * (current page) to 1 (next page). Drag moves set t directly from the horizontal distance. On
 * release, t animates to 0 or 1 in steps posted on the main-thread handler, and onDraw places the
 * bitmaps from t, the direction and the mode. Auto-scroll mode ignores touch and t and draws from
 * the public h that the caller updates.
 */
package com.bridania.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 阅读页 View：显示 setBitmaps 给出的当前页与下一页，翻页方式 changePage：
 * 1 覆盖（当前页滑走露出下一页），2 无动画，3 平移（两页一起移动），4 自动滚屏（下一页从上往下露出到 h）。
 * 左半屏按下为向前翻（DragToRight），右半屏为向后翻；反方向拖动松手则取消，回调 pageBackOriginal。
 */
public class PageWidget extends View {

    public interface CancelChangePage {
        /** 翻页取消，isNext 为 true 时要向后翻一页回到原页，否则向前翻一页 */
        void pageBackOriginal(boolean isNext);
    }

    /** 自动滚屏时下一页已露出的高度 */
    public int h;

    private int mWidth, mHeight, changePage;
    private Bitmap curBitmap, nextBitmap;
    private CancelChangePage cancelChangePage;
    private boolean toRight;
    /** 翻页进度 0（当前页）..1（下一页），target 为动画目标 */
    private float t = 1, target = 1, downX;
    private final Paint linePaint = new Paint();
    private final Handler anim = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Moves t 0.15 toward target each frame and reposts every 16 ms. The min/max clamp
            // makes t hit target exactly, so the loop ends. Example: 0.4 goes to 0.55, 0.7, 0.85,
            // then 1.0.
            t = target > t ? Math.min(target, t + 0.15f) : Math.max(target, t - 0.15f);
            invalidate();
            if (t != target) anim.postDelayed(this, 16);
        }
    };

    public PageWidget(Context context, int changePage) {
        super(context);
        this.changePage = changePage;
        linePaint.setColor(0xFF888888);
    }

    public void setWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Full height means the next page is fully shown in auto-scroll mode.
        h = height;
    }

    public void setBg(Drawable bg) {
        setBackground(bg);
    }

    public void setChangePage(int changePage) {
        this.changePage = changePage;
        invalidate();
    }

    public void setCancelChangePage(CancelChangePage c) {
        cancelChangePage = c;
    }

    public void setBitmaps(Bitmap cur, Bitmap next) {
        curBitmap = cur;
        nextBitmap = next;
        // A new page pair starts by showing the current page.
        t = target = 0;
        invalidate();
    }

    /** 按下位置决定方向：左半屏向前翻 */
    public void calcCornerXY(float x, float y) {
        // A press exactly at the middle counts as the left half.
        toRight = x <= mWidth / 2f;
    }

    public boolean DragToRight() {
        return toRight;
    }

    public void abortAnimation() {
        anim.removeCallbacks(step);
        // Skips straight to the end state of the running animation.
        t = target;
    }

    /** 不经触摸直接从 (x, y) 翻一页 */
    public void startAction(float x, float y) {
        calcCornerXY(x, y);
        animateTo(1);
    }

    private void animateTo(float to) {
        anim.removeCallbacks(step);
        target = to;
        // Without animation t jumps immediately, and the step below only redraws.
        if (changePage == 2) t = to;
        // The first step runs synchronously on the calling thread; later steps run on the main
        // looper.
        step.run();
    }

    public boolean doTouchEvent(MotionEvent event) {
        // Returns false so auto-scroll mode does not consume the event.
        if (changePage == 4) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                anim.removeCallbacks(step);
                downX = x;
                // The direction is not set here; it comes from the last calcCornerXY or
                // startAction call.
                t = target = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (changePage != 2) {
                    // Drag distance along the turning direction, divided by the width and clamped.
                    // Example: width 1000, forward turn from 800 to 500 gives t 0.3.
                    t = Math.max(0, Math.min(1, (toRight ? x - downX : downX - x) / mWidth));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging more than a twentieth of the width against the turn direction cancels
                // the turn; any other release, a tap included, completes it. Example: width 1000,
                // slop 50, backward turn with x - downX = -80 cancels.
                float slop = mWidth / 20f;
                if (toRight ? x - downX < -slop : x - downX > slop) {
                    animateTo(0);
                    // true is passed when the cancelled turn was backward.
                    if (cancelChangePage != null) cancelChangePage.pageBackOriginal(toRight);
                } else {
                    animateTo(1);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both bitmaps are set and not recycled.
        if (curBitmap == null || nextBitmap == null || curBitmap.isRecycled() || nextBitmap.isRecycled()) return;
        if (changePage == 4) {
            // Rows above y come from the next page and rows below from the current page, with a
            // line at the seam; h is clamped to the view height.
            int y = Math.max(0, Math.min(h, mHeight));
            canvas.drawBitmap(nextBitmap, new Rect(0, 0, mWidth, y), new Rect(0, 0, mWidth, y), null);
            canvas.drawBitmap(curBitmap, new Rect(0, y, mWidth, mHeight), new Rect(0, y, mWidth, mHeight), null);
            canvas.drawLine(0, y, mWidth, y, linePaint);
            return;
        }
        // d is the pixel offset of the turn; s is +1 when turning backward and -1 when turning
        // forward.
        float d = t * mWidth, s = toRight ? 1 : -1;
        // No-animation mode and the two end points draw a single bitmap.
        if (changePage == 2 || t <= 0 || t >= 1) {
            canvas.drawBitmap(t >= 1 ? nextBitmap : curBitmap, 0, 0, null);
        } else if (changePage == 3) {
            // Both pages move together, with the next page placed one width behind the current
            // one.
            canvas.drawBitmap(curBitmap, s * d, 0, null);
            canvas.drawBitmap(nextBitmap, s * (d - mWidth), 0, null);
        } else if (toRight) {
            // 覆盖：上一页从左边盖上来
            canvas.drawBitmap(curBitmap, 0, 0, null);
            // The next page's right edge is at d, and the line marks that edge.
            canvas.drawBitmap(nextBitmap, d - mWidth, 0, null);
            canvas.drawLine(d, 0, d, mHeight, linePaint);
        } else {
            // 覆盖：当前页向左滑走
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            // The line follows the current page's right edge as it slides off.
            canvas.drawBitmap(curBitmap, -d, 0, null);
            canvas.drawLine(mWidth - d, 0, mWidth - d, mHeight, linePaint);
        }
    }
}
