/*
 * Level-up dialog that shows the new level and the privileges tied to it. onCreate reads the
 * "level" extra and keeps the roles from ChatHelper.roleList whose level equals it. setupLayout
 * then picks a background and vertical offsets by how many roles matched, and bindRoleViews fills
 * one include slot per role with its icon and name. The back key or onClick finishes it.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**升级对话框
 * 注意：每次升级可临时显示的特权不能超过5个
 */
@NBSInstrumented
public class UpGradeDialogActivity extends BaseActivity {

	private LinearLayout textLayout;
	private LinearLayout privilegeLayout;
	private String level;
	private List<RoleBean> shownRoles = new ArrayList<RoleBean>();
	private List<RoleBean> allRoles = new ArrayList<RoleBean>();
	private List<RoleBean> levelRoles = new ArrayList<RoleBean>();
	private DisplayImageOptions imageOptions;
	/**
	 * Five fixed slots in the layout. The role count indexes into this array, so a level must have
	 * no more than five roles.
	 */
	private int[] includeIds = new int[]{R.id.include_1,R.id.include_2,R.id.include_3,R.id.include_4,R.id.include_5};
	/**
	 * Slot ids actually used, one per shown role. Its length sets how many slots bindRoleViews
	 * fills.
	 */
	private int[] visibleIds;
	private int privilegeCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_dialog_layout);
		
		imageOptions = new ImageOptionsBuilder().build(R.drawable.lv2_on);
		
		// level.equals is called on this value below, so callers must always pass the "level"
		// extra.
		level = this.getIntent().getStringExtra("level");
		allRoles.addAll(ChatHelper.roleList);
		int allRolesCount = allRoles.size();
		levelRoles = new ArrayList<RoleBean>();
		// Keeps only roles whose level field equals the extra exactly. A level with no matching
		// roles leaves privilegeCount at 0.
		for(int i=0;i<allRolesCount;i++){
			RoleBean role = ChatHelper.roleList.get(i);
			if(level.equals(role.level)){
				levelRoles.add(role);
			}
		}
		privilegeCount = levelRoles.size();
		
		setupLayout();
	}
	
	public void setupLayout(){
		ImageView imageView = (ImageView) findViewById(R.id.bg_image);
		textLayout = (LinearLayout) findViewById(R.id.lay_text);
		privilegeLayout = (LinearLayout) findViewById(R.id.lay_privilege);
		TextView textView=(TextView) findViewById(R.id.text_gone);
		RelativeLayout.LayoutParams laytext = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		RelativeLayout.LayoutParams layprivilege = (RelativeLayout.LayoutParams) privilegeLayout.getLayoutParams();
		int topText = 0;
		int topPrivilege = 0;
		// More than three roles uses the tallest background and offsets of 148 and 216 dp. One to
		// three roles uses the middle background with 170 and 253 dp. No roles uses the smallest
		// background, hides text_gone and sets the privilege offset to 0. dip2px converts these dp
		// values to pixels.
		if(privilegeCount>3){
			imageView.setImageResource(R.drawable.upgrade_3);
			topText = 148;
			topPrivilege = 216;
		}else if(privilegeCount>0){
			imageView.setImageResource(R.drawable.upgrade_2);
			topText = 170;
			topPrivilege = 253;
		}else{
			imageView.setImageResource(R.drawable.upgrade_1);
			textView.setVisibility(View.GONE);
			topText = 172;
			topPrivilege = 0;
		}
		laytext.setMargins(0, DensityUtils.dip2px(this, topText), 0, 0);
		layprivilege.setMargins(0, DensityUtils.dip2px(this, topPrivilege), 0, 0);
		TextView textview_privilege_many = (TextView) findViewById(R.id.upgrade_lv_number_privilege_many);
		// Appends the level to whatever text the layout already puts in this view.
		textview_privilege_many.append(level+"");
		
		
		// Copies the first privilegeCount slot ids and roles in the same order, so slot i always
		// shows shownRoles[i]. With 4 roles, include_1 to include_4 are used.
		visibleIds = new int[privilegeCount];
		for(int i=0;i<privilegeCount;i++){
			visibleIds[i] = includeIds[i];
			LogUtils.log("ids="+visibleIds[i], includeIds[i]+"");
			shownRoles.add(levelRoles.get(i));
		}
		
		// The margins were changed on the existing params objects. Setting them back makes the two
		// layouts apply the new values.
		textLayout.setLayoutParams(laytext);
		privilegeLayout.setLayoutParams(layprivilege);
		
		bindRoleViews();
	}
	
	private void bindRoleViews(){
		int length = visibleIds.length;
		for(int i=0;i<length;i++){
			// Only slots 0 to length-1 are made visible here. The other slots keep whatever
			// visibility the layout gives them.
			View view = findViewById(includeIds[i]);
			view.setVisibility(View.VISIBLE);
			ImageView iconView = (ImageView) view.findViewById(R.id._view_iv);
			TextView tv = (TextView) view.findViewById(R.id._tv);
			RoleBean role = shownRoles.get(i);
			imageLoader.displayImage(role.imageurl, iconView, imageOptions, null);
			tv.setText(role.name);
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
        	  finish();
        	  return true;
          }
		return super.onKeyDown(keyCode, event);
	}
	
	
	 public void onClick(View view) {
		 NBSEventTraceEngine.onClickEventEnter(view, this);
		 finish();
		 NBSEventTraceEngine.onClickEventExit();
	}
}
