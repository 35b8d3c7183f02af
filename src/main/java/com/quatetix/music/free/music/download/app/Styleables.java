/*
 * Gathers the ViewPagerIndicator styleable array and its attribute indices. The indices are
 * positions within viewPagerIndicator, used to read a TypedArray obtained with that array.
 */
package com.quatetix.music.free.music.download.app;

import com.quatetix.music.free.music.download.R;

/** Attributes of ViewPagerIndicator (R.styleable). */
public final class Styleables {
    public static final int[] viewPagerIndicator = R.styleable.ViewPagerIndicator;
    public static final int viewPagerIndicatorRadius = R.styleable.ViewPagerIndicator_indicatorRadius;
    public static final int viewPagerIndicatorSpacing = R.styleable.ViewPagerIndicator_indicatorSpacing;
    public static final int viewPagerIndicatorSelectedColor = R.styleable.ViewPagerIndicator_indicatorSelectedColor;
    public static final int viewPagerIndicatorUnselectedColor = R.styleable.ViewPagerIndicator_indicatorUnselectedColor;
}
