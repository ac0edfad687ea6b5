/*
 * Draws a horizontal tab strip for a ViewPager. It holds one equal-width TextView per title and
 * draws a nine-patch indicator bar along the bottom edge. setTitles stores the titles, computes
 * the tab width and rebuilds the tab views, and onSizeChanged recomputes the width once the real
 * size is known. scroll updates the bar's horizontal offset, and dispatchDraw paints the bar at
 * that offset, one tab wide. Tapping a tab moves the attached ViewPager to that page, and
 * setPresseTextColor recolors the tabs to mark the selected one.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SimpleViewPagerIndicator extends LinearLayout {
    /**
     * Pixel width of one tab, the view width divided by the tab count; it sets how wide the
     * indicator bar is drawn.
     */
    private int mTabWidth;
    /**
     * Left offset in pixels at which dispatchDraw draws the bar.
     */
    private float mTranslationX;
    private String[] mTitles;
    private int mTabCount;
    private ViewPager viewPager;
    /**
     * Opaque ARGB colors for unselected tabs and for the selected one.
     */
    private int normalTextColor = 0xFF000000;
    private int presseTextColor = 0xFFE7370C;
    /**
     * Read by generateTitleView to choose which new tab starts highlighted; scroll updates it,
     * setPresseTextColor does not.
     */
    private int position = 0;//当前页面位置
    private List<TextView> textList=new ArrayList<>();
    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the division while no titles are set, which would otherwise divide by zero.
        if (mTabCount == 0)
            return;
        // For example, w = 720 with 3 tabs gives 240 pixels per tab.
        mTabWidth = w / mTabCount;
    }

    public void setTitles(String[] titles) {
        mTitles = titles;
        mTabCount = titles.length;
        // Before the first layout getWidth() is 0, so the width stays 0 until onSizeChanged
        // supplies the real size.
        if (mTabCount > 0)
            mTabWidth = getWidth() / mTabCount;
        generateTitleView();
    }

    public void setViewPager(ViewPager viewPage) {
        this.viewPager = viewPage;
    }

    /**
     * The parameter shadows the position field; only the tab at that index gets the selected
     * color, and the field itself is not changed.
     */
    public void setPresseTextColor( int position){
        if (textList!=null){
            for (int i=0;i<textList.size();i++){
                TextView textView=textList.get(i);
                if (position==i){
                    LogUtils.log("tabdebug", "position=======红色============" + i);
                    textView.setTextColor(presseTextColor);
                }else{
                    LogUtils.log("tabdebug", "position=======黑色============" + i);
                    textView.setTextColor(normalTextColor);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // Decodes the tab_indicator resource on each draw; its nine-patch chunk is what lets the
        // bar stretch to any tab width.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.tab_indicator);
        int inimap_height = bitmap.getHeight();

        // Moves the origin to the bar's top-left corner, mTranslationX from the left and one
        // bitmap height above the bottom edge.
        canvas.translate(mTranslationX, getHeight() - inimap_height);
        NinePatch indicator = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        // Stretches the nine-patch to one tab width and the bitmap's own height.
        indicator.draw(canvas, new Rect(0, 0, mTabWidth, inimap_height));
        canvas.restore();
    }

    /**
     * 滚动显示
     */
    public void scroll(int position, float offset) {
        this.position=position;
        // getWidth() / mTabCount is integer division, done before the float multiply; width 1000
        // with 3 tabs, position 1 and offset 0.5 gives 333 × 1.5 = 499.5. setTitles must already
        // have set a non-zero count, or the division throws.
        mTranslationX = getWidth() / mTabCount * (position + offset);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void generateTitleView() {
        // Drops old tabs and their list entries so that list indices keep matching title indices
        // after a rebuild.
        if (getChildCount() > 0) {
            this.removeAllViews();
            textList.clear();
        }
        int count = mTitles.length;
        // With a weight sum equal to the count and a weight of 1 on each tab, every tab gets an
        // equal share of the width.
        setWeightSum(count);

        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(getContext());

            // A zero width lets the weight alone decide each tab's size.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setGravity(Gravity.CENTER);
            if (i==position){
                tv.setTextColor(presseTextColor);
            }else{
                tv.setTextColor(normalTextColor);
            }
            LogUtils.log("tabdebug", "pager===================" + i);
            tv.setText(mTitles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setLayoutParams(lp);
            // The final copy fixes each listener to its own tab index, so tab i always opens page
            // i.
            final int pager = i;
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(pager);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            this.addView(tv);
            // The list order matches the tab order, which setPresseTextColor relies on when it
            // compares indices.
            textList.add(tv);
        }
    }
}
