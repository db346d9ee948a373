package com.lanmelia.autozhtoword.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet

import com.lanmelia.autozhtoword.R

class OutlinedTextView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null) : RoundTextView(context, attrs) {
    private var strokeColor = Color.BLACK
    private var strokeWidth = 4f

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.OutlinedTextView,
            0,
            0
        ).apply {
            try {
                strokeColor = getColor(
                    R.styleable.OutlinedTextView_strokeColor,
                    strokeColor
                )
                strokeWidth = getDimension(
                    R.styleable.OutlinedTextView_strokeWidth,
                    strokeWidth
                )
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                recycle()
            }
        }
    }

    /**
     * Text is drawn from a centered StaticLayout wrapped to the width inside the horizontal
     * padding, with two passes on the view's own paint.
     */
    override fun onDraw(canvas: Canvas) {
        // Get the text from TextView
        val text = this.text.toString()

        // Get the paint we are going to use to draw
        val paint = this.paint

        // Remember the current text color for 'filling'
        val textColor = this.currentTextColor

        // Get the width where the view can draw
        val availableWidth: Int = this.width - this.paddingLeft - this.paddingRight

        // Create a temp static text layout
        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, paint, availableWidth)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(0.0f, 1.0f)
            .build()

        // Draw the outline of the text
        paint.style = Paint.Style.STROKE
        // Stroke is drawn before fill, and a stroke straddles the glyph edge. The fill covers its
        // inner half, leaving an outline of about half strokeWidth outside each glyph.
        paint.strokeWidth = strokeWidth
        paint.color = strokeColor
        canvas.save()
        // The layout draws from its own origin, so the canvas is shifted by the padding.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        staticLayout.draw(canvas)
        canvas.restore()

        // Now draw the 'fill' text
        paint.style = Paint.Style.FILL
        // This paint is shared with the view, so the fill pass restores the real text color and
        // leaves the style at FILL.
        paint.color = textColor
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        staticLayout.draw(canvas)
        canvas.restore()
    }

    override fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        invalidate()
    }

    override fun setStrokeWidth(strokeWidth: Float) {
        this.strokeWidth = strokeWidth
        invalidate()
    }
}
