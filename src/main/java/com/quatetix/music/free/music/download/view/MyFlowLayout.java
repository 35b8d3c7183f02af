/*
 * A TagFlowLayout subclass. The two-argument constructor passes 0 as the default style, and
 * setAdapter only forwards to the parent class.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class MyFlowLayout extends TagFlowLayout {

    public MyFlowLayout(Context context,AttributeSet attrs) {
        super(context,attrs,0);
    }

    public MyFlowLayout(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void setAdapter(TagAdapter adapter) throws NullPointerException {
        super.setAdapter(adapter);
    }
}
