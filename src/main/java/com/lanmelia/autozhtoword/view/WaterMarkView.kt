/*
 * Tiles the text, each copy on its own filled rectangle, over a rotated square bitmap and draws
 * that bitmap onto the given canvas. Each draw call recomputes sizes from the current bounds, font
 * size and paint. It then builds a fresh bitmap whose side is the bounds' diagonal, rotates that
 * bitmap's canvas by the angle and fills it row by row. The setters only store a value and call
 * invalidateSelf, so a change shows on the next draw. Any exception inside draw is swallowed, so a
 * failure draws nothing.
 */
package com.lanmelia.autozhtoword.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.lanmelia.autozhtoword.MyApplication
import com.lanmelia.autozhtoword.R
import com.lanmelia.autozhtoword.util.DeviceUtil

import kotlin.math.sqrt

class WaterMarkView (private val context: Context, private var text: String, private var angle: Int, private var fontSize: Int) :
    Drawable() {
    // 水印内容画笔
    private var mPaint: Paint = Paint()
    /**
     * These sizes, the bitmap and its canvas are overwritten on every draw and carry nothing
     * between calls.
     */
    private var bitmapW = 0f
    private var bitmapH = 0f
    private var textW = 0f
    private var textH = 0f
    private var watermarkW = 0
    private var watermarkH = 0
    private var bitmapWaterMark: Bitmap? = null
    private var markWaterCanvas: Canvas? = null
    /**
     * Horizontal gap added to each tile's width, the counterpart of columnSpaceSize.
     */
    private var crossSpaceSize = 0
    /**
     * 水印间距大小
     */
    private var columnSpaceSize = 0
    /**
     * 水印在文本中的偏移量
     */
    private var positionSize = 0
    /**
     * 水印背景颜色
     */
    private var textBgColor = 0
    init {
        textBgColor = ContextCompat.getColor(MyApplication.myApplication,R.color.transparent)
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        mPaint.setColor(Color.parseColor("#AB78B1"))
    }

    override fun draw(canvas: Canvas) {
        try {
            if (bounds.isEmpty) {
                return
            }
            val screenWidth = bounds.width()
            val screenHeight = bounds.height()
            if (screenWidth <= 0 || screenHeight <= 0) {
                return
            }
            // Font size is kept in sp and converted on each draw, so a font-size change takes
            // effect next time; for example 14 sp at scale 3 gives 42 px.
            mPaint.textSize = sp2px(context, fontSize.toFloat()).toFloat() //设置画笔画大小
            val clearPaint = Paint()
            // With empty text the rectangles use color 0, which is fully transparent, so nothing
            // visible is tiled.
            if (TextUtils.isEmpty(text)) {
                clearPaint.setColor(0)
            } else {
                clearPaint.setColor(textBgColor)
            }
            clearPaint.setStyle(Paint.Style.FILL)
            val fontMetrics = mPaint.getFontMetrics()
            textW = mPaint.measureText(text) //字的宽度
            textH = fontMetrics.descent - fontMetrics.ascent// 字的高度
            val paddingTextX = 10f // 文字边距
            val paddingTextY = 5f
            val rectWidth = textW + paddingTextX * 2
            val rectHeight = textH + paddingTextY * 2
            // Baseline offset inside a tile: the padding above the glyph box minus the negative
            // ascent. For example, ascent -30 and descent 8 give textH 38 and rectHeight 48, so
            // the baseline sits 5 + 30 = 35 px below the rectangle's top.
            val centerRectY = (rectHeight - textH) / 2 - fontMetrics.ascent

            //获取背景的宽和高
            bitmapW = screenWidth.toFloat()
            bitmapH = screenHeight.toFloat()
            // 背景画布的对角线
            val sqrt = sqrt(
                bitmapW * bitmapW + bitmapH * bitmapH
            ).toInt()
            //最后希望水印布满全屏且倾斜和未倾斜角之间的圈圈都能添加水印
            //如果水印背景的布局一样倾斜参数为ROTATION则水印会从水印背景的左上角开自向水印背景的右下角倾斜布局。
            //所以将水印背景布局设置为正对角线距离,保证倾斜的空间都能占满
            //则如下手动设置水背景的宽高
            watermarkW = sqrt
            // A square with the diagonal as its side keeps the grid covering the area after
            // rotation; for 1080 x 1920 bounds the side is 2202.
            watermarkH = sqrt
            if (watermarkW <= 0 || watermarkH <= 0) {
                return
            }
            // 创建画布
            try {
                // A new bitmap is allocated on every draw; running out of memory just skips this
                // frame.
                bitmapWaterMark =
                    Bitmap.createBitmap(watermarkW, watermarkH, Bitmap.Config.ARGB_8888)
                if (bitmapWaterMark == null) {
                    return
                }
                markWaterCanvas = Canvas(bitmapWaterMark!!)
            } catch (e: OutOfMemoryError) {
                return
            }

            //画布偏移
            //Math.sqrt(2) / 2的由来，其实就是取了原图的(0,0)->(0,width)的线段的中点位置。然后通过中点做旋转偏移
            markWaterCanvas!!.translate(
                -(sqrt((watermarkH * 2).toFloat() * watermarkH) / 2 - watermarkH / 2) * (sqrt(2f) / 2),
                -(sqrt((watermarkH * 2).toFloat() * watermarkH) / 2 - watermarkH / 2) * (sqrt(2f) / 2))
            //水印背景布局画布旋转
            markWaterCanvas!!.rotate(
                angle.toFloat(), (watermarkW / 2).toFloat(),
                (watermarkW / 2).toFloat()
            )
            // Tile pitch: rectangle size plus the configured gaps; a non-positive pitch would make
            // the counts below meaningless, so drawing stops.
            val theWidth = rectWidth + crossSpaceSize
            val theHeight = rectHeight + columnSpaceSize
            if (theWidth <= 0 || theHeight <= 0) {
                return
            }
            // Both loops are inclusive and add 2 extra, overshooting the edge; for example a 2202
            // side and a pitch of 120 gives endX 20, so 21 columns.
            val endX = (watermarkW / theWidth).toInt() + 2
            val endY = (watermarkH / theHeight).toInt() + 2
            var rect_left = 0f
            var text_left = 0f
            var rect_top = 0f
            var text_top = 0f
            var rect_direction: Int //矩形偏移方向标识
            //绘制水印矩形背景
            var x = 0
            while (x <= endX) {
                // The counter restarts for each x, so even y rows (count odd) get the positionSize
                // shift and odd y rows do not, giving a staggered pattern.
                var column = 0 // 列计数
                var y = 0
                while (y <= endY) {
                    column++
                    rect_direction = column % 2

                    //设置矩形文本水印偏移的位置
                    rect_left = (x * theWidth
                            + if (rect_direction == 0) 0 else positionSize).toFloat()
                    rect_top = (y * theHeight).toFloat()
                    //绘画矩形
                    markWaterCanvas!!.drawRect(
                        rect_left, rect_top, rect_left + rectWidth, rect_top
                                + rectHeight, clearPaint
                    )
                    //设置矩形文字左边距，上边距
                    text_left = rect_left + paddingTextX
                    text_top = rect_top + centerRectY
                    //绘画矩形中的文字
                    if (!TextUtils.isEmpty(text)) {
                        markWaterCanvas!!.drawText(text, text_left, text_top, mPaint)
                    }
                    y++
                }
                x++
            }
            // Drawn at the canvas origin rather than at bounds.left/top, and the alpha of the text
            // paint also applies to the bitmap.
            if (bitmapWaterMark != null && !bitmapWaterMark!!.isRecycled) {
                canvas.drawBitmap(bitmapWaterMark!!, 0f, 0f, mPaint)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Alpha and color filter requests are ignored; transparency comes only from the chosen colors.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    /**
     * 设置水印内容颜色
     * @param color
     */
    fun setWaterTextColor(color: Int) {
        try {
            mPaint.color = color
            invalidateSelf()
        } catch (ignored: Exception) {
        }
    }

    /**
     * 水印线背景颜色
     * @param color
     */
    fun setWaterTextBgColor(color: Int) {
        try {
            this.textBgColor = color
            invalidateSelf()
        } catch (ignored: Exception) {
        }
    }

    /**
     * 水印在文本中的偏移量
     */
    fun setWaterTextPositionSize(positionSize: Int) {
        // Horizontal shift applied to every other row of tiles.
        this.positionSize = positionSize
        invalidateSelf()
    }

    /**
     * 设置水印内容字的大小（单位：sp）
     *
     * @param fontSize
     */
    fun setWaterTextSize(fontSize: Int) {
        this.fontSize = fontSize
        invalidateSelf()
    }

    /**
     * 设置水印内容
     * @param text
     */
    fun setWaterText(text: String) {
        this.text = text
        invalidateSelf()
    }

    /**
     * 旋转角度，比如-30就是逆时针旋转30度
     * @param angle
     */
    fun setWaterAngle(angle: Int) {
        // Degrees passed to Canvas.rotate about the bitmap's center.
        this.angle = angle
        invalidateSelf()
    }

    /**
     * 横向区域空间大小
     *
     * @param crossSpaceSize
     */
    fun setWaterTextCrossSpaceSize(crossSpaceSize: Int) {
        this.crossSpaceSize = crossSpaceSize
        invalidateSelf()
    }

    /**
     * 纵向区域空间大小
     *
     * @param columnSpaceSize
     */
    fun setWaterTextColumSpaceSize(columnSpaceSize: Int) {
        this.columnSpaceSize = columnSpaceSize
        invalidateSelf()
    }

    /**
     * 字体
     *
     * @param font
     */
    fun setWaterTextFont(font: Int) {
        // The font is applied to the text paint through DeviceUtil; it takes effect on the next
        // draw.
        DeviceUtil.setTextFont(context, mPaint, font)
        invalidateSelf()
    }

    companion object {
        /**
         * 根据手机的分辨率从 sp(缩放无关像素) 的单位 转成为 px
         */
        fun sp2px(context: Context, spValue: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel, so 14 sp at scale 2.75
            // gives 38.5 + 0.5, which becomes 39.
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (spValue * fontScale + 0.5f).toInt()
        }
    }
}
