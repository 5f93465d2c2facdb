/*
 * Draws a flat divider under each list item except the last. getItemOffsets reserves mHeight
 * pixels below an item, and onDraw paints a rectangle of the same height into that gap across the
 * list's padded width. Both ask isLast, so the reserved space and the painted strip always match.
 */
package com.pelralix.invoicehash.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider for a vertical list: a line of the given colour and height under every item but the last.
 */
public class BaseDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mHeight;

    private BaseDecoration(int color, int height) {
        // A negative height is clamped to 0, which switches the divider off: no gap is reserved
        // and onDraw returns at once.
        mHeight = Math.max(0, height);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public static BaseDecoration create(int color, int height) {
        return new BaseDecoration(color, height);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mHeight == 0) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the bottom margin and follows translationY, so it moves with
            // an animating item; e.g. bottom 200, margin 8, translation 2.4 gives top 210.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, is treated as not last
        // and keeps its gap.
        return position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
    }
}
