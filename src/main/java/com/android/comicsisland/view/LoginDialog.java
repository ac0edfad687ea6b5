/*
 * Login choice dialog with two options and a close text. Callers register the two option listeners
 * with the setters, then onCreate inflates the layout, attaches those listeners, and makes the
 * close text dismiss the dialog.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 登录选项框
 * */
public class LoginDialog extends Dialog{
	private TextView cancle;//关闭
	private TextView freeLogin;//会员直接登录
	private TextView settingPwdLogin;//设置密码登录
	private View.OnClickListener onFreeListener;
	private View.OnClickListener onSettingListener;
	
	public LoginDialog(Context context) {
		super(context,R.style.CommonDialog);
	}
	
	/**
	 * This must be called before the dialog is first shown, because onCreate reads the listener
	 * only once; a later call does not reach the button.
	 */
	public void setOnFreeLoginListener(View.OnClickListener onFreeListener){
		this.onFreeListener=onFreeListener;
	}
	public void setOnSettingPwdListener(View.OnClickListener onSettingListener){
		this.onSettingListener=onSettingListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_layout);
		cancle=(TextView)findViewById(R.id.login_dialog_cancel);
		freeLogin=(TextView)findViewById(R.id.free_login_pwd);
		settingPwdLogin=(TextView)findViewById(R.id.setting_pwd_dialog);		
		// A null listener leaves that text with no click handler.
		freeLogin.setOnClickListener(onFreeListener);
		settingPwdLogin.setOnClickListener(onSettingListener);	
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The enter and exit calls bracket the click for the NetworkBench tracing agent,
				// with dismiss running between them.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
}
