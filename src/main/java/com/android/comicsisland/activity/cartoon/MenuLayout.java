/*
 * Provides a back-button overlay that inflates its layout into itself and is shown by adding it to
 * a root view and hidden by removing it. setRootView must be called first, or toggle and hide do
 * nothing. menuShown tracks whether the overlay is attached, and toggle flips between the two
 * states. A click on the back button is forwarded to the registered listener, and the
 * network-monitoring trace calls bracket the click.
 */
package com.android.comicsisland.activity.cartoon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MenuLayout extends RelativeLayout implements View.OnClickListener {

    private CartoonItemClickListener itemClickListener;

    private ViewGroup rootView;

    private Context context;

    /**
     * True from the moment toggle adds the view until hide removes it.
     */
    private boolean menuShown = false;

    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cartoon_menu_layout, this);
        findViewById(R.id.reader_oper_back).setOnClickListener(this);
    }

    /**
     * 根据情况显示或隐藏菜单
     */
    public void toggle() {
        try {
            if (!menuShown) {
                // Adding is skipped if the view already has a parent, because Android rejects
                // adding a view that is attached elsewhere.
                if (getParent() == null) {
                    if (rootView != null) {
                        rootView.addView(this);
                        menuShown = true;
                    }
                }
            } else {
                hide();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏菜单
     */
    public void hide() {
        if (rootView != null) {
            rootView.removeView(this);
            menuShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls wrap the whole click handling.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.reader_oper_back:
                // Expects a listener to have been set; CartoonReaderActivity registers one in
                // initReader.
                itemClickListener.onBackClicked();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setCartoonOnItemClickListener(CartoonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface CartoonItemClickListener {
        void onBackClicked();
    }


}
