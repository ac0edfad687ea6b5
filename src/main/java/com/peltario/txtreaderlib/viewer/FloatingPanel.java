/*
 * Floats one content view over the page by sizing a spacer view above it. showView() puts the view
 * in the content frame and measures it. setAnchor() then sets the spacer height so the view's top
 * (ANCHOR_TOP) or bottom (ANCHOR_BOTTOM) sits at the given position. updateAnchor() picks a
 * position and anchor for a selection span and tells the listener when the anchor changes.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peltario.txtreaderlib.R;

public final class FloatingPanel extends LinearLayout {

	public final static int ANCHOR_TOP = 1;
	public final static int ANCHOR_BOTTOM = 2;
	
	public static interface AnchorChangeListener {
		public void onAnchorChanged(FloatingPanel fpanel, int newState);
	}
	
	View topView;
	FrameLayout contentContainer;
	
	/**
	 * 当前显示视图.
	 */
	View currentView;
	
	
	/**
	 * 位置状态.
	 */
	int anchorState = 0;
	
	
	AnchorChangeListener anchorListener;
	
	/**
	 *
	 * 构造函数
	 * @param context
	 */
	public FloatingPanel(Context context) {
		this(context, null);
	}
	
	/**
	 *
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public FloatingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	
	public void setOnAnchorChangedListener(AnchorChangeListener l) {
		anchorListener = l;
	}
	

	/**
	 * 初始化控件.
	 */
	private void initView(Context context, AttributeSet attrs) {
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.floating_panel, this, true);
		
		// 初始化成员变量.
		topView = findViewById(R.id.top);
		contentContainer =  (FrameLayout)findViewById(R.id.content);
	}
	
	public void showView(int pos, int anchor, View view) {
		showView(pos, anchor, view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	public void showView(int pos, int anchor, View view, FrameLayout.LayoutParams lp) {
		contentContainer.removeAllViews();
		if(view != null) {
			if(lp != null)
				contentContainer.addView(view, lp);
			else
				contentContainer.addView(view);
			currentView = view;
			// Measuring with an unspecified spec gives the view its natural height before layout;
			// the anchor math depends on this height.
			currentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			
			setAnchor(pos, anchor);
		}
	}
	
	/**
	 * 清除内容视图.
	 */
	public void clearContent() {
		// currentView stays set, so later anchor updates keep using its last measured height.
		contentContainer.removeAllViews();
	}
	
	
	/**
	 * 更新位置.
	 * @param startPos
	 * @param endPos
	 */
	public void updateAnchor(int startPos, int endPos) {
		if(currentView != null) {
			int h = getHeight();
			int contentHeight = currentView.getMeasuredHeight();
			
			int newAnchor = anchorState;
			
			// 处理选中状态超过布局范围的问题.
			if(startPos < 0)
				startPos = 0;
			if(startPos > h)
				startPos = h;
			
			if(endPos < 0)
				endPos = 0;
			if(endPos > h)
				endPos = h;
			
			// The midpoint is taken from the clamped positions, so it lies on the panel.
			int anchorPos = (startPos + endPos) / 2;
			// Take a panel 800 high and content 100 high, anchored top. Span 300–500 stays top at
			// 500, below the span. Span 300–750 has no room below, so it switches to bottom at 300
			// and the content fills 200–300. Span 50–750 fits neither side and uses the midpoint
			// 400.
			int fixPos = startPos;
			
			if(anchorState == ANCHOR_BOTTOM) {
				if(startPos <= contentHeight) {
					if(endPos + contentHeight < h) {
						fixPos = endPos;
						newAnchor = ANCHOR_TOP;
					}
					else
						fixPos = anchorPos;
				}
			}
			else {
				if(endPos + contentHeight <= h) {
					fixPos = endPos;
				}
				else if(startPos >= contentHeight) {
					newAnchor = ANCHOR_BOTTOM;
				}
				else {
					fixPos = anchorPos;
				}
			}
			
			setAnchor(fixPos, newAnchor);
		}
	}
	
	
	/**
	 * 设置位置值.
	 * @param pos
	 */
	public void setPos(int pos) {
		setAnchor(pos, anchorState);
	}
	
	
	/**
	 * 设置位置状态.
	 * @param fixPos
	 * @param anchor
	 */
	public void setAnchor(int fixPos, int anchor) {
		if(currentView != null) {
			// The listener hears a different anchor before anchorState changes. anchorState starts
			// at 0, which is neither constant, so the first placement notifies a set listener.
			if(anchorListener != null && anchor != anchorState)
				anchorListener.onAnchorChanged(this, anchor);
			
			if(anchor == ANCHOR_BOTTOM) {
				// A bottom anchor shortens the spacer by the content height, so the content ends
				// at fixPos.
				fixPos -= currentView.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams lp = topView.getLayoutParams();
			lp.height = fixPos;
			topView.setLayoutParams(lp);
			
			anchorState = anchor;
		}
	}
	
	
	public void showToolbar(int pos, int anchor, int[] btnTxts, int[] btnIds, FloatingTextToolbar.ButtonClickListener l, Object tag) {
		FloatingTextToolbar ftt = new FloatingTextToolbar(getContext());
		ftt.setButtons(btnTxts, btnIds, anchor, l, tag);
		// Registering the toolbar as listener makes its first button's style follow later anchor
		// changes.
		setOnAnchorChangedListener(ftt);
		showView(pos, anchor, ftt);
	}
}
