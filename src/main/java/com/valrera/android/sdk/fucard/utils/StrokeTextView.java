/*
 * Draws outlined text by keeping a second, undisplayed TextView that renders the same text with a
 * stroke paint, and drawing it beneath this view's normal fill. Text, selection, layout params,
 * measure specs and bounds are copied onto that view so the two glyph runs line up. The stroke
 * colour is read from a colour state list if one is given, otherwise from a single colour with a
 * fallback; the width defaults to 10 px.
 */
package com.valrera.android.sdk.fucard.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.R;

public class StrokeTextView extends AppCompatTextView {

    private float strokeWidth;
    private int strokeColor;
    private ColorStateList strokeColorState;

    /**
     * Null until a constructor assigns it; the superclass constructor calls setText before then,
     * which is why setText checks for null.
     */
    private TextView outlineTextView = null;

    public StrokeTextView(Context context) {
        super(context);

        // This constructor reads no attributes, so the stroke width and colour stay 0.
        outlineTextView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        strokeColorState = array.getColorStateList(R.styleable.StrokeTextView_strokeColor);
        // A colour state list takes precedence; strokeColor is read only when none is given.
        if (strokeColorState == null) {
            strokeColor = array.getColor(R.styleable.StrokeTextView_strokeColor, Color.parseColor("#A40A23"));
        }
        // Read as a pixel size, so the fallback of 10 is 10 px at any density.
        strokeWidth = array.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 10);
        array.recycle();
        // Built from the same attrs and style, so the outline gets the same text size, typeface
        // and padding as the fill.
        outlineTextView = new TextView(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        TextPaint outlinePaint = outlineTextView.getPaint();
        // The stroke paint outlines each glyph with a line strokeWidth pixels wide instead of
        // filling it.
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        if (strokeColorState != null) {
            outlineTextView.setTextColor(strokeColorState);
        } else {
            outlineTextView.setTextColor(strokeColor);
        }
        // Gravity is copied from this view once, here.
        outlineTextView.setGravity(getGravity());
        outlineTextView.setBackground(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (outlineTextView != null) {
            outlineTextView.setText(text, type);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        outlineTextView.setSelected(selected);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
        outlineTextView.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence text = outlineTextView.getText();
        // Catches text that changed without passing through setText, and requests a redraw so the
        // outline shows it.
        if (text == null || !text.equals(getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        // Measuring with the same specs gives the outline the same size as this view, so the
        // glyphs line up.
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the fill drawn on top covers the inner half of the
        // stroke.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
