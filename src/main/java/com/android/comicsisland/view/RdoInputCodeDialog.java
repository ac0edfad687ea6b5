/*
 * Verification-code entry dialog for a product purchase. The constructor inflates the content and,
 * when a product bean is given, fills the name, price, phone and notice texts from formatted
 * string resources. Callers then attach cancel, confirm and get-code listeners through the
 * setters, may relabel the get-code button, and read the trimmed code with getCode. No button has
 * a listener until the caller sets one, so cancel does not close the dialog by itself.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ProductInfoBean;

public class RdoInputCodeDialog extends Dialog {
	private TextView cancle;// 取消
	private TextView ok;// 确定
	private EditText input;// 输入验证码
	private TextView productName;//商品名
	private TextView productPrice;//商品价格
	private TextView phoneNumber;//输入的手机号
	private Button btnGetCode;//获取验证码
	private TextView notice;//提示
	private ProductInfoBean productInfoBean;
	private String mobile;
	private Context context;

	public RdoInputCodeDialog(Context context,ProductInfoBean productInfoBean,String mobile) {
		super(context, R.style.CommonDialog);
		this.productInfoBean = productInfoBean;
		this.mobile = mobile;
		this.context = context;
		// The fields are assigned before initView because it reads them while filling the texts.
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		View contView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_input_code, null);
		input = (EditText) contView.findViewById(R.id.input);
		productName = (TextView)contView.findViewById(R.id.productName);
		productPrice = (TextView)contView.findViewById(R.id.productPrice);
		phoneNumber = (TextView)contView.findViewById(R.id.phoneNumber);
		btnGetCode = (Button)contView.findViewById(R.id.getCode);
		notice = (TextView)contView.findViewById(R.id.notice);
		cancle = (TextView) contView.findViewById(R.id.cancle);
		ok = (TextView) contView.findViewById(R.id.ok);
		// With a null bean all four texts keep their layout defaults, and the phone line is
		// skipped as well, even though mobile is passed separately.
		if(productInfoBean != null){
			productName.setText(String.format(context.getString(R.string.product_name), productInfoBean.name));
			// The current price fills both the price line and the notice line, with one format
			// argument each.
			productPrice.setText(String.format(context.getString(R.string.pay_price), productInfoBean.currentprice));
			phoneNumber.setText(String.format(context.getString(R.string.phone_number), mobile));
			notice.setText(String.format(context.getString(R.string.product_notice), productInfoBean.currentprice));
		}
		super.setContentView(contView);
	}

	/**
	 * 设置对话框 取消 按钮的监听器
	 */
	public void setCancleClickListener(View.OnClickListener onClickListener) {
		// Views are bound in the constructor, so this check fails only if the layout has no such
		// id, in which case the call does nothing.
		if (cancle != null) {
			cancle.setOnClickListener(onClickListener);
		}

	}
	/**
	 * 设置对话框 确定 按钮的监听器
	 */
	public void setOkClickListener(View.OnClickListener onClickListener) {
		if (ok != null) {
			ok.setOnClickListener(onClickListener);
		}
	}
	/**
	 * 设置 获取验证码 按钮的监听器
	 */
	public void setGetCodeClickListener(View.OnClickListener onClickListener) {
		if (btnGetCode != null) {
			btnGetCode.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Changes the get-code button's label, and does nothing if the button was not found.
	 */
	public void setCodeButtonText(String text){
		if(btnGetCode != null){
			btnGetCode.setText(text);
		}
	}
	/**
	 * 获取输入的验证码
	 */
	public String getCode() {
		// The input is trimmed, so surrounding spaces are dropped; an empty field gives an empty
		// string, and null is returned only if the input view is missing.
		return (input != null) ? input.getText().toString().trim() : null;
	}

	

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
