/*
 * Shows a dialog that lists the chapters still to be bought, lets the user tick them one by one or
 * all at once, and keeps a running price total split between the mhjuan and daodan amounts. The
 * constructor copies and filters the part list, then builds the whole view, so every widget exists
 * before show(). The selection is held in each PartInfoBean's isCheck flag, which the select-all
 * box, row clicks, setTotialPrice and getSelectPart all read or write. The buy action comes from
 * the caller through setBuyClickListener.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuyAllPartDialog extends Dialog implements View.OnClickListener {
    /**
     * This dialog's own copy of the caller's list; filterPart removes entries from this copy only,
     * so the list passed in keeps all of its entries.
     */
    private List<PartInfoBean> partList = new ArrayList<PartInfoBean>();
    private Context context;
    private ListView listView;
    private ImageView cancle;
    private TextView btnBuy;
    private TextView total;
    private CheckBox checkBox;
    private MyAdapter adapter;
    /**
     * mhjuan and daodan are decimal amount strings. Each use multiplies the value by 100 and
     * truncates it to int, so "1.5" becomes 150, and a non-numeric string makes Float.parseFloat
     * throw NumberFormatException.
     */
    private String mhjuan;
    private String daodan;
    private TextView mhjAndDaodan;
    private TextView balance = null;

    public BuyAllPartDialog(Context context, List<PartInfoBean> list, String mhjuan, String daodan) {
        super(context, R.style.CommonDialog);
        this.context = context;
        // list must not be null, or addAll throws NullPointerException.
        this.partList.addAll(list);
        this.mhjuan = mhjuan;
        this.daodan = daodan;
        // Filtering runs before initView, so the first total and the adapter see only parts that
        // can still be bought.
        filterPart();
        initView();
    }

    /**
     * 过滤已购买的和没有价格的章节
     */
    private void filterPart() {
        if (partList != null && !partList.isEmpty()) {
            Iterator<PartInfoBean> iterator = partList.iterator();
            while (iterator.hasNext()) {
                PartInfoBean bean = iterator.next();
                // A part is dropped when buy is "1" or when it has no currentprice.
                if (TextUtils.equals(bean.buy, "1") || TextUtils.isEmpty(bean.currentprice)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buy_allpart, null);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        cancle = (ImageView) view.findViewById(R.id.cancle);
        btnBuy = (TextView) view.findViewById(R.id.buy);
        total = (TextView) view.findViewById(R.id.total);
        mhjAndDaodan = (TextView) view.findViewById(R.id.mhj);
        balance = (TextView) view.findViewById(R.id.balance);
        // The balance is shown in hundredths: mhjuan "2.5" gives 250, and an empty or null string
        // gives 0.
        int buyJuan = TextUtils.isEmpty(mhjuan) ? 0 : (int) (100 * Float.parseFloat(mhjuan));
        int buyDao = TextUtils.isEmpty(daodan) ? 0 : (int) (100 * Float.parseFloat(daodan));
        balance.setText(String.format(context.getString(R.string.mhj_and_daodan), buyJuan, buyDao));
        // total and mhjAndDaodan are already looked up above, so the first total is written into
        // the views; an empty partList leaves both texts unchanged.
        setTotialPrice(partList);
        listView = (ListView) view.findViewById(R.id.gridView);
        // The list height is fixed at half the screen height, however many parts there are.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(context) / 2);
        listView.setLayoutParams(layoutParams);
        cancle.setOnClickListener(this);
        super.setContentView(view);
        // Restores the saved select-all choice. setChecked runs before the listener is attached,
        // so restoring it does not change any part's isCheck flag.
        boolean isLockAll = SpUtils.getBoolean(context, "com.android.comicsisland", "auto_buy_next_part", false);
        checkBox.setChecked(isLockAll);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box sets isCheck on every remaining part and unticking clears all of
                // them, so choices made earlier by row clicks are overwritten either way.
                if (isChecked) {
                    if (partList != null && !partList.isEmpty()) {
                        for (int i = 0, size = partList.size(); i < size; i++) {
                            partList.get(i).isCheck = true;
                        }
                    }
                } else {
                    for (int i = 0, size = partList.size(); i < size; i++) {
                        partList.get(i).isCheck = false;
                    }
                }
                // The adapter is created after this listener is attached, and this check guards a
                // toggle that happens before it exists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    setTotialPrice(adapter.getList());
                }
            }
        });
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        adapter.addList(partList);
    }

    /**
     * 设置购买按钮的点击事件
     */
    public void setBuyClickListener(View.OnClickListener l) {
        if (btnBuy != null) {
            btnBuy.setOnClickListener(l);
        }
    }

    /**
     * Sums the currentprice of the ticked parts in hundredths, writes the sum to total, then
     * splits it so that mhjuan covers as much as it can and daodan covers the rest. An empty or
     * null list returns without touching either view.
     */
    private void setTotialPrice(List<PartInfoBean> list) {
        int totalPrice = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = 0, size = list.size(); i < size; i++) {
                PartInfoBean bean = list.get(i);
                if (bean.isCheck) {
                    int price = TextUtils.isEmpty(bean.currentprice) ? 0 : (int) (100 * Float.parseFloat(bean.currentprice));
                    totalPrice += price;
                }
            }
            if (total != null) {
                total.setText(String.valueOf(totalPrice));
            }
            // Example with mhjuan "1.5" (150): a total of 200 shows 150 and 50, and a total of 120
            // shows 120 and 0.
            int mhj = TextUtils.isEmpty(mhjuan) ? 0 : (int) (100 * Float.parseFloat(mhjuan));
            int dao = 0;
            if (mhj - totalPrice >= 0) {
                mhj = totalPrice;
                dao = 0;
            } else {
                dao = totalPrice - mhj;
            }
            if (mhjAndDaodan != null) {
                mhjAndDaodan.setText(String.format(context.getString(R.string.price_mhj_daodan), mhj, dao));
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this listener; any other id falls through.
        switch (v.getId()) {
            case R.id.cancle: // 关闭
                // Records a vip_click analytics event with the cancel label before closing.
                MobclickAgent.onEvent(context, "vip_click", context.getString(R.string.cancle));
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 获取选中的章节
     */
    public List<PartInfoBean> getSelectPart() {
        // Returns the ticked parts. It gives an empty list when there are parts but none is
        // ticked, and null when there is no adapter or no parts at all, so callers must handle
        // both cases.
        if (adapter != null) {
            return adapter.getPart();
        }
        return null;
    }

    class MyAdapter extends BaseListAdapter<PartInfoBean> {

        @Override
        public int getContentView() {
            return R.layout.item_all_part;
        }

        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            final TextView part = (TextView) getView(convertView, R.id.part);
            TextView price = (TextView) getView(convertView, R.id.price);
            CheckBox checkBox = (CheckBox) getView(convertView, R.id.checkBox);
            final PartInfoBean bean = getItem(position);
            part.setText(bean.getName());
            // Uses the same times-100 conversion as the total, so a currentprice of "0.5" shows
            // 50.
            int priceFen = TextUtils.isEmpty(bean.currentprice) ? 0 : (int) (100 * Float.parseFloat(bean.currentprice));
            price.setText(String.format(context.getString(R.string.price_daodan), priceFen));
            // The row checkbox only mirrors isCheck; taps are handled by the row's click listener
            // below.
            checkBox.setChecked(bean.isCheck);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap flips only this bean, redraws the rows and recomputes the total from
                    // the adapter's list; the select-all box is not updated.
                    bean.isCheck = !bean.isCheck;
                    notifyDataSetChanged();
                    setTotialPrice(list);
                }
            });
        }

        public List<PartInfoBean> getPart() {
            List<PartInfoBean> list = null;
            if (this.list != null && !this.list.isEmpty()) {
                list = new ArrayList<PartInfoBean>();
                for (PartInfoBean bean : this.list) {
                    if (bean.isCheck) {
                        list.add(bean);
                    }
                }
            }
            return list;
        }
    }
}
