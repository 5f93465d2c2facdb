/*
 * Draws a circular progress ring: a light grey full-circle track plus a round-capped arc that
 * sweeps progress/100 of 360 degrees, both 4dp thick. setColorSchemeResources turns its colours
 * into either a flat paint colour or a SweepGradient around the centre. mShaderDirty lets onDraw
 * rebuild that paint only after the colours or the view size change, since the gradient is tied to
 * the centre. Without a size imposed by its parent, the view measures 48dp square.
 */
package com.pelralix.invoicehash.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a grey track with an arc for progress (0..100) starting at twelve
 * o'clock, painted in the colours of setColorSchemeResources.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Used until setColorSchemeResources is called.
     */
    private int[] mColors = new int[]{Color.BLUE};
    private int mProgress;
    /**
     * Starts true so the first onDraw builds the arc paint.
     */
    private boolean mShaderDirty = true;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp in pixels; e.g. at density 2.0 the stroke is 8px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0xFFE0E0E0);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 进度圆弧的颜色（颜色资源 id），多个颜色时沿圆弧渐变
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Resource ids are resolved to colour values here against the view's context, so onDraw
        // only deals with ready colours.
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        mColors = colors;
        mShaderDirty = true;
        invalidate();
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        // e.g. 150 becomes 100 and -5 becomes 0, so the sweep never exceeds one full turn.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 48dp size unless the parent's spec limits it; e.g. AT_MOST 30px
        // gives 30, EXACTLY 120px gives 120.
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is anchored at the centre, which moves when the size changes.
        mShaderDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is inset on each side so the stroke stays inside the view; e.g. 100px
        // square, 8px stroke gives a 92px circle.
        float half = mArcPaint.getStrokeWidth() / 2;
        float diameter = Math.min(w, h) - 2 * half;
        // When padding and stroke leave no room, nothing is drawn, not even the track.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mOval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        if (mShaderDirty) {
            updateShader(cx, cy);
        }
        canvas.drawOval(mOval, mTrackPaint);
        // At 0 only the grey track is drawn.
        if (mProgress > 0) {
            // 从12点钟方向顺时针画
            canvas.save();
            canvas.rotate(-90, cx, cy);
            // e.g. progress 25 sweeps 90 degrees; with the canvas turned by -90 that runs from
            // twelve to three o'clock.
            canvas.drawArc(mOval, 0, 360f * mProgress / MAX, false, mArcPaint);
            canvas.restore();
        }
    }

    private void updateShader(float cx, float cy) {
        // A single colour is painted flat, and any gradient left from an earlier scheme is
        // cleared.
        if (mColors.length == 1) {
            mArcPaint.setShader(null);
            mArcPaint.setColor(mColors[0]);
        } else {
            // The canvas is rotated so the gradient's start (three o'clock) lines up with twelve.
            mArcPaint.setColor(Color.BLACK);
            // A shader replaces the paint colour's hue, so the black set above only provides full
            // alpha; null positions spread the colours evenly around the circle.
            mArcPaint.setShader(new SweepGradient(cx, cy, mColors, null));
        }
        mShaderDirty = false;
    }
}
