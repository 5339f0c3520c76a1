/*
 * Draws a ring progress indicator configured from XML attributes. The constructor reads every
 * style value once. setProgress clamps and stores the value and asks for a redraw. onDraw rebuilds
 * the geometry from the current size on each pass, and derives the arc angle, the centre text, the
 * caption and the image there, so any change to a drawn value needs invalidate to show up.
 */
package cn.net.zalvotia.CircleProgress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：未完成的环、按 progress/max 画出的完成弧，中间是前缀 + 进度 + 后缀的文字，
 * 下方可有一行说明文字，也可以放一张图片
 */
public class DonutProgress extends View {
    /**
     * Paints are created once and reconfigured in onDraw, so no Paint is allocated per frame; the
     * two arc paints get STROKE style in the constructor, the inner circle keeps the default fill.
     */
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF finishedOuterRect = new RectF();
    private final RectF unfinishedOuterRect = new RectF();

    /**
     * Kept within 0..max by setProgress; the value read from XML is stored without clamping.
     */
    private float progress;
    private int max;
    /**
     * Angle in degrees where the finished arc begins; Canvas measures clockwise from three
     * o'clock, so the default 270 starts at twelve o'clock.
     */
    private int startingDegree;
    private int finishedColor, unfinishedColor, innerBackgroundColor, textColor, innerBottomTextColor;
    private float finishedStrokeWidth, unfinishedStrokeWidth, textSize, suffixTextSize, suffixTextPadding,
            innerBottomTextSize;
    /**
     * When text is null the centre shows prefix + rounded progress + suffix; prefixText and
     * suffixText are never null because orEmpty replaces a missing attribute.
     */
    private String prefixText, suffixText, text, innerBottomText;
    private boolean showText;
    /**
     * Drawable resource id; 0 when the attribute is absent, which onDraw takes as no image.
     */
    private int innerDrawable;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float defaultStroke = Utils.dp2px(getResources(), 10);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutProgress, 0, 0);
        finishedColor = a.getColor(R.styleable.DonutProgress_donut_finished_color, Color.rgb(66, 145, 241));
        unfinishedColor = a.getColor(R.styleable.DonutProgress_donut_unfinished_color, Color.rgb(204, 204, 204));
        innerBackgroundColor = a.getColor(R.styleable.DonutProgress_donut_background_color, Color.TRANSPARENT);
        textColor = a.getColor(R.styleable.DonutProgress_donut_text_color, Color.rgb(66, 145, 241));
        innerBottomTextColor = a.getColor(R.styleable.DonutProgress_donut_inner_bottom_text_color, textColor);
        finishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width, defaultStroke);
        unfinishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width, defaultStroke);
        textSize = a.getDimension(R.styleable.DonutProgress_donut_text_size, Utils.sp2px(getResources(), 18));
        suffixTextSize = a.getDimension(R.styleable.DonutProgress_donut_suffix_text_size, textSize);
        suffixTextPadding = a.getDimension(R.styleable.DonutProgress_donut_suffix_text_padding, 0);
        innerBottomTextSize = a.getDimension(R.styleable.DonutProgress_donut_inner_bottom_text_size,
                Utils.sp2px(getResources(), 12));
        max = a.getInt(R.styleable.DonutProgress_donut_max, 100);
        progress = a.getFloat(R.styleable.DonutProgress_donut_progress, 0);
        startingDegree = a.getInt(R.styleable.DonutProgress_donut_circle_starting_degree, 270);
        showText = a.getBoolean(R.styleable.DonutProgress_donut_show_text, true);
        innerDrawable = a.getResourceId(R.styleable.DonutProgress_donut_inner_drawable, 0);
        prefixText = orEmpty(a.getString(R.styleable.DonutProgress_donut_prefix_text));
        suffixText = orEmpty(a.getString(R.styleable.DonutProgress_donut_suffix_text));
        text = a.getString(R.styleable.DonutProgress_donut_text);
        innerBottomText = a.getString(R.styleable.DonutProgress_donut_inner_bottom_text);
        // Recycling hands the TypedArray back, so every attribute must be read before this line.
        a.recycle();
        finishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public float getProgress() {
        return progress;
    }

    /** 由属性动画调用 */
    public void setProgress(float progress) {
        // Clamps into 0..max: with max 100, 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    /** 中间显示的文字 */
    public String getText() {
        // Rounds the progress, so with suffix "%" a progress of 42.6 shows "43%"; an explicit text
        // attribute replaces this whole string.
        return text != null ? text : prefixText + Math.round(progress) + suffixText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the wider stroke keeps both arcs, which are centred on the rectangle edge,
        // inside the view.
        float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        finishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
        unfinishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
        float innerRadius = (getWidth() - Math.min(finishedStrokeWidth, unfinishedStrokeWidth) * 2) / 2f;
        innerCirclePaint.setColor(innerBackgroundColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius, innerCirclePaint);

        // Fraction of a full turn: progress 25 of max 100 gives 90 degrees.
        float sweep = progress / max * 360f;
        finishedPaint.setColor(finishedColor);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        unfinishedPaint.setColor(unfinishedColor);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
        canvas.drawArc(finishedOuterRect, startingDegree, sweep, false, finishedPaint);
        // The unfinished arc starts where the finished one ends and covers the rest, so after a
        // 90-degree sweep from 270 it runs from 360 for 270 degrees.
        canvas.drawArc(unfinishedOuterRect, startingDegree + sweep, 360 - sweep, false, unfinishedPaint);

        if (showText) {
            String value = getText();
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            float width = textPaint.measureText(value);
            // ascent is negative, so subtracting descent + ascent centres the glyph box vertically
            // on the view.
            float baseline = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2f;
            // Besides centring on the measured width, the text is shifted left by half of
            // suffixTextPadding.
            canvas.drawText(value, (getWidth() - width - suffixTextPadding) / 2f, baseline, textPaint);
            if (!TextUtils.isEmpty(innerBottomText)) {
                innerBottomTextPaint.setColor(innerBottomTextColor);
                innerBottomTextPaint.setTextSize(innerBottomTextSize);
                // The caption is centred on its own measured width and placed one main text size
                // below the centre text's baseline.
                canvas.drawText(innerBottomText, (getWidth() - innerBottomTextPaint.measureText(innerBottomText)) / 2f,
                        baseline + textSize, innerBottomTextPaint);
            }
        }
        // The image is decoded from resources on each draw and centred at its natural pixel size,
        // on top of any text.
        if (innerDrawable != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), innerDrawable);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
            }
        }
    }
}
