/*
 * Lists the chapters bought in a batch purchase. The list arrives as a serialized list under
 * "list" inside the "bundle" extra. It reuses the auto-buy settings layout with its own title.
 * ProductAdapter shows one row per PayProductLine, formatted from the book and chapter names, with
 * a footer view at the end.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.bean.PayProductLine;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.BaseSingleLayoutAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PayRecordDetailActivity extends BaseActivity {
    private Button backButton;
    private TextView titleText;
    /**
     * Stays an empty list when the Intent carries no bundle; otherwise it is replaced by the list
     * from the bundle.
     */
    private List<PayProductLine> productLines = new ArrayList<PayProductLine>(); // 购买详情的数据源
    private RecyclerView recyclerView;   // 购买详情的列表
    private ProductAdapter adapter;
    private View footerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen uses the auto-buy settings layout, so the back button, title and list are
        // found by that layout's ids.
        setContentView(R.layout.activity_autobuy_setting);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if ( bundle != null){
            productLines = (List<PayProductLine> )bundle.getSerializable("list");
        }
        initViews();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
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

    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleText = (TextView) findViewById(R.id.more_title_iv);
        titleText.setText("批量购买详情");

        // 设置购买详情显示
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        adapter = new ProductAdapter(R.layout.pay_record_detail_item);
        recyclerView.setAdapter(adapter);
        // The adapter gets the list that onCreate read, before the layout manager and footer are
        // attached.
        adapter.setData(productLines);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The footer is added after the data, so it follows the last product row.
        adapter.addFooterView(footerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The first back press finishes the screen and returns false instead of calling the base
        // class; repeats and other keys go to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            this.finish();
            flag = false;
        }else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 购买详情的适配器
    public class ProductAdapter extends BaseSingleLayoutAdapter<PayProductLine, ProductAdapter.ProductViewHolder> {

        public ProductAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public ProductViewHolder onCreateHolder(View v) {
            return new ProductViewHolder(v);
        }

        @Override
        public void onBindItem(ProductViewHolder holder, PayProductLine item, int position) {
            // Each row fills the product_name_detail format with the book name and then the
            // chapter name.
            holder.nameText.setText(String.format(getString(R.string.product_name_detail), item.bookname, item.chaptername));
        }

        public class ProductViewHolder extends BaseViewHolder {
            TextView nameText;

            public ProductViewHolder(View itemView) {
                super(itemView);
                // The row text comes from the view with id text in pay_record_detail_item.
                nameText = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }
}
