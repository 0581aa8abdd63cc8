/*
 * Custom View that draws one string centred inside its padded area and, when one is set, a
 * drawable stretched over that same area. Text, colour, size and drawable come from the Pinpads
 * styleable attributes at construction and can be changed later through setters. init and the
 * string, colour and size setters refresh the paint and the cached text measurements, which onDraw
 * then reads.
 */
package com.dorvarex.android.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class Pinpads extends View {
    private String mExampleString;
    private int mExampleColor = Color.RED;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;

    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;

    public Pinpads(Context context) {
        super(context);
        init(null, 0);
    }

    public Pinpads(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public Pinpads(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor calls this. The TypedArray is recycled once it has been read, and a
     * missing string attribute becomes "" so that measuring and drawing never receive null from
     * here.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.Pinpads, defStyle, 0);

        mExampleString = a.getString(
                R.styleable.Pinpads_exampleString);
        if (mExampleString == null) {
            mExampleString = "";
        }
        mExampleColor = a.getColor(
                R.styleable.Pinpads_exampleColor,
                mExampleColor);
        mExampleDimension = a.getDimension(
                R.styleable.Pinpads_exampleDimension,
                mExampleDimension);

        if (a.hasValue(R.styleable.Pinpads_exampleDrawable)) {
            mExampleDrawable = a.getDrawable(
                    R.styleable.Pinpads_exampleDrawable);
            // Registering the view as the drawable's callback lets the drawable ask this view to
            // redraw when its state changes.
            mExampleDrawable.setCallback(this);
        }

        a.recycle();

        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        invalidateTextPaintAndMeasurements();
    }

    /**
     * Must run after any change to text, colour or size, because onDraw uses the cached width and
     * height instead of measuring again.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Only the font's bottom metric is kept as the text height, and onDraw uses it to shift
        // the baseline down.
        mTextHeight = fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // For example, a width of 200 with left and right padding of 10 and a text width of 80
        // gives contentWidth 180 and x = 10 + (180 - 80) / 2 = 60. The y value is the text
        // baseline, placed half of contentHeight plus mTextHeight below paddingTop.
        canvas.drawText(mExampleString,
                paddingLeft + (contentWidth - mTextWidth) / 2,
                paddingTop + (contentHeight + mTextHeight) / 2,
                mTextPaint);

        // The drawable is drawn after the text, so an opaque drawable covers it.
        if (mExampleDrawable != null) {
            mExampleDrawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + contentWidth, paddingTop + contentHeight);
            mExampleDrawable.draw(canvas);
        }
    }

    public String getExampleString() {
        return mExampleString;
    }

    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();
    }

    public int getExampleColor() {
        return mExampleColor;
    }

    public void setExampleColor(int exampleColor) {
        mExampleColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    public float getExampleDimension() {
        return mExampleDimension;
    }

    public void setExampleDimension(float exampleDimension) {
        mExampleDimension = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Unlike init, this does not register the view as the drawable's callback.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        mExampleDrawable = exampleDrawable;
    }
}
