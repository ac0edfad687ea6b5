/*
 * A dialog for the download directory. InitView builds a centred title and an edit field prefilled
 * with curPath, and attaches the buttons, so it has to run before show(). With flag 0 the user
 * types a path, which OK accepts only if external storage is mounted and the text starts with the
 * storage root; the accepted path goes to ChangePathActivity.mContext.settingTitle. With flag 1
 * the field is read-only, and OK passes curPath to Tools.inputSP under "DownloadPath"/"path" and
 * then finishes that activity. Both branches rely on ChangePathActivity.mContext being set.
 */
package com.android.comicsisland.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.ChangePathActivity;
import com.android.comicsisland.tools.Tools;

import java.io.File;

public class EnterPathDialog extends AlertDialog{
	
	Context context;
	String curPath;
	/**
	 * 0 lets the user type a path; 1 shows curPath read-only for confirmation; any other value
	 * makes OK just dismiss.
	 */
	int flag;
	
	public EnterPathDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public EnterPathDialog(Context context,String curPath,int flag) {
		super(context);
		this.context = context;
		this.curPath = curPath;
		this.flag = flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	 public void InitView(){
	    TextView titleTip = new TextView(context);
        titleTip.setGravity(Gravity.CENTER);
        titleTip.setTextSize(20);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        final EditText enterPath = new EditText(context);
        enterPath.setText(curPath);
        layout.addView(enterPath,pm);
        layout.setGravity(Gravity.CENTER);
        // In confirm mode the field cannot take focus, so the value OK saves stays curPath.
        if(flag == 1){
        	enterPath.setFocusable(false);
        	titleTip.setText("确认修改下载目录？");
        }else{
        	titleTip.setText("请输入下载存储目录");
        }
        this.setCustomTitle(titleTip);
	    this.setView(layout);	    
	    
	    this.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (flag) {
						case 0://输入目录地址
							String state = Environment.getExternalStorageState(); 
							if(Environment.MEDIA_MOUNTED.equals(state)){  
								File sdcardDir =Environment.getExternalStorageDirectory();
								// Only paths under the external storage root are accepted; for
								// example, with root /mnt/sdcard, /mnt/sdcard/comics passes and
								// /data/comics shows the invalid-path toast.
								if(enterPath.getText().toString() != null && enterPath.getText().toString().startsWith(sdcardDir.toString())){
									ChangePathActivity.mContext.settingTitle(enterPath.getText().toString());
								}else{
									Toast.makeText(ChangePathActivity.mContext, "不是有效路径", Toast.LENGTH_SHORT).show();
								}
							}else{  
								Toast.makeText(ChangePathActivity.mContext,"请插入存储卡",Toast.LENGTH_SHORT).show(); 
							}
							break;

						case 1://确定修改
							// Saves curPath rather than the field text, then closes
							// ChangePathActivity.
							Tools.inputSP(context,"DownloadPath", "path", curPath);
							Toast.makeText(ChangePathActivity.mContext, "修改下载目录成功", Toast.LENGTH_SHORT).show();
							ChangePathActivity.mContext.finish();
							break;
						default:
							break;
						}
						
						// The dialog closes after every OK, including a rejected path, so the user
						// has to reopen it to try again.
						dialog.dismiss();
					}
				});
		this.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	 }
}
