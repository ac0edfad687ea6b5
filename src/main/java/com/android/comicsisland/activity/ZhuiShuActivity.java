/*
 * Lists books from an outside book-list service and hands a tapped book to another installed app's
 * book-info screen. onCreate builds the image options, then initViews wires the list to a
 * BookListAdapter, then loadBookList makes a GET request through the inherited doGet. The reply is
 * parsed in onRequestError and fills the adapter. If the other app cannot be started, a dialog is
 * shown instead, wired to ZhuiShuDismissClickListener and ZhuiShuUmengClickListener.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookListAdapter;
import com.android.comicsisland.bean.BookListBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ZhuiShuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button backButton;
    private ListView listView;
    private BookListAdapter adapter;
    /**
     * The endpoint for the list request; the target parameter is added in loadBookList.
     */
    private String bookListUrl = "http://api.zhuishushenqi.com/outside/book-list";
    private DisplayImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuishu);
        // Covers show the loading_bookrack drawable while loading, for an empty URI and on
        // failure. They are cached in memory and on disk and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // initViews must run first, because the adapter has to exist before a reply arrives and
        // fills it.
        initViews();
        loadBookList();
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
        backButton = ((Button) findViewById(R.id.back));
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter shares the inherited imageLoader with the options built in onCreate.
        adapter = new BookListAdapter(imageOptions, imageLoader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    /**
     * With no network the request is not made; a toast reports the error and the list stays empty.
     */
    private void loadBookList() {
        if (CommonUtils.isNetworkAvailable(ZhuiShuActivity.this)) {
            // params is shared with the base class, so it is cleared first to keep entries from an
            // earlier request out of this one.
            params.clear();
            params.put("target", "comicIsland");
            // -1 is passed as the request type to doGet.
            doGet(bookListUrl, true, ZhuiShuActivity.this, -1);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply text is handled here. The list is only replaced when it parses, ok is true and
     * books is not empty, so a failed or empty reply leaves the current rows in place. Parse
     * errors are caught and printed.
     */
    @Override
    protected void onRequestError(String string, int type) {
        super.onRequestError(string, type);
        try {
            BookListBean bean = JsonUtils.fromJson(string, BookListBean.class);
            if (bean != null && bean.ok) {
                List<BookListBean.ZhuiShuBean> list = bean.books;
                if (list != null && !list.isEmpty()) {
                    if (adapter != null) {
                        adapter.setBooks(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back closes the screen. The method returns true for every key, so other keys are
        // consumed here and never reach the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's item at position is cast to ZhuiShuBean, so the adapter must hold those
        // beans.
        BookListBean.ZhuiShuBean book = (BookListBean.ZhuiShuBean) adapter.getItem(position);
        openBookInfo(book);
        MobclickAgent.onEvent(ZhuiShuActivity.this, "zhuishu", getString(R.string.umeng_list_click));
    }

    /**
     * Starts the outside app's BookInfoActivity by explicit component, passing the bean's _id as
     * book_id.
     */
    public void openBookInfo(BookListBean.ZhuiShuBean book) {
        ComponentName componentName = new ComponentName("com.ushaqi.zhuishushenqi",
                "com.ushaqi.zhuishushenqi.ui.BookInfoActivity");
        Intent intent = new Intent();
        intent.putExtra("book_id", book._id);
        intent.setComponent(componentName);
        // If the activity cannot be started, for example because that app is not installed, the
        // exception leads to the down_dialog prompt instead.
        try {
            startActivity(intent);
        } catch (Exception e) {
            View view = View.inflate(ZhuiShuActivity.this, R.layout.down_dialog, null);
            Dialog dialog = new AlertDialog.Builder(ZhuiShuActivity.this).create();
            // The dialog is shown before its content is replaced, because the window content is
            // only set up on show and would otherwise overwrite the custom view.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(view);
            WindowManager.LayoutParams lParams = window.getAttributes();
            WindowManager m = window.getWindowManager();
            Display display = m.getDefaultDisplay();
            // The dialog takes 80% of the display width; on a 1080-pixel-wide display that is
            // (int)(1080 * 0.8f) = 864 pixels.
            lParams.width = (int) (display.getWidth() * 0.8f);
            window.setAttributes(lParams);
            Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
            Button btnSure = (Button) view.findViewById(R.id.btn_sure);
            // Cancel only dismisses the dialog; the sure button gets ZhuiShuUmengClickListener
            // with the same dialog.
            btnCancle.setOnClickListener(new ZhuiShuDismissClickListener(this, dialog));
            btnSure.setOnClickListener(new ZhuiShuUmengClickListener(this,
                    dialog));
        }
    }

}
