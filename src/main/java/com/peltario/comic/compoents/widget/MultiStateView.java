/*
 * Shows one of up to four stacked children of a FrameLayout (a loading, error, empty or content
 * view) and hides the rest with GONE. Loading, empty and error views come from layout attributes
 * read while the view is constructed, or from setStateView later. The content view is never
 * configured directly: the addView and addViewInLayout overrides capture it as the first added
 * child that is not a state view. The current state lives in viewState, and both setViewState and
 * onAttachedToWindow apply it through refreshVisibility.
 */
package com.peltario.comic.compoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltario.comic.compoents.R;

public class MultiStateView extends FrameLayout {

    /**
     * Shared sentinel: it is the default both for missing resource IDs and for a missing
     * msv_viewState value, so both checks compare against -1.
     */
    private static final int NO_STATE = -1;
    /**
     * These integers are the values msv_viewState is read as; initAttributes maps them with a
     * switch, not by ViewState ordinals.
     */
    private static final int CONTENT_STATE = 0;
    private static final int ERROR_STATE = 1;
    private static final int EMPTY_STATE = 2;
    private static final int LOADING_STATE = 3;

    /**
     * Stays CONTENT when the XML sets no msv_viewState or an unmapped integer.
     */
    private ViewState viewState = ViewState.CONTENT; //初始化内容布局

    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * Set only through isContentCandidate or setStateView; while it is null, the CONTENT branch of
     * refreshVisibility leaves every visibility untouched.
     */
    private View contentView;
    private LayoutInflater inflater;

    //region 构造函数
    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Runs from both attribute-taking constructors, so it also creates the inflater that the
     * layout-ID overloads of setStateView reuse.
     */
    private void initAttributes(AttributeSet attrs) {
        inflater = LayoutInflater.from(getContext());

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateView);

        int loadingViewResId = typedArray.getResourceId(R.styleable.MultiStateView_msv_loadingView, NO_STATE);
        // Resource IDs are positive, so any value above -1 means the attribute was set.
        if (loadingViewResId > NO_STATE) {
            // Inflating against this with attachToRoot false gives the view layout params for this
            // FrameLayout without adding it. The field is assigned before addView runs, so
            // isContentCandidate treats it as a state view, not content; the empty and error views
            // below keep the same order.
            loadingView = inflater.inflate(loadingViewResId, this, false);
            if (loadingView != null) {
                //无论是哪个状态view，都是直接addView的
                addView(loadingView, loadingView.getLayoutParams());
            }
        }

        int emptyViewResId = typedArray.getResourceId(R.styleable.MultiStateView_msv_emptyView, NO_STATE);
        if (emptyViewResId > NO_STATE) {
            emptyView = inflater.inflate(emptyViewResId, this, false);
            if (emptyView != null) {
                addView(emptyView, emptyView.getLayoutParams());
            }
        }

        int errorViewResId = typedArray.getResourceId(R.styleable.MultiStateView_msv_errorView, NO_STATE);
        if (errorViewResId > NO_STATE) {
            errorView = inflater.inflate(errorViewResId, this, false);
            if (errorView != null) {
                addView(errorView, errorView.getLayoutParams());
            }
        }

        // Example: msv_viewState set to 3 maps to LOADING, while an absent attribute yields -1 and
        // skips the switch.
        int viewState = typedArray.getInt(R.styleable.MultiStateView_msv_viewState, NO_STATE);
        if (viewState != NO_STATE) {
            switch (viewState) {
                case CONTENT_STATE:
                    this.viewState = ViewState.CONTENT;
                    break;
                case ERROR_STATE:
                    this.viewState = ViewState.ERROR;
                    break;
                case EMPTY_STATE:
                    this.viewState = ViewState.EMPTY;
                    break;
                case LOADING_STATE:
                    this.viewState = ViewState.LOADING;
                    break;
                // Any other integer keeps the current value, CONTENT.
                default:
                    break;
            }
        }

        // A TypedArray must be recycled once it has been read, and no attribute is read after
        // this.
        typedArray.recycle();
    }
    //endregion

    /**
     * 初始化状态
     *
     */
    @Override
    protected void onAttachedToWindow() {
        // Visibility is applied here rather than during construction because children written
        // inside this view in XML are added after the constructor, so contentView is not yet known
        // there.
        super.onAttachedToWindow();
        //根据指定的状态显示该状态的页面
        refreshVisibility();
    }

    /**
     * 确定内容视图
     *
     */
    //region addview
    @Override
    public void addView(View child) {
        // Every add path runs the candidate check before delegating. The superclass overloads can
        // call one another, so one child may pass several checks; the contentView == view clause
        // makes that repeat harmless.
        if (isContentCandidate(child)) {
            contentView = child;
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (isContentCandidate(child)) {
            contentView = child;
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (isContentCandidate(child)) {
            contentView = child;
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (isContentCandidate(child)) {
            contentView = child;
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (isContentCandidate(child)) {
            contentView = child;
        }
        super.addView(child, width, height);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // addViewInLayout does not go through addView, so it needs the same check to catch content
        // added during layout.
        if (isContentCandidate(child)) {
            contentView = child;
        }
        return super.addViewInLayout(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (isContentCandidate(child)) {
            contentView = child;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }
    //endregion

    /**
     * 根据状态找对应的View
     *
     */
    //region 根据状态找对应的View
    @Nullable
    public View getStateView(ViewState viewState) {
        // Returns null for a state whose view has not been set; a null viewState throws from the
        // switch.
        switch (viewState) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            case EMPTY:
                return emptyView;
            case CONTENT:
                return contentView;
        }
        return null;
    }

    public ViewState getViewState() {
        return this.viewState;
    }
    //endregion

    /**
     * 设置状态
     */
    //region 设置状态
    public void setViewState(ViewState state) {
        // Assigning the current state does nothing, so visibilities changed elsewhere are not
        // reset by this call.
        if (state != this.viewState) {
            this.viewState = state;
            refreshVisibility();
        }
    }
    //endregion

    /**
     * 根据state判断显示的view
     */
    //region 根据state判断显示的view
    private void refreshVisibility() {
        // A branch acts only if its target view exists: the target becomes VISIBLE and the other
        // three become GONE. If the target is null, nothing changes. For example, switching to
        // ERROR with no error view leaves the previous state's view showing while getViewState
        // already reports ERROR.
        switch (viewState) {
            case LOADING:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                break;
            case ERROR:
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                break;
            case EMPTY:
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
                break;
            case CONTENT:
            default:
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * 判断用哪个View来做主View
     *
     */
    private boolean isContentCandidate(View view) {
        // Accepts a child only if no content view is recorded yet or it is that same view, and it
        // is none of the three state views. The first ordinary child becomes content and later
        // ones are ignored: if a list and then a footer are added, the state toggles the list
        // while the footer stays visible in every state.
        return (contentView == null || contentView == view)
                && view != loadingView
                && view != errorView
                && view != emptyView;
    }
    //endregion

    /**
     * 用客户的状态View替换自己的状态View
     *
     */
    //region 用客户的状态View替换自己的状态View
    public void setStateView(View view, ViewState viewState, boolean switchToState) {
        // Removes the old view of that state, assigns the field, then adds the new view; assigning
        // first stops isContentCandidate from taking a new loading, error or empty view as
        // content.
        switch (viewState) {
            case LOADING:
                if (this.loadingView != null) {
                    removeView(this.loadingView);
                }
                this.loadingView = view;
                addView(this.loadingView);
                break;

            case ERROR:
                if (this.errorView != null) {
                    removeView(this.errorView);
                }
                this.errorView = view;
                addView(this.errorView);
                break;

            case EMPTY:
                if (this.emptyView != null) {
                    removeView(this.emptyView);
                }
                this.emptyView = view;
                addView(this.emptyView);
                break;

            case CONTENT:
            default:
                // After the field is reassigned, the new view passes the candidate check through
                // the contentView == view clause.
                if (this.contentView != null) {
                    removeView(this.contentView);
                }
                this.contentView = view;
                addView(this.contentView);
                break;
        }

        // Visibilities are reapplied afterwards, so the new view follows the current state even
        // without a switch or when the state is already current.
        if (switchToState) {
            //切换到该状态
            setViewState(viewState);
        }
        refreshVisibility();
    }
    //endregion

    //region 设置view
    public boolean isLoading() {
        return viewState == ViewState.LOADING;
    }

    public void setStateView(View view, ViewState viewState) {
        setStateView(view, viewState, false);
    }

    public void setStateView(@LayoutRes int layoutResId, ViewState viewState, boolean switchToState) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        // Inflated against this without attaching, so its root layout params suit this
        // FrameLayout; the View overload then adds it.
        setStateView(inflater.inflate(layoutResId, this, false), viewState, switchToState);
    }

    public void setStateView(@LayoutRes int layoutResId, ViewState viewState) {
        setStateView(layoutResId, viewState, false);
    }
    //endregion

    public enum ViewState {
        /**
         * Ordinals differ from the integer constants above (LOADING is ordinal 1 but LOADING_STATE
         * is 3), so XML values must go through the switch, not values().
         */
        CONTENT, LOADING, EMPTY, ERROR
    }
}
