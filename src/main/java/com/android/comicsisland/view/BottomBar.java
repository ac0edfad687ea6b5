/*
 * A horizontal tab bar that inflates one bottombar_group item per label and, while isOnlayout is
 * true, places its children in equal-width slots. addItems builds tabs whose underline image marks
 * the focused tab and reports taps by index through onClick(int). addItem builds text-only tabs
 * keyed by "bb"+index strings and reports taps through onClick(String, int), together with the
 * position stored by setBottomBarOnClickListener. Taps are only reported once a listener has been
 * set. addItems also records each label view in the static textList, which refreshBottomBar later
 * rewrites in order.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
	private boolean isOnlayout = true;
	/**
	 * Shared by every BottomBar instance; addItems clears it and refills it in tab order, so it
	 * holds the labels from the most recent addItems call.
	 */
	public static List<TextView> textList = new ArrayList<TextView>();
	/**
	 * Underline image of the focused addItems tab; its Integer tag is compared so that taps on the
	 * already-focused tab are ignored.
	 */
	private ImageView lastFocusTab;
	private RelativeLayout barItem;
	/**
	 * lastFocusTab1 is the label last focused among addItem tabs, compared by its "bb" string tag.
	 */
	private TextView lastTextFocus,lastFocusTab1;
	private TextView bbTxt;
	private BottomBarOnClickListener bottomBarOnClickListener;
	/**
	 * Position handed back with every onClick(String, int) from addItem tabs.
	 */
	private int gPos;
	public BottomBar(Context context) {
		super(context);
	}
	

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		if(!isOnlayout){
			super.onLayout(changed, left, top, right, bottom);
		}else{
		   // Lay the children out side by side in equal-width slots
		   int childCount = getChildCount();
		   for (int i = 0; i < childCount; i++) {
			    View child = getChildAt(i);		  
			    // Children are forced visible on every layout pass in this branch.
			    child.setVisibility(View.VISIBLE);
			    // Each child is measured to an exact integer share of the width; for example, a
			    // bar 480 px wide with 4 children gives 120 px slots starting at x 0, 120, 240 and
			    // 360.
			    child.measure(View.MeasureSpec.makeMeasureSpec((right - left)/childCount, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
			    // The right edge multiplies before dividing, so with width 481 and 4 children the
			    // edges fall at 120, 240, 360 and 481, and the last child reaches the full width.
			    child.layout((getWidth() / childCount) * i+0, 0, (i + 1) * getWidth() / childCount, getHeight());
			    child.setFocusable(true);
			    child.setClickable(true);
		   }
		}
	}
	
	/**
	 * Rewrites labels by position; txtArray must be no longer than textList or get(i) throws
	 * IndexOutOfBoundsException, and any extra labels keep their old text.
	 */
	public static void refreshBottomBar(String[] txtArray){
		for (int i = 0; i < txtArray.length; i++) {
			textList.get(i).setText(txtArray[i]);
		}
	}

	public void setBottomBarOnClickListener(BottomBarOnClickListener bottomBarOnClickListener,int pos){
		this.bottomBarOnClickListener = bottomBarOnClickListener;
		gPos = pos;
	}
	
	public BottomBar addItems(String[] txt,int defaultFocus){
		// Clearing first keeps the textList indices aligned with the tabs added by this call.
		textList.clear();
		if(txt != null){
			for (int i = 0; i < txt.length; i++) {
				barItem = (RelativeLayout) LinearLayout.inflate(getContext(), R.layout.bottombar_group, null);
				bbTxt = (TextView) barItem.findViewById(R.id.hot);
				bbTxt.setText(txt[i]);
				final ImageView bbImg = (ImageView) barItem.findViewById(R.id.hotline);
				// The tab index is stored on the underline image so the click handler can compare
				// positions.
				bbImg.setTag(i);
				if(defaultFocus == i){
					bbImg.setVisibility(View.VISIBLE);
					lastFocusTab = bbImg;
				}else{
					bbImg.setVisibility(View.GONE);
				}
				barItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int curPosition = (Integer)bbImg.getTag();
						// Repeat taps on the focused tab do nothing; when no tab is focused, the
						// first tap always switches focus and notifies the listener.
						if(lastFocusTab == null || curPosition != (Integer)lastFocusTab.getTag()){
							if(lastFocusTab != null){
								lastFocusTab.setVisibility(View.GONE);
							}					
							bbImg.setVisibility(View.VISIBLE);
							lastFocusTab = bbImg;
							if(bottomBarOnClickListener != null){
								bottomBarOnClickListener.onClick(curPosition);
							}
							
						}
						
					}
				});
				
				
				addView(barItem);
				textList.add(bbTxt);
			}
		}
		return this;
	}
	
	
	public BottomBar addItem(String[] txt,int defaultFocus){
		if(txt != null){
			for (int i = 0; i < txt.length; i++) {
				RelativeLayout barItem = (RelativeLayout) LinearLayout.inflate(getContext(), R.layout.bottombar_group, null);
				final TextView bbTxt = (TextView) barItem.findViewById(R.id.hot);
				bbTxt.setText(txt[i]);
				// The tags "bb0", "bb1", and so on identify these tabs; the listener receives this
				// tag rather than an int index.
				bbTxt.setTag("bb"+i);
				
				bbTxt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String curPosition = (String)bbTxt.getTag();
						// A tap is reported when nothing is focused yet or a different tab is
						// tapped; the tab tagged "bb0" is reported even when it is already
						// focused.
						if(lastFocusTab1 == null || !curPosition.equals((String)lastFocusTab1.getTag()) || curPosition.equals("bb0")){
							if(lastFocusTab1 != null){
								// The previous label is reset to a transparent background and the
								// R.color.text colour.
								lastFocusTab1.setBackgroundColor(Color.TRANSPARENT);
								lastFocusTab1.setTextColor(getResources().getColor(R.color.text));
								
							}					
							lastFocusTab1 = bbTxt;
							if(bottomBarOnClickListener != null){
								bottomBarOnClickListener.onClick(curPosition,gPos);
							}
						}
					}
				});
				
				final ImageView bbImg = (ImageView) barItem.findViewById(R.id.hotline);
				// These tabs show no underline image; focus is tracked only through lastFocusTab1.
				bbImg.setVisibility(View.GONE);
				
				if(defaultFocus == i){
					// The default tab is only recorded as focused, so tapping it again is not
					// reported unless it is "bb0".
					lastFocusTab1 = bbTxt;
				}
				addView(barItem);
			}
		}
		return this;
	}
	
}
