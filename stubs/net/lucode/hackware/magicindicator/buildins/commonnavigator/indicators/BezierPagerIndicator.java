// Stand-in for MagicIndicator's BezierPagerIndicator: two dots joined by a bezier bridge that stretches from tab to tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BezierPagerIndicator extends View implements IPagerIndicator {
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * The radii and vertical offset are fixed at construction in this stub, and the dots always
     * ease by the squared offset. The library lets callers set the radii, the offset and both
     * interpolators.
     */
    private final float mMaxRadius;
    private final float mMinRadius;
    private final float mYOffset;
    private float mLeftX;
    private float mLeftRadius;
    private float mRightX;
    private float mRightRadius;
    private int mSelected;
    private int mScrollState;

    public BezierPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mMaxRadius = 3.5f * density;
        mMinRadius = 2f * density;
        mYOffset = 1.5f * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositions.isEmpty()) {
            return;
        }
        float y = getHeight() - mYOffset - mMaxRadius;
        canvas.drawCircle(mLeftX, y, mLeftRadius, mPaint);
        canvas.drawCircle(mRightX, y, mRightRadius, mPaint);
        float midX = (mLeftX + mRightX) / 2;
        mPath.reset();
        mPath.moveTo(mRightX, y);
        mPath.lineTo(mRightX, y - mRightRadius);
        mPath.quadTo(midX, y, mLeftX, y - mLeftRadius);
        mPath.lineTo(mLeftX, y + mLeftRadius);
        mPath.quadTo(midX, y, mRightX, y + mRightRadius);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions.isEmpty() || position < 0) {
            return;
        }
        float current = mPositions.get(Math.min(position, mPositions.size() - 1)).horizontalCenter();
        float next = mPositions.get(Math.min(position + 1, mPositions.size() - 1)).horizontalCenter();
        if (!mColors.isEmpty()) {
            int from = mColors.get(position % mColors.size());
            int to = mColors.get((position + 1) % mColors.size());
            mPaint.setColor((Integer) new ArgbEvaluator().evaluate(positionOffset, from, to));
        }
        // The front dot runs ahead (decelerating), the back dot catches up (accelerating).
        float accelerate = positionOffset * positionOffset;
        float decelerate = 1f - (1f - positionOffset) * (1f - positionOffset);
        mLeftX = current + (next - current) * accelerate;
        mRightX = current + (next - current) * decelerate;
        mLeftRadius = mMaxRadius + (mMinRadius - mMaxRadius) * decelerate;
        mRightRadius = mMinRadius + (mMaxRadius - mMinRadius) * accelerate;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrolled(mSelected, 0f, 0);
        }
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositions = dataList;
        onPageScrolled(mSelected, 0f, 0);
    }
}
