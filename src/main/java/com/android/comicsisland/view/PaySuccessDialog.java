/*
 * Payment-success dialog inflated in the constructor. The layout's own image and texts are kept
 * when openVip is true; for a balance top-up, initView swaps the image and both button texts for
 * recharge resources.
 */
package com.android.comicsisland.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class PaySuccessDialog extends Dialog{
	private ImageView imageView;
	private TextView back;
	private TextView continueBuy;
	/**
	 * This must be set before initView, which runs from the constructor and reads it only once.
	 */
	private boolean openVip;
	private Context context;
	
	public PaySuccessDialog(Context context,boolean openVip) {
		super(context, R.style.CommonDialog);
		this.openVip=openVip;
		// Kept so that initView can resolve string resources during construction.
		this.context = context;
		initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	private void initView(){
		View contView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_success, null);
		imageView = (ImageView ) contView.findViewById(R.id.imageView);
		back = (TextView ) contView.findViewById(R.id.back);
		continueBuy = (TextView ) contView.findViewById(R.id.continue_buy);
		// For the VIP case nothing is overridden, so the image and both texts keep their layout
		// defaults.
		if(!openVip){//余额充值
			imageView.setBackgroundResource(R.drawable.recharge_success);
			back.setText(context.getString(R.string.back_continue_read));
			continueBuy.setText(context.getString(R.string.pay_continue));
		}
		super.setContentView(contView);
	}
	
}
