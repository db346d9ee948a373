/*
 * Builds spannable text for a TextView. Each non-empty tag becomes a span drawn as a coloured
 * rounded block with white text at 80% size, followed by a plain space, and the content follows on
 * the same line. TagSpan reports a width based on the shrunk text plus padding and keeps the
 * line's own font metrics, so tags do not change the line height. When drawing, it centres both
 * the block and its text on the line's vertical centre.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * 文字前带标签（如“置顶”）的 TextView。标签画成圆角小块，与正文同一行。
 */
public class TagTextView extends AppCompatTextView {

    /**
     * Fill colour shared by every tag block.
     */
    private static final int TAG_BG_COLOR = Color.parseColor("#FE2C55");

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentAndTag(String content, List<String> tags) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null tag list, or null or empty entries, produce no blocks. A null content leaves only
        // the tags.
        if (tags != null) {
            float density = getResources().getDisplayMetrics().density;
            for (String tag : tags) {
                if (tag == null || tag.isEmpty()) {
                    continue;
                }
                int start = builder.length();
                builder.append(tag);
                // At density 2 the block gets a 6 px corner radius and 8 px padding on each side.
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge, such as the space
                // appended next, outside the block.
                builder.setSpan(new TagSpan(TAG_BG_COLOR, Color.WHITE, 3 * density, 4 * density), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
        }
        if (content != null) {
            builder.append(content);
        }
        setText(builder);
    }

    /**
     * The tag text at 80% size on a rounded block, centred on the line, with a small gap after.
     */
    private static class TagSpan extends ReplacementSpan {
        private final int bgColor;
        private final int textColor;
        private final float radius;
        private final float padding;

        TagSpan(int bgColor, int textColor, float radius, float padding) {
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.radius = radius;
            this.padding = padding;
        }

        private Paint tagPaint(Paint paint) {
            // Works on a copy, so shrinking the size and later changing colour and style never
            // touches the TextView's own paint.
            Paint tagPaint = new Paint(paint);
            tagPaint.setTextSize(paint.getTextSize() * 0.8f);
            return tagPaint;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint tagPaint = tagPaint(paint);
            if (fm != null) {
                // fm receives the full-size line metrics, not the tag's, so a line with a tag is
                // as tall as plain text.
                paint.getFontMetricsInt(fm);
            }
            // The width is the shrunk text plus padding on both sides. For example, 40 px of text
            // with 8 px padding reserves 56 px.
            return Math.round(tagPaint.measureText(text, start, end) + padding * 2);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Paint tagPaint = tagPaint(paint);
            float textWidth = tagPaint.measureText(text, start, end);
            Paint.FontMetrics lineMetrics = paint.getFontMetrics();
            Paint.FontMetrics tagMetrics = tagPaint.getFontMetrics();
            // ascent is negative, so this is the midpoint between ascent and descent. With y 100,
            // ascent -40 and descent 10, it is 85.
            float lineCenter = y + (lineMetrics.ascent + lineMetrics.descent) / 2f;
            // The block height is the tag text's height plus half the padding. With tag ascent
            // -32, descent 8 and padding 8, that is 44, spanning 63 to 107 around 85.
            float tagHeight = tagMetrics.descent - tagMetrics.ascent + padding / 2f;
            RectF rect = new RectF(x, lineCenter - tagHeight / 2f, x + textWidth + padding * 2, lineCenter + tagHeight / 2f);
            tagPaint.setColor(bgColor);
            tagPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radius, radius, tagPaint);
            tagPaint.setColor(textColor);
            // The baseline is placed so that the tag text's own midpoint meets lineCenter: 85 -
            // (-32 + 8) / 2 = 97.
            float baseline = lineCenter - (tagMetrics.ascent + tagMetrics.descent) / 2f;
            canvas.drawText(text, start, end, x + padding, baseline, tagPaint);
        }
    }
}
