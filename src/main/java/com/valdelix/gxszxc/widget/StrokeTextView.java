package com.valdelix.gxszxc.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text is drawn with a dark outline, so it stays readable over pictures and video.
 */
public class StrokeTextView extends AppCompatTextView {

    private static final int STROKE_COLOR = Color.parseColor("#99000000");

    private final float strokeWidth;
    // true while onDraw swaps the text colour, so the swap does not schedule another draw
    private boolean drawingStroke = false;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp in pixels, fixed when the view is built.
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved before the stroke pass, because setTextColor below replaces it.
        ColorStateList textColors = getTextColors();
        TextPaint paint = getPaint();
        drawingStroke = true;
        // outline first, then the text itself on top of it
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // Restores the whole colour list, so state colours such as pressed or disabled still apply
        // to the fill.
        setTextColor(textColors);
        drawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
