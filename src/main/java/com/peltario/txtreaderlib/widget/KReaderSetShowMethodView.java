/*
 * Shows a panel of four buttons that choose the reader's show method, numbered 1 to 4. A click
 * highlights its button, writes the number into viewer.settings.showMethodConfig.mode and passes
 * it to readerStyle.setShowMethod, so the settings and the style change together. readerStyle is
 * only assigned in showWithAnimation, which also re-highlights the button matching the style's
 * stored showMethod, so the panel must be shown before its buttons are used. showWithAnimation and
 * hideWithAnimation update the visibility, the showing flag and the viewer's menu-showing state
 * together.
 */
package com.peltario.txtreaderlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.ReaderController;
import com.peltario.txtreaderlib.viewer.style.ReaderStyle;

@SuppressLint("NewApi")
public class KReaderSetShowMethodView extends FrameLayout{
	
	/**
	 * Set only by the constructor that takes a ReaderController; showWithAnimation reads its
	 * style, and both show and hide report the menu state to it.
	 */
	protected ReaderController viewer;	
	/**
	 * Refreshed from viewer.style on every showWithAnimation; the click handlers write the chosen
	 * mode through it.
	 */
	protected ReaderStyle readerStyle;
	
	Button methodButton1;
	Button methodButton2;
	Button methodButton3;
	Button methodButton4;
	
	/**
	 * Mirrors the last showWithAnimation or hideWithAnimation call and is what getShowStatus
	 * returns.
	 */
	boolean showing = false;

	public KReaderSetShowMethodView(Context context,ReaderController viewer) {
		super(context);
		this.viewer = viewer;
		initViews(context);
	}

	public KReaderSetShowMethodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	protected void initViews(Context ctx) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Attaching to this view makes the four buttons its children, which is what lets the
		// findViewById calls below find them.
		layoutInflater.inflate(R.layout.kr_new_show_method, this, true);
				
		methodButton1 = (Button)findViewById(R.id.kr_set_show1);
		methodButton2 = (Button)findViewById(R.id.kr_set_show2);
		methodButton3 = (Button)findViewById(R.id.kr_set_show3);
		methodButton4 = (Button)findViewById(R.id.kr_set_show4);
		// All four handlers follow the same order: highlight, store the mode in settings, then
		// apply it to the style. The number each one writes must match the case in updateSelection
		// that selects the same button.
		methodButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				highlightMode1();
				KReaderSetShowMethodView.this.viewer.settings.showMethodConfig.mode = 1;
				readerStyle.setShowMethod(1);	
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		methodButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				highlightMode2();
				KReaderSetShowMethodView.this.viewer.settings.showMethodConfig.mode = 2;
				readerStyle.setShowMethod(2);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		methodButton3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						highlightMode3();
						KReaderSetShowMethodView.this.viewer.settings.showMethodConfig.mode = 3;
						readerStyle.setShowMethod(3);
						NBSEventTraceEngine.onClickEventExit();
					}
		});
		methodButton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				highlightMode4();
				KReaderSetShowMethodView.this.viewer.settings.showMethodConfig.mode = 4;
				readerStyle.setShowMethod(4);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Maps the style's stored showMethod back to a highlighted button; a value outside 1 to 4
	 * matches no case and leaves the current backgrounds as they are.
	 */
	private void updateSelection()
	{
		switch(readerStyle.getConfig().showMethod)
		{
		case 1:
			highlightMode1();
			break;
		case 2:
			highlightMode2();
			break;
		case 3:
			highlightMode3();
			break;
		case 4:
			highlightMode4();
			break;
		}
	}
 
	@SuppressLint("NewApi")
	private void highlightMode1(){
		methodButton1.setBackground(getResources().getDrawable(R.drawable.line_circle_select_bk));
		methodButton2.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton3.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton4.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));

	}
	
	@SuppressLint("NewApi")
	private void highlightMode2(){
		methodButton1.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton2.setBackground(getResources().getDrawable(R.drawable.line_circle_select_bk));
		methodButton3.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton4.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));

	}
	
	@SuppressLint("NewApi")
	private void highlightMode3(){
		methodButton1.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton2.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton3.setBackground(getResources().getDrawable(R.drawable.line_circle_select_bk));
		methodButton4.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));


	}
	private void highlightMode4(){
		methodButton1.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton2.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton3.setBackground(getResources().getDrawable(R.drawable.line_circle_backgroud));
		methodButton4.setBackground(getResources().getDrawable(R.drawable.line_circle_select_bk));
	}
	
	public void showWithAnimation(int animaId) {
		
		// Must run before updateSelection, which reads the config from readerStyle.
		readerStyle = viewer.style;

		updateSelection();
		
		//draw animation
		Animation showAnima =AnimationUtils.loadAnimation(getContext(), animaId);
		// The animation is started only when one was loaded; the view becomes visible either way.
		if(showAnima != null){
			startAnimation(showAnima);
		}
		setVisibility(View.VISIBLE);
		showing = true;
		viewer.setMenuShowing(true);
	}

	/**
	 * Reverses showWithAnimation: it plays the given animation if one loaded, sets GONE so the
	 * panel takes no layout space, and clears the viewer's menu-showing flag.
	 */
	public void hideWithAnimation(int animaId) {
		//draw animation
		Animation hideAnima =AnimationUtils.loadAnimation(getContext(), animaId);
		if(hideAnima != null){
			startAnimation(hideAnima);
		}
		setVisibility(View.GONE);
		showing = false;
		viewer.setMenuShowing(false);
	}
	public boolean getShowStatus(){
		return showing;
	}
}
