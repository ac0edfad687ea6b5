package com.quadelia.bannerviewlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 此View可以根据BannerViewPager当前显示的位置来设置当前应该显示的提示文字，
 * 并且根据两个界面之间的关系动态改变提示文字透明度
 */
@NBSInstrumented
public class BannerAlphaTextView extends TextView implements ViewPager.OnPageChangeListener {
    private List<String> tipTexts;
    private BannerViewPager viewPager;

    public BannerAlphaTextView(Context context) {
        this(context, null);
    }

    public BannerAlphaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据BannerViewPager设置BannerAlphaTextView的PageChangeListener
     */
    public void setViewPager(BannerViewPager viewPager) {
        if (viewPager != null) {
            try {
                this.viewPager = viewPager;
                // The listener is removed before it is added, so calling setViewPager again does
                // not register it twice.
                viewPager.removeOnPageChangeListener(this);
                viewPager.addOnPageChangeListener(this);
                if (viewPager.getAdapter() != null) {
                    // The observer is registered only on the adapter set at call time.
                    viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
                }
            } catch (Exception e) {
                //为防止出现异常，强制捕捉
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Past halfway, the next page's text fades in (alpha 0.5 to 1). Before that, the current
        // text fades out (alpha 1 to 0.5). For example, offset 0.3 gives the current text at alpha
        // 0.7. The modulo wraps looping positions; nothing is shown until tipTexts is set and
        // non-empty.
        if (tipTexts == null || tipTexts.isEmpty()) {
            return;
        }
        if (positionOffset > 0.5) {
            setText(tipTexts.get((position + 1) % tipTexts.size()));
            com.compat.view.ViewHelper.setAlpha(this, positionOffset); // 透明度数值为 positionOffset
        } else {
            com.compat.view.ViewHelper.setAlpha(this, 1 - positionOffset); // 透明度数值为 1-positionOffset
            setText(tipTexts.get(position % tipTexts.size()));
        }
    }

    @Override
    public void onPageSelected(int i) {
        NBSEventTraceEngine.onPageSelectedEnter(i, this);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setTipTexts(List<String> tipTexts) {
        this.tipTexts = tipTexts;
    }

    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null && tipTexts != null && !tipTexts.isEmpty()) {
                // An empty tipTexts is skipped, since this modulo would throw ArithmeticException.
                int position = viewPager.getCurrentItem() % tipTexts.size();
                setText(tipTexts.get(position));
            }
        }
    };
}
