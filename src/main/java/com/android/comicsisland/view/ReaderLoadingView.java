/*
 * Frame view that inflates a layout holding a ProgressBar and switches its visibility from any
 * thread. Calls made on the main looper change the bar directly, while calls from other threads
 * post the change through HandlerUtils. The add method attaches a new instance only to a
 * RelativeLayout parent. init then hides the bar and centers the view through RelativeLayout
 * params, so it needs those params to be present.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;
import com.zenririo.comicsreader.utils.HandlerUtils;

public class ReaderLoadingView extends FrameLayout{
    ProgressBar mLoadingView;
    Context context;

    public ReaderLoadingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ReaderLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReaderLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns null when the parent is not a RelativeLayout, so callers must check the result
     * before using it.
     */
    public static ReaderLoadingView add(ViewGroup viewGroup) {
        ReaderLoadingView  readerLoadingView  = null;
        if (viewGroup instanceof RelativeLayout) {
            readerLoadingView = new ReaderLoadingView(viewGroup.getContext());
            viewGroup.addView(readerLoadingView);
        }

        return readerLoadingView;
    }


    /**
     * Runs from every constructor; inflating with this as root puts the layout's children inside
     * this frame.
     */
    public void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_loading_view,this);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_pb);
    }

    /**
     * Casts getLayoutParams to RelativeLayout.LayoutParams, so call it only after the view sits in
     * a RelativeLayout, as add arranges; otherwise the params are null or of another type.
     */
    public void init(){
        // The bar starts hidden and stays so until showLoading is called.
        mLoadingView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void stopLoading() {
        if(isMainThread()){
            mLoadingView.setVisibility(GONE);
        } else {
            // Off the main thread the view is not touched directly; the change is posted through
            // HandlerUtils instead.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(GONE);
                }
            });
        }
    }

    public void showLoading() {
        if(isMainThread()) {
            mLoadingView.setVisibility(VISIBLE);
        } else {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * A thread with no looper gets null from myLooper, so this returns false for it.
     */
    public boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
