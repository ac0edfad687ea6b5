/*
 * A purchase dialog that lists payment methods in a grid and reports which one the user picked.
 * The constructor inflates and wires every view, so callers can set price and order text right
 * away. Callers should call setDaodanPrice before showPay, because it can turn off the daodan
 * option, then attach a buy listener. Tapping a cell checks only that cell and writes its type
 * into payType, which the adapter shares with the dialog. Dismissing the dialog also finishes the
 * hosting activity.
 */
package com.android.comicsisland.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PayTypeBean;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.MyGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
@SuppressLint("InflateParams")
public class VipPayDialog extends Dialog implements View.OnClickListener {

	private ImageView cancle;
	private MyGridView mGridView;
	private MyAdapter mAdapter = null;
	private TextView orderInfo, orderPrice, orderPay, daodan, overDaodan, sourcePrice;
	private Context context;
	/**
	 * Backing list handed to the adapter by setList; showPay appends to it without clearing it
	 * first.
	 */
	private List<PayTypeBean> dataList = new ArrayList<PayTypeBean>();
	/**
	 * Stays empty until a grid cell is tapped; getPayType then falls back to the first listed
	 * type.
	 */
	private String payType = "";
	/**
	 * Written by setDaodanPrice and read by showPay, so it only has an effect if setDaodanPrice
	 * runs first.
	 */
	private boolean showDaodanPay = true;
	
	public static final String PAY_TYPE_WEIXIN = "weixin";
	public static final String PAY_TYPE_ALIPAY = "alipay";
	public static final String PAY_TYPE_SMS = "sms";
	public static final String PAY_TYPE_BANK = "bank";
	public static final String PAY_TYPE_RDO = "rdo";
	public static final String PAY_TYPE_QPAY = "qpay";
	public static final String PAY_TYPE_DAODAN = "daodan";

	/**
	 * The context must be an Activity, because dismiss casts it to one.
	 */
	public VipPayDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_vip_buy, null);
		daodan = (TextView)view.findViewById(R.id.daodan);
		overDaodan = (TextView)view.findViewById(R.id.daodan_over);
		mGridView = (MyGridView)view.findViewById(R.id.pay_gridview);
		cancle = (ImageView)view.findViewById(R.id.cancle);
		orderInfo = (TextView)view.findViewById(R.id.duration);
		orderPrice = (TextView)view.findViewById(R.id.price);
		sourcePrice = (TextView)view.findViewById(R.id.sourcePrice);
		orderPay = (TextView)view.findViewById(R.id.buy);
		super.setContentView(view);
		cancle.setOnClickListener(this);
		
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * 动态添加支付方式
	 * @param list	 支付类型集合
	 */
	public void showPay(List<String> list){
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				// Strings that match no case, including the bank, rdo and qpay constants, add no
				// entry.
				switch (list.get(i)) {
				case PAY_TYPE_WEIXIN:
					dataList.add(new PayTypeBean(context.getString(R.string.login_weixin), PAY_TYPE_WEIXIN, R.drawable.pay_weixin, false));
					break;
				case PAY_TYPE_ALIPAY:
					dataList.add(new PayTypeBean(context.getString(R.string.pay_alipay), PAY_TYPE_ALIPAY, R.drawable.pay_alipay, false));
					break;
				case PAY_TYPE_SMS:
					dataList.add(new PayTypeBean(context.getString(R.string.pay_sms), PAY_TYPE_SMS, R.drawable.pay_sms, false));
					break;
				case PAY_TYPE_DAODAN:
					if (showDaodanPay) {
						dataList.add(new PayTypeBean(context.getString(R.string.daodan), PAY_TYPE_DAODAN, R.drawable.daodan_big, false));
					}
					break;
				default:
					break;
				}
			}
		}
		
		// The first entry is shown as checked, which matches the fallback in getPayType.
		if (!dataList.isEmpty()) {
			dataList.get(0).isCheck = true;
		}
		if (mAdapter != null) {
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}
      
	public void setSourcePrice(String price) {
		if (sourcePrice != null) {
			sourcePrice.setText(price);
			// setFlags replaces every paint flag with strike-through plus anti-alias, so the
			// original price is drawn crossed out.
			sourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		}	}
	public void setOrderInfo(String info) {
		if (orderInfo != null) {
			orderInfo.setText(info);
		}
	}
	
	public void setDaodanPrice(String sourcePrice, String daodanNum, String packtype){
		// For recharge packages both balance lines are hidden and showDaodanPay is left true.
		if (TextUtils.equals(packtype,"recharge")){
			daodan.setVisibility(View.GONE);
			overDaodan.setVisibility(View.GONE);
		}else {
			if (TextUtils.isEmpty(sourcePrice) || TextUtils.isEmpty(daodanNum)){
				return ;
			}
			// Both amounts are scaled to hundredths and truncated, e.g. a price of "1.5" gives 150
			// and a balance of "2" gives 200. Since 200 >= 150, both lines are shown.
			int payNum = (int) (NumberUtils.parseFloat(sourcePrice) * 100);
			int daodan = (int) (NumberUtils.parseFloat(daodanNum) * 100);
			if (daodan >= payNum) {
				this.daodan.setVisibility(View.VISIBLE);
				this.daodan.setText(String.format(context.getString(R.string.buy_bip_daodan_price), payNum));
				this.overDaodan.setVisibility(View.VISIBLE);
				this.overDaodan.setText(String.format(context.getString(R.string.over_daodan), daodan));
			} else {
				// This only affects later showPay calls; entries already in the grid stay.
				showDaodanPay = false;
			}
		}
	}
	
	public void setOrderPrice(String price) {
		if (orderPrice != null) {
			orderPrice.setText(price);
		}
	}
		
	public void setBuyListener(View.OnClickListener listener) {
		orderPay.setOnClickListener(listener);
	}
	
	public String getPayType() {
		// The first entry's type is stored, so later calls return it even after the list changes.
		if (TextUtils.isEmpty(payType) && !dataList.isEmpty()) {
			payType = dataList.get(0).type;
		}
		return payType;
	}
	
	class MyAdapter extends BaseListAdapter<PayTypeBean> {

		@Override
		public int getContentView() {
			return R.layout.dialog_pay_item;
		}

		/**
		 * Removes every entry with a matching type. If the removed entry was checked, no other
		 * entry becomes checked and payType keeps its value.
		 */
		public void removePayType(String type) {
			Iterator<PayTypeBean> it = list.iterator();
			while (it.hasNext()) {
				if (TextUtils.equals(type, it.next().type)) {
					it.remove();
				}
			}
			notifyDataSetChanged();
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void initView(View v, final int position, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout)getView(v, R.id.layout);
			TextView name = (TextView)getView(v, R.id.textView);
			PayTypeBean itemdata = getItem(position);
            if (itemdata.isCheck) {
            	layout.setBackgroundResource(R.drawable.vip_days_progress);
			}else{
				layout.setBackgroundResource(R.drawable.vip_days_normal);
			}
			name.setText(itemdata.name);
			// setCompoundDrawables needs explicit bounds, so the bounds are set to the drawable's
			// minimum size.
			Drawable drawable = context.getResources().getDrawable(itemdata.id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			name.setCompoundDrawables(drawable, null, null, null);
            layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Checks only the tapped position, unchecks every other one, records the type,
					// and sends an analytics event with the item name.
					for (int i = 0; i < list.size(); i++) {
						PayTypeBean item = list.get(i);
						if (position==i) {
							item.isCheck = true;
							payType = item.type;
							MobclickAgent.onEvent(context, "vip_click",item.name);
						}else {
							list.get(i).isCheck = false;
						}
					}
					notifyDataSetChanged();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
    
	@Override
	public void dismiss() {
		super.dismiss();
		// A context that is not an Activity would throw ClassCastException at this cast.
		if (context != null) {
			Activity activity = (Activity) context;
			if (activity!=null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.cancle:
			// The event label appends payType to the cancel text. payType is empty if no cell was
			// tapped.
			MobclickAgent.onEvent(context,"vip_click",context.getString(R.string.cancel)+payType);
			dismiss();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
