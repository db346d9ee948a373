/*
 * Draws a solid rectangle behind each laid-out line of text, then lets the normal text drawing
 * paint over it. The fill color starts as the black color resource and can be changed through the
 * setter.
 */
package com.lanmelia.autozhtoword.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.lanmelia.autozhtoword.R

class BgColorTextView @JvmOverloads constructor(context: Context,
                      attrs: AttributeSet? = null,
                      defStyleAttr :Int = 0
) : AppCompatTextView(context,attrs,defStyleAttr) {
    private var backgroundTextColor : Int = ContextCompat.getColor(context, R.color.black)

    /**
     * Calls invalidate so the next onDraw paints the rectangles in the new color.
     */
    fun setBackgroundTextColor(value: Int) {
        backgroundTextColor = value
        invalidate()
    }

    fun getBackgroundTextColor(): Int {
        return backgroundTextColor
    }

    override fun onDraw(canvas: Canvas) {
        // Before layout exists there are no line bounds, so only the plain text is drawn.
        val layout = layout ?: run {
            super.onDraw(canvas)
            return
        }
        val lineCount = layout.lineCount
        val rect = Rect()
        val paint = Paint()
        paint.color = backgroundTextColor
        for (i in 0 until lineCount) {
            val isLastLine = i == lineCount - 1
            rect.top = totalPaddingTop + layout.getLineTop(i)
            rect.left = totalPaddingLeft + layout.getLineLeft(i).toInt()
            rect.right = totalPaddingLeft + layout.getLineRight(i).toInt()
            // For every line but the last, the extra spacing is taken off the bottom, so gaps stay
            // uncovered between the line backgrounds; the last line keeps its full bottom.
            rect.bottom = totalPaddingTop + layout.getLineBottom(i) - if (isLastLine) 0 else layout.spacingAdd.toInt()
            canvas.drawRect(rect, paint)
        }
        super.onDraw(canvas)
    }
}
