/*
 * A row of dots that marks the selected page of a ViewPager. Dot size, spacing and the two colours
 * come from layout attributes. setViewPager then sets the page count and starting page, and hooks
 * a listener that moves the highlight and passes the new position to the optional callback. The
 * dots are laid out from the size recorded in onMeasure.
 */
package com.quatetix.music.free.music.download.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.util2.ColorIds;
import com.quatetix.music.free.music.download.app.Styleables;

public class ViewPagerIndicator extends View {

    public Paint paint = null;
    public int pageCount = 0;
    public int currentPage = 0;
    public float radius = 10.0f;
    public float spacing = 20.0f;
    public int viewWidth, viewHeight;
    public float startX = 0.0f;

    public int selectedColor;

    public int unselectedColor;

    public PageSelectedCallback callback = null;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors end here, so attribute values always replace the field defaults. When an
     * attribute is missing, radius falls back to 3 and spacing to 6 pixels.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.viewPagerIndicator, defStyleAttr, 0);
        radius = array.getDimension(Styleables.viewPagerIndicatorRadius, 3.0f);
        spacing = array.getDimension(Styleables.viewPagerIndicatorSpacing, 6.0f);
        selectedColor = array.getColor(Styleables.viewPagerIndicatorSelectedColor, getResources().getColor(ColorIds.accent));
        unselectedColor = array.getColor(Styleables.viewPagerIndicatorUnselectedColor, getResources().getColor(ColorIds.primary));
        array.recycle();

        initPaint();
    }

    public final void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager, int totalPageCount, int currentPage) {
        // A null pager is ignored, and the count and current page stay as they were.
        if(pager == null){
            return;
        }
        pageCount = totalPageCount;
        this.currentPage = currentPage;

        // Each call adds another listener to the pager; none is ever removed.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ViewPagerIndicator.this.currentPage = position;
                postInvalidate();
                if (callback != null) {
                    callback.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both halves use integer division. With width 100, 3 pages, radius 3 and spacing 6, this
        // gives 50 - 1 * 12 = 38, so the dot centres fall at 41, 53 and 65.
        startX = viewWidth / 2 - pageCount / 2 * (radius * 2.0f + spacing);
        // When the row is wider than the view, it starts at the left edge instead of at a negative
        // x.
        if(startX < 0) startX = 0.0f;
        for(int i = 0; i < pageCount; i++){
            if(currentPage == i){
                paint.setColor(selectedColor);
                // Each centre sits one radius below the top, so the view needs a height of at
                // least two radii to show whole dots.
                canvas.drawCircle(startX + i * spacing + (2 * i + 1) * radius,  radius, radius, paint);
            } else {
                paint.setColor(unselectedColor);
                canvas.drawCircle(startX + i * spacing + (2 * i + 1) * radius, radius, radius, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken whatever the spec mode is, so wrap_content gets all the space the
        // parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setCallback(PageSelectedCallback callback) {
        this.callback = callback;
    }

    public interface PageSelectedCallback{

        void onPageSelected(int position);

    }

}
