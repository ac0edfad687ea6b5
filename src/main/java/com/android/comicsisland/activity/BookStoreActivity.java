/*
 * Runs the book store screen: a three-page ViewPager with recommend, ranking and category
 * fragments, kept in step with a RadioGroup of tabs, under a header that switches between a
 * transparent style and a white one. updateTabStyle takes a GridLayoutManager and a scroll
 * distance, works out the scroll offset with getScrollOffset and sets topState. onPageSelected and
 * the sex toggle read topState to pick icons, text colors and the status bar color. EventBus
 * string events refresh the shown page or jump to the ranking tab. handleSkusResponse stores
 * reward values and opens a dialog; handleShareResponse reuses those stored values, so it depends
 * on the first having run.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentsPagerAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.SignShareBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.fragment.CategoryFragment;
import com.android.comicsisland.fragment.RankingFragment;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DialogUtil;
import com.android.comicsisland.utils.EventTags;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.view.RecommendSexDialog;
import com.android.comicsisland.view.SignInDialog;
import com.android.comicsisland.widget.AspectRatioImageView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookStoreActivity extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener{
	public static final String BOOK_LIST ="bookList";
	public static final String TOP_LIST ="toplist";
	public static final String ANIMATOR ="animator";
	private static final String SC_TAB ="sctab";
	/**
	 * Tab buttons, looked up in initViews; onPageSelected and updateTabStyle recolor them on every
	 * page or header change.
	 */
	private RadioButton recommendTab,categoryTab,listTab;
	private ViewPager viewPager;
	/**
	 * Page order is fixed: index 0 is cast to RecommendFragment by the sex toggle, and
	 * onEventMainThread sends "Ranklist" to index 1.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView searchButton;
    /**
     * Header row; updateTabStyle hides it on a downward scroll and onPageSelected always shows it
     * again.
     */
    public LinearLayout topLayout;
    /**
     * 0 while the list is scrolled to its top and the header is transparent, 1 once scrolled and
     * the header is white; set only by updateTabStyle.
     */
    private int topState;
    private ImageView sexButton;
    private RadioGroup tabGroup;
    /**
     * True for sex code "4", false for "5"; picks between the male and female icon sets.
     */
    private boolean maleMode = true;
    private GetDaodanDialog daodanDialog;
  	/**
  	 * Filled from the sku of type "4" by handleSkusResponse and later parsed to int again by
  	 * handleShareResponse.
  	 */
  	private String calcQuantity ="";
  	private String days ="";
  	/**
  	 * Last tab id handled by onCheckedChanged, so the same id is not handled twice in a row.
  	 */
  	private int checkedId;
  	private RelativeLayout rootView;
    /**
     * Filled from every sku whose type is not "4"; if several exist, the last one in the list
     * wins.
     */
    private String giftName,validDate;
    private SignInDialog signInDialog;
    
     @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments are added before the adapter is built, and the offscreen limit equals
        // their count (3), so all pages stay alive and the casts in other methods find live
        // fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // Page id passed to BaseActivity as given.
        setPageId(34523);
        // Registers for onEventMainThread; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        fragments.add(new RecommendFragment());
        fragments.add(new RankingFragment());
        fragments.add(new CategoryFragment());     
        tabGroup = (RadioGroup) findViewById(R.id.tab);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        ((RadioButton) tabGroup.findViewById(R.id.nav_tabGroup_recommend)).setChecked(true);
        // initViews runs after the recommend tab is checked, so the view fields it assigns are
        // still null when that first check reaches the listeners.
        initViews();
        // The guide shows until the user taps it, because the flag is saved only on that tap;
        // leaving the screen without tapping brings it back next time.
        if(!getBooleanPref("has_show_sex_guideImage", false))
        	showSexGuide();
    }
     
     /**
      * Lays a full-screen guide image over the whole screen; it uses rootView, so it may only be
      * called after initViews.
      */
     private void showSexGuide(){
     	final AspectRatioImageView sexGuideView = new AspectRatioImageView(getApplicationContext());
     	sexGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
     	sexGuideView.setBackgroundResource(R.drawable.sex_guide);
     	sexGuideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootView.addView(sexGuideView);
		sexGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				rootView.removeView(sexGuideView);
				putBooleanPref("has_show_sex_guideImage", true);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
     }
     
 	/**
 	 * Estimates how far the grid has scrolled, assuming every item is as tall as the first visible
 	 * one: position 3, height 200 and top -50 give 3*200-(-50) = 650. When no view is found,
 	 * height and top fall back to 0 and the result is 0.
 	 */
 	public int getScrollOffset(GridLayoutManager myLayoutManager) {
 		int firstPosition = myLayoutManager.findFirstVisibleItemPosition();
 		View firstVisiableView = myLayoutManager.findViewByPosition(firstPosition);
 		int top=firstVisiableView==null?0:firstVisiableView.getTop();
 		int height=firstVisiableView==null?0:firstVisiableView.getHeight();
 		return  firstPosition*height-top;
 	}
     
     private void initViews(){
    	topLayout = (LinearLayout) findViewById(R.id.topLay);
    	rootView = (RelativeLayout) findViewById(R.id.bookStore_rootView);
    	recommendTab = (RadioButton) findViewById(R.id.nav_tabGroup_recommend);
    	listTab = (RadioButton) findViewById(R.id.nav_tabGroup_list);
    	categoryTab = (RadioButton) findViewById(R.id.nav_tabGroup_category);
    	searchButton = (ImageView) findViewById(R.id.main_search);
    	sexButton = (ImageView) findViewById(R.id.img_sex);
    	// Reads the stored sex code, defaulting to "4"; any value other than "4" or "5" leaves
    	// maleMode at its initial true and the icon as laid out.
    	String sex = getStringPref("","4");
    	if(TextUtils.equals(sex,"4")){
    		maleMode = true;
    		sexButton.setImageResource(R.drawable.ic_nan);
    	}else if(TextUtils.equals(sex,"5")){
    		maleMode = false;
    		sexButton.setImageResource(R.drawable.ic_nv);
    	}

    	sexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Offline, the dialog is not opened and only a toast appears.
				if (CommonUtils.isNetworkAvailable(BookStoreActivity.this)) {
					RecommendSexDialog sexDialog = new RecommendSexDialog(BookStoreActivity.this,maleMode,new RecommendSexDialog.SexChangeListener() {
						@Override
						public void onPlayingHalfPercent() {
							// The callback toggles the mode. It saves the new code, picks the
							// plain icon over a transparent header (topState 0) or the colored
							// icon over a white one, and pushes the code to the recommend page.
							if(maleMode){
								MobclickAgent.onEvent(getApplicationContext(),"","");
								putStringPref("","5");
								if(topState == 0){
									sexButton.setImageResource(R.drawable.ic_nv);
								}else{
									sexButton.setImageResource(R.drawable.btn_woman_color);
								}
								((RecommendFragment)fragments.get(0)).setSex("5");
								maleMode = false;
						        
							}else{
								MobclickAgent.onEvent(getApplicationContext(),"","");
								putStringPref("","4");
								if(topState == 0){
							    	sexButton.setImageResource(R.drawable.ic_nan);
							    }else{
							    	sexButton.setImageResource(R.drawable.btn_man_color);
							    }
							    ((RecommendFragment)fragments.get(0)).setSex("4");
							    maleMode = true;
							}
						}
					});
					
					sexDialog.show();
				} else {
					ToastUtils.show(BookStoreActivity.this,getResources().getString(R.string.net_not_connect));
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
     }
     
     /**
      * An offset of 0 or less means the list is at its top, so the transparent style is restored
      * whatever the distance. Otherwise the header turns white, and the distance decides
      * visibility: above 10 hides it, below -10 shows it in the colored style, and anything from
      * -10 to 10 leaves it unchanged.
      */
     public void updateTabStyle(GridLayoutManager myLayoutManager,int distance){
 		int oset=getScrollOffset(myLayoutManager);
 		if(oset<=0){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
		        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
		            // The window is cached in a static field on TabSelectActivity the first time
		            // it is needed and reused after that.
		            if(TabSelectActivity.window==null){
		            	TabSelectActivity.window=getWindow();
					} 
		            TabSelectActivity.window.setStatusBarColor(Color.TRANSPARENT);
		        }
		     }
			topState=0;
			if(maleMode){
				sexButton.setImageResource(R.drawable.ic_nan);
			}else{
				sexButton.setImageResource(R.drawable.ic_nv);
			}
			topLayout.setVisibility(View.VISIBLE);
			searchButton.setImageResource(R.drawable.btn_search);
			topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			recommendTab.setTextColor(getResources().getColor(R.color.white));
        	listTab.setTextColor(getResources().getColor(R.color.white));
        	categoryTab.setTextColor(getResources().getColor(R.color.white));
        	recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector_normal);
 		}else{
 			topState=1;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			    if(TabSelectActivity.window==null){
			     	TabSelectActivity.window=getWindow();
				} 
			    TabSelectActivity.window.setStatusBarColor(Color.WHITE);
			}
			// A positive distance is treated as scrolling down and hides the header; a negative
			// one past -10 brings it back.
			if(distance>10){
				topLayout.setVisibility(View.GONE);
			}else if(distance<-10){				
				if(maleMode){
					sexButton.setImageResource(R.drawable.btn_man_color);
				}else{
					sexButton.setImageResource(R.drawable.btn_woman_color);
				}
				topLayout.setVisibility(View.VISIBLE);
		    	searchButton.setImageResource(R.drawable.btn_search_color);
		    	recommendTab.setTextColor(getResources().getColor(R.color.new_text_color5));
            	listTab.setTextColor(getResources().getColor(R.color.c6));
            	categoryTab.setTextColor(getResources().getColor(R.color.c6));
		    	recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
		    	topLayout.setBackgroundColor(getResources().getColor(R.color.white));
			}
 		}
 	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
    /**
     * Called by EventBus on the main thread for each posted String. REFRESH reaches only the
     * current page, and only if that fragment is visible; TOP_LIST checks the list tab and
     * restyles the tabs by hand; "Ranklist" moves the pager to index 1.
     */
    public void onEventMainThread(String event) {
        if (event != null) {
            if (event.equals(EventTags.REFRESH)) {
                Fragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment.isVisible()) {
                    if (fragment instanceof RecommendFragment) {
                        ((RecommendFragment) fragment).refresh();
                    } else if (fragment instanceof RankingFragment) {
                        ((RankingFragment) fragment).refresh();
                    } else if (fragment instanceof CategoryFragment) {
                        ((CategoryFragment) fragment).refresh();
                    }
                }
            }
            if(TOP_LIST.equals(event)){
            	tabGroup.check(R.id.nav_tabGroup_list);
            	categoryTab.setTextColor(getResources().getColor(R.color.c6));
            	recommendTab.setTextColor(getResources().getColor(R.color.c6));
            	recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector_normal);
            	listTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
            }
            if("Ranklist".equals(event)){
            	viewPager.setCurrentItem(1);
            }
        }

    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// onPageSelected checks the tab that matches the page already shown, and this guard keeps
		// that check from moving the pager and reporting the event again.
		if (this.checkedId != checkedId) {
			this.checkedId = checkedId;
			// The tab's index within the RadioGroup is used as the page index, so tab order in the
			// layout must match the fragments list.
			viewPager.setCurrentItem(RadioGroupUtils.getIndexById(tabGroup, checkedId));
			if (checkedId == R.id.nav_tabGroup_bookList) {
				MobclickAgent.onEvent(getApplicationContext(), "novel", getString(R.string.novel));
				EventReporter.trackEvent(BookStoreActivity.this, "");
			}else if (checkedId == R.id.nav_tabGroup_recommend){
				if(getStringPref("","4").equals("4")){
					EventReporter.trackLabeledEvent(BookStoreActivity.this, "",null, "");
				}else{
					EventReporter.trackLabeledEvent(BookStoreActivity.this, "",null, "");
				}
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
    public void onPageSelected(int pos){
		// Keeps the tab group in step with a swipe. The bounds check stops a page index that has
		// no matching child from being looked up.
		NBSEventTraceEngine.onPageSelectedEnter(pos, this);
		if(pos<tabGroup.getChildCount()){
			tabGroup.check(RadioGroupUtils.getIdByIndex(tabGroup,pos));
			View v = tabGroup.getChildAt(pos);
			if(v instanceof RadioButton){
				MobclickAgent.onEvent(this,SC_TAB,((RadioButton)v).getText().toString());
				if(((RadioButton)v).getText().toString().contains("")){
					MobclickAgent.onEvent(this,"bangdan","");
				}else if(((RadioButton)v).getText().toString().contains("")){
					MobclickAgent.onEvent(this,"fenlei","");
				}
			}
		}
    	int topbac = 0;
    	// Only the first page with the list at its top keeps the transparent look; any other page,
    	// or a scrolled first page, gets the white header and status bar.
    	if(pos == 0 && topState == 0 ){
    		recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector_normal);
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			        if(TabSelectActivity.window==null){
			           TabSelectActivity.window=getWindow();
			        } 
			        TabSelectActivity.window.setStatusBarColor(Color.TRANSPARENT);
			    }
			}
    	}else{
    		recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			        if(TabSelectActivity.window==null){
			           		TabSelectActivity.window=getWindow();
			        } 
			        TabSelectActivity.window.setStatusBarColor(Color.WHITE);
			    }
			}
    	}
    	topbac = pos == 0 && topState == 0 ? getResources().getColor(R.color.transparent) : getResources().getColor(R.color.white) ; 
    	topLayout.setBackgroundColor(topbac);
    	findViewById(R.id.top_view).setVisibility(View.GONE);
    	// INVISIBLE rather than GONE keeps the sex button's space, so the header layout does not
    	// shift between pages.
    	findViewById(R.id.img_sex).setVisibility(pos==0?View.VISIBLE:View.INVISIBLE);
    	searchButton.setImageResource(pos == 0 && topState == 0 ? R.drawable.btn_search : R.drawable.btn_search_color);
		// The header may have been hidden by updateTabStyle; a page change always shows it again.
		if (topLayout.isShown() == false) {
			topLayout.setVisibility(View.VISIBLE);	
		}
		// The selected tab gets new_text_color5 and the others c6, except on the first page over a
		// transparent header, where all three are white.
		if(topState == 0 ){
	    	if(pos==0){
	    		setTextColorRes(recommendTab, R.color.white);
	    		setTextColorRes(listTab, R.color.white);
	    		setTextColorRes(categoryTab, R.color.white);
	    	}else if(pos == 1){
	    		setTextColorRes(recommendTab, R.color.c6);
	    		setTextColorRes(listTab, R.color.new_text_color5);
	    		setTextColorRes(categoryTab, R.color.c6);
	    	}else{
	    		setTextColorRes(recommendTab, R.color.c6);
	    		setTextColorRes(listTab, R.color.c6);
	    		setTextColorRes(categoryTab, R.color.new_text_color5);
	    	}
		}else{
			if(pos==0){
				setTextColorRes(recommendTab, R.color.new_text_color5);
	    		setTextColorRes(listTab, R.color.c6);
	    		setTextColorRes(categoryTab, R.color.c6);
	    	}else if(pos == 1){
	    		setTextColorRes(recommendTab, R.color.c6);
	    		setTextColorRes(listTab, R.color.new_text_color5);
	    		setTextColorRes(categoryTab, R.color.c6);
				
	    	}else{
	    		setTextColorRes(recommendTab, R.color.c6);
	    		setTextColorRes(listTab, R.color.c6);
	    		setTextColorRes(categoryTab, R.color.new_text_color5);
	    		
	    	}
		}
    	// Only the list and category backgrounds are set here; the recommend background is set
    	// above for every page.
    	if(pos == 1){
    		listTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
    	}else if(pos == 2){
    		categoryTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
    	}
		NBSEventTraceEngine.onPageSelectedExit();
    }
	private void setTextColorRes(TextView tv,int res){
		tv.setTextColor(getResources().getColor(res));
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press returns false without calling super, so the key is
		// reported as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void startSreach(View view){
		MobclickAgent.onEvent(this,"",getResources().getString(R.string.event_bookstore_to_search));
		SearchActivity.start(this,"1");
	}
	 
	/**
	 * Sign-in reward flow. A 200 code with a positive present shows the sign-success dialog and
	 * returns early. Any other code, a present of 0 or less, or any exception while parsing falls
	 * through to the daodan dialog with whatever giftName and validDate were set.
	 */
	public void handleSkusResponse(String t){
		MobclickAgent.onEvent(BookStoreActivity.this, "vip_center",
				 getString(R.string.open_package));
		 try {
		      if ("200".equals(CommonUtils.getJsonValue(t, "code"))) {
		      	String info = CommonUtils.getJsonValue(t, "info");
		      	String dayinfo = CommonUtils.getJsonValue(info, "skus");
		      	List<SignSkusBean> list=JsonUtils.fromJson(dayinfo,
	      				new TypeToken<ArrayList<SignSkusBean>>(){}.getType());	
		      	for(int i=0;i<list.size();i++){
		      		if(list.get(i).skutype.equals("4")){
		      			calcQuantity =list.get(i).calcquantity;
						days =list.get(i).days;
		      		}else{
		      			giftName =list.get(i).calcquantity;
		      			validDate =list.get(i).days;
		      		}
		      	}
		      	// days and calcQuantity must hold integers by now; if parseInt fails, the catch
		      	// below leads to the daodan dialog.
		      	SignShareBean bean=new SignShareBean(Integer.parseInt(days),Integer.parseInt(calcQuantity));
		      	if(bean.getPresent()>0){
		      		showSignSuccess(bean,giftName,validDate);
		      		return;
		      	}
        	}
		} catch (Exception e) {
		    	 e.printStackTrace();
		}
		 showDaodanDialog(giftName,validDate);
	}
	
	/**
	 * Reuses days and calcQuantity stored by the last handleSkusResponse rather than reading them
	 * from this response; on a non-200 code or any exception, no dialog is shown.
	 */
	public void handleShareResponse(String t) {
		try {
			if ("200".equals(CommonUtils.getJsonValue(t, "code"))) {
			    	SignShareBean bean=new SignShareBean(Integer.parseInt(days),Integer.parseInt(calcQuantity));
			    	if(bean!=null&&bean.getPresent()>0){
			    		showShareSuccess(bean);
			      		return;
			      	}
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Its button dismisses the dialog and starts a share with request id 10002; the isFinishing
	 * check keeps a dialog from being shown on an activity that is closing.
	 */
	public void showSignSuccess(SignShareBean bean,String giftName,String validDate){
		signInDialog = new SignInDialog(this);
    	signInDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
    	signInDialog.setGift(String.format(getResources().getString(R.string.sigin_gift_tip), giftName));
    	signInDialog.setValidDate(String.format(getResources().getString(R.string.validDate_days),validDate));
    	signInDialog.setBtnText(String.format(getResources().getString(R.string.sigin_share_btn_text),String.valueOf(bean.getPresent())));
		signInDialog.setCancelable(true);
		signInDialog.setCanceledOnTouchOutside(true);
		signInDialog.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				MobclickAgent.onEvent(BookStoreActivity.this, "check_share","签到分享点击");
		    	signInDialog.dismiss();
		    	shareSignIn("signshare", 10002);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if (!isFinishing()) {
			signInDialog.show();
		}
	}
	
	/**
	 * Replaces any earlier daodanDialog reference; onDestroy dismisses only the latest one.
	 */
	public void showDaodanDialog(String giftname,String validDate){
		daodanDialog = new GetDaodanDialog(this,giftname,validDate);
		if (!isFinishing()) {
			daodanDialog.show();
		}
		
	}
	
	/**
	 * State 2 turns the dialog into a share-success notice whose only button closes it.
	 */
	public void showShareSuccess(SignShareBean bean){
		signInDialog = new SignInDialog(this);
		signInDialog.setState(2);
		signInDialog.setTitle(getResources().getString(R.string.sigin_share_suc_title));
    	signInDialog.setGift(String.format(getResources().getString(R.string.sigin_gift_tip), String.valueOf(bean.getPresent())));
    	signInDialog.setValidDate(String.format(getResources().getString(R.string.validDate_days),String.valueOf(bean.getDays())));
    	signInDialog.setBtnText(getResources().getString(R.string.know));
		signInDialog.setCancelable(true);
		signInDialog.setCanceledOnTouchOutside(true);
		signInDialog.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
		    	signInDialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if (!isFinishing()) {
			signInDialog.show();
		}
	}
	
	/**
	 * Hands the share text, a download page, a logo image and the "check_share" analytics tag to
	 * AppInstallUtils.share.
	 */
	public void shareSignIn(String type,int requestId){
		AppInstallUtils.share(this, type, requestId, getResources().getString(R.string.sharesoftcontent),
				"https://m.comics.example/download.html", "http://img.comics.example/book/logo/logo3.jpg", "check_share");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Both dialogs are dismissed before the activity goes away so they do not outlive its
		// window; unregistering stops EventBus from calling into a destroyed activity.
		DialogUtil.dismiss(signInDialog);
		DialogUtil.dismiss(daodanDialog);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Any exception thrown by the default back handling is swallowed, so the press is silently
		// ignored.
		try {
			super.onBackPressed();
		} catch (Exception e) {
		}
	}

}
