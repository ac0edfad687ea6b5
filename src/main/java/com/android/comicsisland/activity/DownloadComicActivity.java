/*
 * Lets the user pick chapters ("parts") of one comic book, prices the selection, buys the parts
 * the user does not own yet, and then hands the chosen parts to the download service. onCreate
 * reads the book from the Intent and asks for the account. The first onResume builds the grid
 * adapter and shows the table of contents, taken from the Intent or fetched from the network.
 * Every change to the selection runs through updatePriceSummary, then showSummary, then
 * updateDownloadButton, which decides the button label and the hasEnoughBalance flag. The download
 * click reads that flag, buys the unowned parts, and starts downloading once the purchase
 * succeeds. Most methods share the fields selectedParts, partPrice, accountBean, voucherAmount,
 * isMonthly and isVipFree.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.PartListAdapter2;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BuyPartResultBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.bean.PartPriceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.CollectQuery;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.listener.PayHintListener;
import com.android.comicsisland.net.ActivityApiCallback;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.executor.TaskExecutor;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.BookAccessUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ListUtil;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.NumberParseUtil;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.BookPartComparator;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.SpaceItemDecoration;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 漫画下载
 *
 */
@NBSInstrumented
public class DownloadComicActivity extends BaseActivity implements View.OnClickListener, PayHintListener, OnItemClickListener {
    private TextView orderByView;
    private TextView totalPartView;
    private TextView selectedNumberView;
    private TextView storageSpaceView;
    private RecyclerView partRecyclerView;
    private PartListAdapter2 partAdapter;
    private MultiStateView stateView;

    private TextView totalPayPriceView;
    private TextView finalTotalPayPriceView;
    private TextView balanceView;
    private TextView vipUserTipView;
    private TextView balanceWarnTipView;
    private TextView loginView;
    private TextView downSureView;
    private TextView orderVipView;
    private TextView payLimitTipView;
    /**
     * True unless the book's chargetype is "1". When true, the present (bonus) balance counts
     * toward payment in updateDownloadButton, and updateVipTipHeight collapses the pay-limit tip.
     */
    private boolean isChargeable;
    /**
     * Part number passed in by the Intent. It is handed to the adapter, and showPartList uses it
     * to scroll to that part.
     */
    private String partId;
    /**
     * Price and discount info, fetched once by requestPartPrice. While it is null,
     * updatePriceSummary cannot price paid parts and showSummary skips its discount tips.
     */
    private PartPriceBean partPrice;
    private String storeBookId;
    private String recommendTip;
    /**
     * Number of vouchers from loadBalance. In updatePriceSummary each voucher covers one paid part
     * before any discounted price is charged.
     */
    private int voucherAmount;
    public DatabaseHelper downloadDb;


    /**
     * Parts the user has ticked. Select-all fills it with the adapter's own item objects, while
     * mergeCheckedState refreshes its beans from a newly loaded list.
     */
    private List<MhdPartBean> selectedParts = new ArrayList<>();

    private MhdBookBean bookBean;
    private MhdTocBean tocBean;
    private UserAccountBean accountBean;
    private Button backButton;
    private TextView allOrNotView;

    private boolean allSelected = false;
    private boolean descending = true;
    private boolean isMonthly = false;
    private boolean isVipFree = false;
    /**
     * Reset to true by each showSummary call and set to false by updateDownloadButton when the
     * balance cannot cover the final price; the download click reads it.
     */
    private boolean hasEnoughBalance = true;
    /**
     * The most recently loaded part list, kept so that onActivityResult can reapply the selection
     * after a refresh.
     */
    private List<MhdPartBean> allParts = new ArrayList<>();

    /**
     * Opens the database before initFromIntent, which uses it to sync download state. The first
     * showSummary call passes all zeros while partPrice is still null, so only the login hint and
     * the grey, empty download button are shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_download_comic);
        downloadDb = DatabaseHelper.getInstance(this);
        downloadDb.open();
        initViews();
        initFromIntent();
        requestUserAccount(AppConfig.user.uid);
        showSummary(0, 0, 0, 0, 0.0f);
        requestPayHint(this);
        refreshUserInfo(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (partAdapter == null) {
            loadBookData();
        } else {
            requestPartList();
        }

        if (!TextUtils.isEmpty(AppConfig.user.uid)) {
            loadBalance();
        }
    }

    /** Asks again for the signed-in user's balance (after a payment the account has changed). */
    private void refreshUserInfo(boolean paid) {
        // The boolean argument is not read. Guests (empty uid) never trigger a balance request.
        if (!TextUtils.isEmpty(AppConfig.user.uid)) {
            loadBalance();
        }
    }

    private void reportEvent(String event, String value) {
        EventReporter.reportEvent(this, event, value);
    }

    /** Keeps the book's download state ("1": parts were picked for download). */
    private void updateBookStatus(String bigBookId, String status) {
        saveSetting("download_status" + bigBookId, status);
    }

    /** Keeps which source book of the big book was downloaded, and whether it was read since. */
    private void updateBookRecord(String bigBookId, String bookId, boolean read) {
        saveSetting("download_book" + bigBookId, bookId);
        saveSetting("download_read" + bigBookId, String.valueOf(read));
    }

    /**
     * Fetches the voucher count for this book and rebuilds the balance text in hundredths. For
     * example, usingdeposit "12.5", usingpresent "3" and 2 vouchers display "1250+300+2".
     * voucherAmount is stored even when accountBean is still null; in that case
     * handleBalanceResponse writes the text later. Parse errors and request failures are
     * swallowed, so the previous text stays.
     */
    private void loadBalance() {
        ApiClient.getVoucherAmount(this, AppConfig.user.uid, storeBookId, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String content) {
                try {
                    String code = CommonUtils.getJsonValue(content, "code");
                    if ("200".equals(code)) {
                        String info = CommonUtils.getJsonValue(content, "info");
                        String amount = CommonUtils.getJsonValue(info, "amount");

                        if (!TextUtils.isEmpty(amount)) {
                            voucherAmount = Integer.parseInt(amount);
                            if (accountBean != null) {
                                StringBuilder va = new StringBuilder();
                                if (!TextUtils.isEmpty(accountBean.usingdeposit)) {
                                    int uing = (int) (NumberParseUtil.parseFloat(accountBean.usingdeposit) * 100);
                                    va.append(uing + "");
                                }
                                if (!TextUtils.isEmpty(accountBean.usingpresent)) {
                                    int uing = (int) (NumberParseUtil.parseFloat(accountBean.usingpresent) * 100);
                                    va.append("+" + uing + "");
                                }
                                if (voucherAmount != 0) {
                                    va.append("+" + voucherAmount + "");
                                }
                                balanceView.setText(va);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }

    // 初始化控件
    private void initViews() {
        // Only looks up views and attaches click listeners. The RecyclerView gets its adapter
        // later, in initPartAdapter.
        totalPartView = (TextView) findViewById(R.id.downloadComic_totalPart);
        selectedNumberView = (TextView) findViewById(R.id.downloadComic_selectedNumber);
        storageSpaceView = (TextView) findViewById(R.id.downloadComic_storageSpace);
        totalPayPriceView = (TextView) findViewById(R.id.downloadComic_totalPayPrice);
        finalTotalPayPriceView = (TextView) findViewById(R.id.downloadComic_finalTotalPayPrice);
        balanceView = (TextView) findViewById(R.id.downloadComic_balance);
        vipUserTipView = (TextView) findViewById(R.id.downloadComic_vipUserTip);
        balanceWarnTipView = (TextView) findViewById(R.id.downloadComic_balanceWarnTip);

        loginView = (TextView) findViewById(R.id.downloadComic_login);
        loginView.setOnClickListener(this);

        payLimitTipView = (TextView) findViewById(R.id.downloadComic_payLimitTip);
        orderVipView = (TextView) findViewById(R.id.downloadComic_orderVip);
        orderVipView.setOnClickListener(this);

        orderByView = (TextView) findViewById(R.id.downloadComic_orderBy);
        orderByView.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.downloadComic_back);
        backButton.setOnClickListener(this);
        allOrNotView = (TextView) findViewById(R.id.downloadComic_allOrNot);
        allOrNotView.setOnClickListener(this);
        downSureView = (TextView) findViewById(R.id.downloadComic_downSure);
        downSureView.setOnClickListener(this);

        stateView = (MultiStateView) findViewById(R.id.recycle_stateview);
        partRecyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);
    }

    // 根据Intent初始化参数
    private void initFromIntent() {
        // Reads a stored boolean preference. The activity finishes at once if the Intent has no
        // book or no storeBookId.
        boolean ascending = PreferenceUtil.getBoolean(this, "");
        Intent intent = getIntent();
        partId = intent.getStringExtra("partid");
        tocBean = (MhdTocBean) intent.getSerializableExtra("bookPartBean");
        bookBean = (MhdBookBean) intent.getSerializableExtra("bigBookBean");

        if (bookBean == null || bookBean.storeBookId == null) {
            finish();
            return;
        }

        storeBookId = bookBean.storeBookId;
        String isdAscKey = "isDasc" + storeBookId;
        // When the per-book "isDasc" flag is false, the order is ascending (descending = false).
        // Otherwise the global preference read above decides.
        descending = !getBooleanSetting(isdAscKey, false) ? false : ascending;
        updateOrderByView(descending);

        if (storeBookId != null) {
            // Brings this book's download records in the database in line with its current state
            // before any part list is shown.
            CollectQuery.syncDownloadState(this, downloadDb, storeBookId);
        }
    }

    /**
     * Parts that are already downloaded ignore taps. A guest tapping a priced part is sent to
     * login and the check is not toggled. Otherwise the check flips and the selection and summary
     * are updated.
     */
    @Override
    public void OnItemClick(View itemView, int position) {
        MhdPartBean partBean = (MhdPartBean) partAdapter.getItem(partAdapter.getDataPosition(position));
        if (partBean != null && !partBean.isDown) {
            boolean checked = !partBean.isCheck;
            double price = getPartPrice(partBean);
            if (price > 0) {
                if (TextUtils.isEmpty(AppConfig.user.uid)) {
                    goToLogin();
                    return;
                }
            }
            partBean.isCheck = checked;
            partAdapter.notifyDataSetChanged();
            onPartSelectChanged(partBean, price, checked);
        }
    }

    /**
     * 加载书籍信息（如收费类型、vip等）
     */
    public void loadBookData() {
        // Applies the charge settings and builds the adapter once. Building the adapter triggers
        // the first part-list load.
        if (bookBean != null) {
            applyBookInfo(bookBean);
            initPartAdapter(bookBean);
        }
    }

    /**
     * 更新书籍收费类型等参数
     */
    public void applyBookInfo(MhdBookBean bookBean) {
        if (bookBean != null) {
            // isVipFree is only ever set to true here, never back to false, so a later call with
            // another book keeps the flag.
            isChargeable = !"1".equals(bookBean.chargetype);
            if (bookBean.currentprice != null && "0".equals(bookBean.monthtype)) {
                isVipFree = true;
            }

            if (BookAccessUtils.isBookPurchased(this, AppConfig.user.uid, bookBean.bigbook_id)) {
                orderVipView.setVisibility(View.GONE);
            } else {
                orderVipView.setVisibility(View.VISIBLE);
            }
            updateVipTipHeight();
        }
    }

    /**
     * 加载分章列表，如缓存中没有则请求网络
     */
    public void loadPartList() {
        // Prefers the table of contents passed in by the Intent and goes to the network only when
        // it is missing.
        if (tocBean != null && tocBean.bookPartList != null) {
            showPartList(tocBean.bookPartList);
        } else if (!TextUtils.isEmpty(storeBookId)) {
            requestPartList();
        }
    }

    /**
     * 请求章节列表
     */
    public void requestPartList() {
        // Returns silently when offline, so the list keeps its previous contents.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }

        ApiClient.getPartList(this, storeBookId, "", AppConfig.user.uid,
                new ActivityApiCallback(this) {
                    @Override
                    public void onResponseSuc(String content) {
                        String info = JsonUtils.getString(content, "info");
                        if (!TextUtils.isEmpty(info)) {
                            handlePartResponse(info);
                            // The whole response, not only "info", is cached so that
                            // onDownloadSuccess can later copy it next to the downloaded files.
                            BookDetailLoader.saveCache(DownloadComicActivity.this,
                                    storeBookId, content);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        String codeMsg = JsonUtils.getString(content, "code_msg");
                        if (!TextUtils.isEmpty(codeMsg)) {
                            // A "NOT_NEW_USER" error clears the user's new-user time and repeats
                            // the request against the old-user endpoint. Any other non-empty
                            // message is shown as a toast.
                            if (codeMsg.equals("NOT_NEW_USER")) {
                                if (AppConfig.user != null) {
                                    AppConfig.user.newusertime = "";
                                }
                                ApiClient.getPartListForOldUser(DownloadComicActivity.this,
                                        storeBookId, "", AppConfig.user.uid, new ActivityApiCallback(DownloadComicActivity.this) {
                                            @Override
                                            public void onResponseFail(Throwable error, String content) {
                                            }

                                            @Override
                                            public void onResponseSuc(String content) {
                                                String info = JsonUtils.getString(content, "info");
                                                handlePartResponse(info);
                                                BookDetailLoader.saveCache(DownloadComicActivity.this,
                                                        storeBookId, content);
                                            }
                                        });
                            } else {
                                ToastUtils.show(DownloadComicActivity.this,
                                        JsonUtils.getString(content, "code_msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Any request error routed through the base activity shows the error state, but only while the
     * list is still empty (see showLoadError).
     */
    @Override
    protected void onRequestError(Throwable error, String content, int type,
                                  String code) {
        super.onRequestError(error, content, type, code);
        showLoadError();
    }

    /**
     * Dispatches responses by request type. 10009 is the type requestPartPrice passes to
     * ApiClient.getPartPrice. The checks are independent ifs, so one type can match only one
     * handler.
     */
    @Override
    protected void onRequestResult(String content, int type) {
        super.onRequestResult(content, type);
        if (type == 10000000) {
            handleBalanceResponse(content);
        }
        if (type == 10010) {
            handleBuyResult(content);
        }

        if (type == 10009) {
            handlePartPriceResponse(content);
        }
    }

    /**
     * 请求成功-处理章节列表数据
     *
     * @param content 响应数据
     */
    private void handlePartResponse(String content) {
        // Replaces tocBean and allParts with the parsed list. Before sorting, it copies the check
        // marks of the current selection onto the new items, so a refresh keeps the user's
        // choices. The sort direction is the opposite of descending because BookPartComparator
        // takes an ascending flag.
        if (TextUtils.isEmpty(content)) {
            showLoadError();
            return;
        }
        MhdTocBean tocBean = JsonUtils.fromJson(content, MhdTocBean.class);
        if (tocBean != null) {
            this.tocBean = tocBean;
            tocBean.isDesc = descending;
            if (tocBean.bookPartList != null && tocBean.bookPartList.size() > 0) {
                allParts = tocBean.bookPartList;
                if (selectedParts.size() > 0) {
                    mergeCheckedState(selectedParts, tocBean.bookPartList);
                }

                Collections.sort(tocBean.bookPartList,
                        new BookPartComparator(!descending));
                showPartList(tocBean.bookPartList);
            }
        }
    }

    /**
     * 创建列表并执行后续处理
     */
    public void initPartAdapter(MhdBookBean bigBook) {
        // Builds the adapter only once. The layout is a three-column grid with a 16dp gap; half of
        // the gap is used as side padding so the outer margins match the inner spacing.
        if (bigBook != null && partAdapter == null) {
            partAdapter = new PartListAdapter2(
                    R.layout.layout_download_comic_item,
                    bigBook.monthtype, bigBook.bigbook_id, partId);
            partAdapter.setOnItemClickListener(this);
            partRecyclerView.setAdapter(partAdapter);
            partRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            int dimension = DensityUtils.dp2px(16.0F);
            partRecyclerView.setPadding(dimension/2,0,dimension/2,0);
            SpaceItemDecoration itemDecoration = new SpaceItemDecoration(dimension);
            partRecyclerView.addItemDecoration(itemDecoration);
            loadPartList();
        }
    }

    /**
     * 请求成功-处理购买结果
     *
     * @param content 响应数据
     */
    private void handleBuyResult(String content) {
        // Handles a purchase response. For status "1" it clears the two ticket kinds, copies the
        // new balances and monthly flag into accountBean, gives each selected part without a key
        // the key whose order equals its part number, and then downloads and resets. Status "2"
        // means too little balance and asks for the account again. Statuses "0" and "3" show a
        // failure toast that includes the status. Any other status does nothing. Exceptions are
        // only logged.
        try {
            String status;
            String code = JsonParser.getString(content, "code");

            if ("200".equals(code)) {
                String info = JsonParser.getString(content, "info");
                if (!TextUtils.isEmpty(info)) {
                    BuyPartResultBean result = (BuyPartResultBean) JsonParser.parseObject(info,
                            BuyPartResultBean.class);
                    if (result != null) {
                        status = result.status;
                        switch (status) {
                            case "1":
                                MobclickAgent.onEvent(getApplicationContext(), "",
                                        getString(R.string.showDownloadComic_buySuc));
                                clearVipTickets();
                                accountBean.usingdeposit = result.usingamount;
                                accountBean.usingpresent = result.present;
                                accountBean.ismonthly = result.ismonthly;
                                for (MhdPartBean partBean : selectedParts) {
                                    if (TextUtils.isEmpty(partBean.key)) {
                                        for (BuyPartResultBean.OrderkeysBean key : result.orderkeys) {
                                            if (partBean.partnumber.equals(key.order + "")) {
                                                partBean.key = key.key;
                                            }
                                        }
                                    }
                                }
                                onDownloadSuccess();
                                goToDownloadManagement();
                                resetSelection();
                                break;

                            case "2":
                                MobclickAgent.onEvent(getApplicationContext(), "",
                                        getString(R.string.showDownloadComic_buyFailInterface));
                                ToastUtils.showMessage(this, getString(R.string.money_unenough));
                                requestUserAccount(AppConfig.user.uid);
                                break;

                            case "0":
                                MobclickAgent.onEvent(getApplicationContext(), "",
                                        getString(R.string.showDownloadComic_buyFailInterface));
                                ToastUtils.showMessage(this, getString(R.string.pay_fail) + "status=" + status);
                                break;

                            case "3":
                                MobclickAgent.onEvent(getApplicationContext(), "",
                                        getString(R.string.showDownloadComic_buyFailInterface));
                                ToastUtils.showMessage(this, getString(R.string.pay_fail) + "status=" + status);
                                break;
                        }
                    }
                }
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "",
                        getString(R.string.showDownloadComic_buyFailInterface));
                String code_msg = JsonParser.getString(content, "code_msg");
                ToastUtils.showMessage(this, code_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // 清楚VIP 代购券
    public void clearVipTickets() {
        // Removes each of the two ticket kinds for the current user, if present.
        if (FollowUtils.hasTicket(this, AppConfig.user.uid, "2003")) {
            FollowUtils.removeTicket(this, AppConfig.user.uid, "2003");
        }
        if (FollowUtils.hasTicket(this, AppConfig.user.uid, "1003")) {
            FollowUtils.removeTicket(this, AppConfig.user.uid, "1003");
        }
    }

    /**
     * 请求成功-处理余额
     *
     * @param content 响应数据
     */
    private void handleBalanceResponse(String content) {
        // Replaces accountBean with the server copy, rebuilds the balance text in the same format
        // as loadBalance, and derives isMonthly from ismonthly == "1". The summary is then redrawn
        // because isMonthly changes both pricing and labels.
        if (!TextUtils.isEmpty(content)) {
            try {
                String code = JsonUtils.getString(content, "code");
                if ("200".equals(code)) {
                    String info = JsonUtils.getString(content, "info");
                    if (!TextUtils.isEmpty(info)) {
                        accountBean = JsonUtils.fromJson(info, UserAccountBean.class);

                        // 设置帐户余额
                        StringBuilder va = new StringBuilder();
                        if (!TextUtils.isEmpty(accountBean.usingdeposit)) {
                            int uing = (int) (NumberParseUtil
                                    .parseFloat(accountBean.usingdeposit) * 100);
                            va.append(uing + "");
                        }
                        if (!TextUtils.isEmpty(accountBean.usingpresent)) {
                            int uing = (int) (NumberParseUtil
                                    .parseFloat(accountBean.usingpresent) * 100);
                            va.append("+" + uing + "");
                        }
                        if (voucherAmount != 0) {
                            va.append("+" + voucherAmount + "");
                        }
                        balanceView.setText(va);

                        isMonthly = accountBean.ismonthly.equals("1");
                        updateVipTipHeight();
                        updatePriceSummary(selectedParts);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把newList中的数据的选中状态应用到list中
     */
    public void mergeCheckedState(List<MhdPartBean> newList,
                                  List<MhdPartBean> list) {
        // Indexes list by part number; if part numbers repeat, the later index wins. For each bean
        // in newList with a matching part number, it copies that bean's check onto the list item
        // and then updates the bean from the item. For example, a checked part "5" in newList
        // makes list item "5" checked and refreshes the newList bean with that item's fields.
        if (newList != null && list != null) {
            Map<String, Integer> newIndexList = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                MhdPartBean partBean = list.get(i);
                newIndexList.put(partBean.partnumber, i);
            }

            for (int i = 0; i < newList.size(); i++) {
                MhdPartBean partBean = newList.get(i);
                if (newIndexList.containsKey(partBean.partnumber)) {
                    int pos = newIndexList.get(partBean.partnumber);
                    MhdPartBean fromPart = list.get(pos);

                    fromPart.isCheck = partBean.isCheck;
                    partBean.updateBy(fromPart);
                }
            }
        }
    }

    /**
     * 显示分节列表
     *
     * @param list 分章列表
     */
    public void showPartList(List<MhdPartBean> list) {
        // Asks for price info only once, using just the first part. It marks each part as
        // downloaded when its part number is in the database for this book. If the database has no
        // downloaded parts, existing isDown flags are left as they are.
        if (list != null && list.size() > 0) {
            if (partPrice == null) {
                requestPartPrice(list.subList(0, 1));
            }

            List<String> partNumbers = CollectQuery.getDownloadedPartNumbers(downloadDb,
                    storeBookId);
            if (partNumbers != null && partNumbers.size() > 0) {
                Map<String, String> itemMap = new HashMap<>();
                for (String d : partNumbers) {
                    itemMap.put(d, d);
                }

                for (int i = 0; i < list.size(); i++) {
                    MhdPartBean b = list.get(i);
                    boolean isDownloaded = itemMap.containsKey(b.partnumber);
                    b.isDown = isDownloaded;
                }
            }

            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            totalPartView.setText(String.format(getString(R.string.download_all_part), list.size() + ""));
            allOrNotView.setVisibility(View.VISIBLE);
            partAdapter.setData(list);

            scrollToPart(partId, list);
        }
    }

    // 跳转列表到指定章节
    private void scrollToPart(String partId, List<MhdPartBean> list) {
        // Scrolls to the first part whose part number equals partId. It does nothing if there is
        // no match or partId is empty.
        if (list == null || TextUtils.isEmpty(partId)) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(list.get(i).partnumber, partId)) {
                partRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Back finishes with RESULT_OK, the same as the back button, so the caller can refresh.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Retry action for the error view: it rebuilds from book data when no book is set, and
     * otherwise reloads the part list.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bookBean == null) {
                loadBookData();
            } else {
                loadPartList();
            }
        }

    };

    View.OnClickListener checkConnectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NetworkSettingUtil.openSettings(DownloadComicActivity.this);
        }
    };

    /**
     * Handles the screen's buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloadComic_back: // 返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.downloadComic_allOrNot: // 全选

                // When a guest selects all, the loop stops at the first part that is not
                // downloaded and not owned. It then undoes the toggle and opens login instead of
                // selecting.
                allSelected = !allSelected;
                List<MhdPartBean> objs = partAdapter.getData();

                if (TextUtils.isEmpty(AppConfig.user.uid) && allSelected) {
                    boolean isUnFree = false;
                    for (int i = 0; i < objs.size(); i++) {
                        MhdPartBean bean = objs.get(i);
                        if (!bean.isDown) {
                            isUnFree = !isPartOwned(bean);
                        }

                        if (isUnFree) {
                            break;
                        }
                    }

                    if (isUnFree) {
                        allSelected = !allSelected;
                        goToLogin();
                        return;
                    }
                }

                // Rebuilds the selection from the adapter's items and skips downloaded parts. A
                // deselect-all leaves selectedParts empty.
                selectedParts.clear();
                for (int i = 0; i < objs.size(); i++) {
                    MhdPartBean partBean = objs.get(i);
                    if (partBean.isDown) {
                        continue;
                    }
                    partBean.isCheck = allSelected;
                    if (partBean.isCheck) {
                        selectedParts.add(partBean);
                    }
                }
                allOrNotView.setText(getString((allSelected ? R.string.cancle : R.string.selectall)));
                partAdapter.notifyDataSetChanged();

                updatePriceSummary(selectedParts);
                break;
            case R.id.downloadComic_orderBy: // 排序
                if (partAdapter == null) {
                    return;
                }
                // Reverses the displayed list in place instead of sorting it again. The new order
                // is not saved to preferences.
                descending = !descending;
                updateOrderByView(descending);
                reportEvent("part_order", descending ? "sequence" : "reverse");
                Collections.reverse(partAdapter.getData());
                partAdapter.notifyDataSetChanged();
                break;
            case R.id.downloadComic_login: // 登录
                goToLogin();
                break;
            case R.id.downloadComic_downSure: // 下载漫画
                // The checks run in this order: network, non-empty selection, storage permission
                // (only a toast, no permission request), then the balance flag computed by the
                // last updateDownloadButton.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this,
                            getString(R.string.net_not_connect),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedParts.isEmpty()) {
                    Toast.makeText(this,
                            getString(R.string.select_down_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!hasEnoughBalance) {
                    // vip免费且非月费，前往vip购买
                    if (isVipFree && !isMonthly) {
                        goToVipOrder();
                    } else {
                        goToRecharge();
                    }
                    return;
                }

                // Only parts that isPartOwned reports as unowned are sent for purchase. The book
                // row is saved with a sequence number before any purchase.
                List<MhdPartBean> buyParts = new ArrayList<>();
                for (MhdPartBean partBean : selectedParts) {
                    if (!isPartOwned(partBean)) {
                        buyParts.add(partBean);
                    }
                }
                updateBookStatus(bookBean.bigbook_id, "1");
                int seq = CollectQuery.getSequence(downloadDb,
                        bookBean.bigbook_id);
                CollectQuery.saveBook(downloadDb, bookBean,
                        seq + "");

                // When everything is already owned, the download starts at once. Otherwise the
                // download waits for handleBuyResult to receive status "1".
                if (buyParts.size() == 0) {
                    onDownloadSuccess();
                    goToDownloadManagement();
                    resetSelection();
                    break;
                }
                buyParts(buyParts);
                break;
            case R.id.downloadComic_orderVip:
                // For a VIP-free book, a non-monthly user with parts selected is sent to recharge
                // when the balance is short. Every other case opens the VIP order screen.
                if (isVipFree && !isMonthly && selectedParts.size() > 0) {
                    if (!hasEnoughBalance) {
                        goToRecharge();
                    } else {
                        goToVipOrder();
                    }
                } else {
                    goToVipOrder();
                }
                break;
        }
    }

    /**
     * 前往购买
     */
    public void goToVipOrder() {
        // Guests go to login first. Request code 3 makes onActivityResult refresh the balance when
        // the order returns OK.
        if (TextUtils.isEmpty(AppConfig.user.uid)) {
            goToLogin();
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "",
                    getString(R.string.showDownloadComic_buyvip));
            Intent intent = new Intent(this, OrderVipActivity.class);
            startActivityForResult(intent, 3);
            EventReporter.report(this, "", null, "");
        }
    }

    /**
     * 前往充值
     */
    public void goToRecharge() {
        // Request code 4 is handled in onActivityResult in the same way as the VIP order.
        if (TextUtils.isEmpty(AppConfig.user.uid)) {
            goToLogin();
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "",
                    getString(R.string.showDownloadComic_topup));
            Intent intent = new Intent(this, RechargeActivity.class);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * 前往登录
     */
    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 5);
    }

    /**
     * When a VIP order or recharge returns OK, the balance is refreshed, and a returned
     * BalanceEntity is applied to accountBean. That case returns early and skips the account
     * request at the end. Request code 1123 with OK reloads the parts and reapplies the selection.
     * Every other path asks for the account again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 4)) {
            refreshUserInfo(true);
            if (data != null) {
                BalanceEntity dataEntity = data.getParcelableExtra("DATA");
                if (dataEntity != null && accountBean != null) {
                    accountBean.updateSelfBy(dataEntity);
                    return;
                }
            }
        }

        if (requestCode == 1123 && resultCode == RESULT_OK) {
            requestPartList();
            if (allParts != null && allParts.size() > 0) {
                mergeCheckedState(selectedParts, allParts);
            }
            if (partAdapter != null) {
                partAdapter.notifyDataSetChanged();
            }
        }

        requestUserAccount(AppConfig.user.uid);
    }

    /**
     * 跳转到下载管理页
     */
    public void goToDownloadManagement() {
        // Opens the download management screen for this book, identified by store id, title and
        // big-book id.
        if (bookBean == null) {
            return;
        }

        Intent intent = new Intent(this, DownloadManagementActivity.class);
        intent.putExtra("MID", storeBookId);
        intent.putExtra("NAME", bookBean.title);
        intent.putExtra("BIGBOOKID", bookBean.bigbook_id);
        startActivityForResult(intent, 1);
    }

    /**
     * true selects the first label and drawable pair. Bounds must be set by hand because
     * setCompoundDrawables does not size the drawable.
     */
    public void updateOrderByView(boolean isOrderAsc) {
        Drawable drawable = null;
        String orderLabel = "";
        if (isOrderAsc) {
            drawable = getResources().getDrawable(R.drawable.daoxu);
            orderLabel = getString(R.string.orderby_asc);
        } else {
            orderLabel = getString(R.string.orderby);
            drawable = getResources().getDrawable(R.drawable.shunxu);
        }
        orderByView.setText(orderLabel);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        orderByView.setCompoundDrawables(null, null, drawable, null);
        orderByView.setCompoundDrawablePadding(DensityUtils.dip2px(this, 4.0F));
    }


    /**
     * Keeps selectedParts in step with the check mark, then recomputes the whole summary.
     */
    public void onPartSelectChanged(MhdPartBean partBean, double price,
                                    boolean checked) {
        if (checked) {
            selectedParts.add(partBean);
        } else {
            ListUtil.remove(selectedParts, partBean);
        }
        updatePriceSummary(selectedParts);
    }

    /**
     * Sums the selection in currency units, then scales by 100. Example: discount 0.8, one
     * voucher, parts priced 10 and 5. The first part uses the voucher, giving total 8 and final 0.
     * The second adds 4 to both, giving total 12, final 4 and list price 15. The result is
     * payPrice 1200, price 1500 and finalPayPrice 400. Without partPrice it requests prices and
     * returns; the response calls this method again.
     */
    public void updatePriceSummary(List<MhdPartBean> parts) {
        double totalPayPrice = 0;
        float totalSize = 0;
        double totalSelectedPayPrice = 0;
        if (parts != null) {
            int size = parts.size();
            boolean isAllFree = isAllFree(parts);
            double selectedPrice = 0;
            if (!isAllFree) {
                if (partPrice == null && size > 0) {
                    requestPartPrice(parts.subList(0, 1));
                    return;
                }

                float discount = NumberParseUtil
                        .parseFloat(partPrice.totaldiscount);
                int ticketCount = voucherAmount;
                for (MhdPartBean partBean : parts) {
                    double partPrice = getPartPrice(partBean);
                    if (partPrice > 0 && ticketCount > 0) {
                        ticketCount--;
                    } else {
                        totalSelectedPayPrice += discount * partPrice;
                    }
                    totalPayPrice += discount * partPrice;
                    selectedPrice += partPrice;
                    totalSize = NumberUtils.parseSize(partBean.partsize)
                            + totalSize;
                }
            } else {
                // An all-free or empty selection only adds up sizes, so every price passed to
                // showSummary is 0.
                for (MhdPartBean partBean : parts) {
                    totalSize = NumberUtils.parseSize(partBean.partsize)
                            + totalSize;
                }
            }
            int payPrice = NumberParseUtil
                    .toInt(totalPayPrice * 100);
            int price = NumberParseUtil
                    .toInt(selectedPrice * 100);
            int finalPayPrice = NumberParseUtil
                    .toInt(totalSelectedPayPrice * 100);
            showSummary(size, price, payPrice,
                    finalPayPrice, totalSize);
        }
    }

    /**
     * Returns false for null and true for an empty list.
     */
    public boolean isAllFree(List<MhdPartBean> parts) {
        if (parts != null) {
            for (MhdPartBean part : parts) {
                double price = getPartPrice(part);
                if (price > 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A part is priced only if it has a price, is not limited-free and has not been bought;
     * otherwise the result is 0. Guests get the full price. For a logged-in user, every path
     * yields the full price when the book is not reported free, and 0 when it is.
     */
    public double getPartPrice(MhdPartBean partBean) {
        double partPrice = 0.0;
        if (partBean != null) {
            double price = NumberParseUtil.parseDouble(partBean.currentprice);
            boolean isHasPartPrice = !TextUtils.isEmpty(partBean.currentprice);
            boolean isBuyPart = TextUtils.equals(partBean.buy, "1");
            boolean isLimitedPart = partBean.getIslimited();

            // 有价格、非限免且未购买的章节才计价
            if (isHasPartPrice && !isLimitedPart && !isBuyPart) {
                if (TextUtils.isEmpty(AppConfig.user.uid)) {
                    partPrice = price;
                } else if (!BookAccessUtils.isBookFree(getApplicationContext(), bookBean.bigbook_id)) {
                    if (isVipFree) {
                        if (!isMonthly && !TextUtils.equals(partBean.buy, "1")) {
                            return price;
                        }
                    } else if (!TextUtils.equals(partBean.buy, "1")) {
                        return price;
                    }
                    partPrice = price;
                }
            }
        }
        return partPrice;
    }

    /**
     * A part needs no purchase if it is unpriced, limited-free, bought, part of a purchased book,
     * or if the book is VIP-free and the user is monthly.
     */
    public boolean isPartOwned(MhdPartBean part) {
        // 无价格、限免、本章已购、整本已购，或VIP免费章节且为月费用户
        return TextUtils.isEmpty(part.currentprice)
                || part.getIslimited()
                || TextUtils.equals(part.buy, "1")
                || BookAccessUtils.isBookPurchased(getApplicationContext(),
                AppConfig.user.uid, bookBean.bigbook_id)
                || (isVipFree && isMonthly);
    }

    /**
     * 显示价格摘要
     *
     * @param selectedPartNumber 已选数量
     * @param selectedPrice      已选总价
     * @param totalPayPrice      已选实际支付的总价（全折扣后）
     * @param finalPrice         已选实际支付的总价（优先使用代金券，其余折扣后）
     * @param totalSize          总大小
     */
    private void showSummary(int selectedPartNumber, int selectedPrice, int totalPayPrice,
                             int finalPrice, float totalSize) {
        // Starts by hiding the optional views and resetting hasEnoughBalance. Each branch below
        // then shows only what applies and finishes with updateDownloadButton, except when
        // partPrice or bookBean is missing.
        loginView.setVisibility(View.GONE);
        vipUserTipView.setVisibility(View.GONE);
        orderVipView.setVisibility(View.GONE);
        totalPayPriceView.getPaint().setFlags(0);
        finalTotalPayPriceView.setVisibility(View.GONE);
        hasEnoughBalance = true;

        selectedNumberView.setText(String.format(getString(R.string.download_has_selected_count), selectedPartNumber + ""));
        totalPayPriceView.setText(String.format(getString(R.string.download_daodan), selectedPrice + ""));
        storageSpaceView.setVisibility(selectedPartNumber > 0 ? View.VISIBLE
                : View.GONE);
        String sizeString = "" + NumberUtils.formatDecimal(totalSize, 2)
                + "" + AppUtils.formatSpaceInfo(AppUtils.getAvailableSpace())
                + "";
        storageSpaceView.setText(sizeString);


        // 未登录时提示登录
        if (totalPayPrice > 0 && TextUtils.isEmpty(AppConfig.user.uid)) {
            loginView.setVisibility(View.VISIBLE);
            updateDownloadButton(selectedPrice, totalPayPrice, finalPrice);
            return;
        } else if (partPrice == null && totalPayPrice == 0) {
            loginView.setVisibility(TextUtils.isEmpty(AppConfig.user.uid) ? View.VISIBLE
                    : View.GONE);
            updateDownloadButton(selectedPrice, totalPayPrice, finalPrice);
            return;
        }

        // Past this point both the price info and the book are required.
        if (partPrice == null || bookBean == null) {
            return;
        }

        float discount = NumberParseUtil.parseFloat(partPrice.totaldiscount);
        double vipDiscount = NumberParseUtil.parseDouble(partPrice.vipdiscount);
        String tips = partPrice.discounttips;

        // Purchased books, or books without a price, get no discount or VIP tips.
        if (BookAccessUtils.isBookPurchased(this, AppConfig.user.uid, bookBean.bigbook_id)
                || TextUtils.isEmpty(bookBean.currentprice)) {
            updateDownloadButton(selectedPrice, totalPayPrice, finalPrice);
            return;
        }

        if (TextUtils.equals(bookBean.monthtype, "1")) // 月费
        {
            // The VIP discount is shown in tenths. For example, vipdiscount 0.8 gives the text
            // "8.0".
            String discountString = String.valueOf(vipDiscount * 10);

            if (accountBean != null) {
                boolean isMonthly = TextUtils.equals(accountBean.ismonthly, "1");
                // Shows the discount tip when the overall discount is between 0 and 1, or when a
                // monthly user has a VIP discount between 0 and 1. With no overall discount, the
                // VIP tip string replaces the server's tips.
                if ((discount > 0 && discount < 1) ||
                        (isMonthly && vipDiscount > 0 && vipDiscount < 1)) {
                    if (TextUtils.equals(bookBean.nodiscount, "1")) {
                        vipUserTipView.setVisibility(View.GONE);
                    } else if (selectedPrice > 0) {
                        tips = discount <= 0 ? String.format(
                                getString(R.string.vip_buy_tip),
                                discountString) : tips;
                        vipUserTipView.setText(tips);
                        vipUserTipView.setVisibility(View.VISIBLE);
                    }

                    updateDownloadButton(selectedPrice, totalPayPrice, finalPrice);
                    return;
                }
            }

            // VIP非月费，购买提示
            if (TextUtils.equals(bookBean.nodiscount, "1")) {
                orderVipView.setVisibility(View.GONE);
            } else if (vipDiscount > 0 && vipDiscount < 1) {
                orderVipView.setText(String.format(getString(R.string.vip_not_buy_tip), discountString));
                orderVipView.setVisibility(View.VISIBLE);
            }
        } else { // 普通收费漫画
            // For ordinary paid books, a discount or a monthly membership shows a tip; otherwise
            // the VIP order prompt is offered.
            boolean vipMonthly = accountBean != null && TextUtils.equals(accountBean.ismonthly, "1");

            if ((discount > 0 && discount < 1) || vipMonthly) {
                if (selectedPrice > 0) {
                    tips = vipMonthly ? getString(R.string.vip_download_alreay) : tips;
                    vipUserTipView.setText(tips);
                    vipUserTipView.setVisibility(View.VISIBLE);
                }
            } else {
                orderVipView.setText(getString(R.string.vip_not_download));
                orderVipView.setVisibility(View.VISIBLE);
            }
        }

        updateDownloadButton(selectedPrice, totalPayPrice, finalPrice);
    }

    /**
     * 更新下载按钮
     */
    public void updateDownloadButton(int selectedPrice, int totalPayPrice, int finalPrice) {
        // All amounts are in hundredths. With nothing selected the button turns grey and the
        // balance tip is hidden.
        if (selectedParts.size() <= 0) {
            downSureView
                    .setBackgroundResource(R.drawable.shape_download_sure_grey_bg);
            downSureView.setText(getString(R.string.download_no_select));
            balanceWarnTipView.setVisibility(View.GONE);
            return;
        }

        downSureView.setBackgroundResource(R.drawable.shape_download_sure_bg);
        // 免费，或VIP免费章节且为月费用户
        if (totalPayPrice == 0 || (isVipFree && isMonthly)) {
            downSureView
                    .setText(getString(R.string.download_not_pay));
            balanceWarnTipView.setVisibility(View.GONE);
            totalPayPriceView.getPaint().setFlags(0);
            if (selectedPrice > 0 && isVipFree && isMonthly) {
                totalPayPriceView.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG);
            }
            return;
        }

        // The list price is struck through and the discounted total is shown only when the total
        // is lower and the book allows discounts. Example: 1500 struck through, 1200 shown.
        if (totalPayPrice >= selectedPrice || TextUtils.equals(bookBean.nodiscount, "1")) {
            totalPayPriceView.getPaint().setFlags(0);
            finalTotalPayPriceView.setVisibility(View.GONE);
        } else {
            totalPayPriceView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG
                            | Paint.ANTI_ALIAS_FLAG);

            finalTotalPayPriceView.setText(String.format(
                    getString(R.string.download_daodan),
                    totalPayPrice + ""));
            finalTotalPayPriceView.setVisibility(View.VISIBLE);
        }

        // Balances are converted to hundredths so they can be compared with finalPrice, which
        // already has the vouchers deducted.
        int deposit = 0;

        // 余额包含充值余额和补贴余额
        if (accountBean != null && !TextUtils.isEmpty(accountBean.usingdeposit)) {
            deposit = (int) (NumberParseUtil
                    .parseFloat(accountBean.usingdeposit) * 100);
        }
        int balance = deposit;
        if (accountBean != null && !TextUtils.isEmpty(accountBean.usingpresent)) {
            int uing = (int) (NumberParseUtil
                    .parseFloat(accountBean.usingpresent) * 100);
            balance += uing;
        }


        // 充值余额足够，或可使用补贴余额且总余额足够
        if (deposit >= finalPrice
                || (isChargeable && balance >= finalPrice))
        {
            downSureView
                    .setText(getString(R.string.download_pay_and_down));
            if (isChargeable) {
                showBuyTip();
            } else {
                balanceWarnTipView.setVisibility(View.GONE);
            }
        } else {
            // When the balance is short, the download click goes to recharge or to the VIP order
            // instead of buying. A recommended tip from setRecommendTip replaces the recharge
            // label.
            hasEnoughBalance = false;
            showNoBalanceTip();
            if (TextUtils.isEmpty(AppConfig.user.uid)) {
                balanceWarnTipView.setVisibility(View.GONE);
            } else {
                balanceWarnTipView.setVisibility(View.VISIBLE);
            }

            // vip免费且非月费，前往购买vip
            if (isVipFree && !isMonthly) {
                downSureView.setText(getString(R.string.vip_becomefree_download));
                if (recommendTip != null) {
                    orderVipView.setText(recommendTip);
                } else {
                    orderVipView.setText(getString(R.string.recharge));
                }
            } else {
                if (recommendTip != null) {
                    downSureView.setText(recommendTip);
                } else {
                    downSureView.setText(getString(R.string.recharge));
                }
            }
        }
    }

    /**
     * When vouchers exist, it shows the tip that says vouchers are used first. The tip has no
     * icon.
     */
    public void showBuyTip() {
        if (balanceWarnTipView != null) {
            int buyTipResId = R.string.buy_tip;
            if (voucherAmount > 0) {
                buyTipResId = R.string.buy_tip_voucher_first;
            }
            balanceWarnTipView.setText(buyTipResId);
            balanceWarnTipView.setTextColor(Color.parseColor(""));
            balanceWarnTipView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);
            balanceWarnTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the insufficient-balance tip with a warning icon on the left. Any Throwable is only
     * logged.
     */
    public void showNoBalanceTip() {
        if (balanceWarnTipView != null) {
            try {
                balanceWarnTipView.setVisibility(View.VISIBLE);
                balanceWarnTipView.setText(R.string.no_balance);
                balanceWarnTipView.setTextColor(Color.parseColor(""));
                balanceWarnTipView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.warn),
                                null, null, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求章节信息
     */
    public void requestPartPrice(List<MhdPartBean> parts) {
        // The answer arrives in onRequestResult under type 10009 and is stored by
        // handlePartPriceResponse.
        ApiClient.getPartPrice(this, AppConfig.user.uid, storeBookId,
                parts, false, 10009);
    }

    /**
     * 请求成功-处理章节信息
     *
     * @param content 响应数据
     */
    private void handlePartPriceResponse(String content) {
        // Stores the price info and recomputes the current selection. An empty parse only hides
        // the final price; a non-200 code shows the server message.
        try {
            String code = JsonParser.getString(content, "code");

            if ("200".equals(code)) {
                String info = JsonParser.getString(content, "info");
                PartPriceBean partPrice = JsonUtils.fromJson(info,
                        PartPriceBean.class);
                if (partPrice != null) {
                    this.partPrice = partPrice;
                    updatePriceSummary(selectedParts);
                } else {
                    finalTotalPayPriceView.setVisibility(View.GONE);
                }
            } else {
                String code_msg = JsonParser.getString(content, "code_msg");
                ToastUtils.showMessage(this, code_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Records which source book was downloaded, and saves the selected parts in numeric part
     * order. It queues one MID/CID pair per part for the download service (type 6), which is
     * limited to this package. For monthly users it reports VIP-free parts that are not
     * limited-free. The cached book detail is read here and then written to its main and backup
     * locations on a background executor.
     */
    private void onDownloadSuccess() {
        if (bookBean != null) {
            updateBookRecord(bookBean.bigbook_id, storeBookId, false);

            Collections.sort(selectedParts, new PartNumberComparator());
            CollectQuery.saveParts(downloadDb,
                    bookBean, tocBean, selectedParts);

            List<ContentValues> list = new ArrayList<>();
            JSONArray orderKeys = new JSONArray();
            for (int i = 0; i < selectedParts.size(); i++) {
                MhdPartBean partBean = selectedParts.get(i);
                ContentValues value = new ContentValues();
                value.put("MID", storeBookId);
                value.put("CID", partBean.partnumber);
                list.add(value);

                if (isMonthly && TextUtils.equals(partBean.monthtype, "0")
                        && !partBean.getIslimited()) {
                    orderKeys.put(partBean.partnumber);
                }
            }

            if (orderKeys.length() != 0) {
                ApiClient.uploadMonthlyParts(this, AppConfig.user.uid, bookBean.storeBookId, orderKeys);
            }


            // 最后启动下载服务
            Intent fastDownIntent = new Intent("com.android.comicsisland.download.DownloadService");
            fastDownIntent.putExtra("type", 6);
            fastDownIntent.setPackage(getPackageName());
            fastDownIntent.putParcelableArrayListExtra("add_downtask",
                    (ArrayList<? extends Parcelable>) list);
            startService(fastDownIntent);

            final String cacheContent = BookDetailLoader.readCache(this, storeBookId);
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.writeFile(BookDetailLoader.getCacheDir(storeBookId), BookDetailLoader.getCacheFileName(DownloadComicActivity.this, storeBookId), cacheContent);
                    CommonUtils.writeFile(BookDetailLoader.getBackupCacheDir(storeBookId), BookDetailLoader.getBackupCacheFileName(DownloadComicActivity.this, storeBookId), cacheContent);
                }
            });
        }
    }

    /**
     * Selection state is cleared first; the loop then relies on each item's own isCheck. Checked
     * items become downloaded, and unowned ones are marked bought so that later pricing treats
     * them as paid. The final summary uses the now empty list, so it shows zeros.
     */
    public void resetSelection() {
        allSelected = false;
        allOrNotView.setText(getString((allSelected ? R.string.cancle : R.string.selectall)));
        selectedParts.clear();
        List<MhdPartBean> partBeans = partAdapter.getData();
        for (MhdPartBean partBean : partBeans) {
            if (partBean.isCheck) {
                partBean.isCheck = false;
                partBean.isDown = true;
                if (!isPartOwned(partBean)) {
                    partBean.buy = "1";
                }
            }
        }
        partAdapter.notifyDataSetChanged();
        updatePriceSummary(selectedParts);
    }

    /**
     * Needs both the book and the account, since the account's monthly flag goes into the request.
     * An auto-buy record for the book is saved before buying. A successful response goes to
     * handleBuyResult; a failure leaves the screen unchanged.
     */
    private void buyParts(List<MhdPartBean> parts) {
        if (bookBean == null || accountBean == null) {
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "",
                getString(R.string.showDownloadComic_buy));

        // 保存自动购买到数据库
        AutoBuyHelper.saveAutoBuy(downloadDb,
                AutoBuyHelper.getAutoBuyId(downloadDb, bookBean.bigbook_id), bookBean.bigbook_id, bookBean.title);
        ApiClient.buyParts(this, AppConfig.user.uid, accountBean.ismonthly, bookBean.storeBookId, bookBean.chargetype, false, parts,
                new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String content) {
                        handleBuyResult(content);
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                    }
                });
    }

    /**
     * Collapses the pay-limit tip to 0 height for chargeable books or guests. Otherwise it shows
     * the tip at 20dp and clears the book's chargetype.
     */
    public void updateVipTipHeight() {
        if (isChargeable || TextUtils.isEmpty(AppConfig.user.uid) || payLimitTipView == null) {
            payLimitTipView.getLayoutParams().height = DensityUtils.dp2px(0.0F);
            payLimitTipView.requestLayout();
        } else {
            bookBean.chargetype = "";
            payLimitTipView.getLayoutParams().height = DensityUtils.dp2px(20.0F);
            payLimitTipView.requestLayout();
        }
    }

    /**
     * The error state appears only when the adapter exists and has no data, so a failed refresh
     * keeps a list that is already shown.
     */
    public void showLoadError() {
        if (partAdapter != null && partAdapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(R.id.repeat).setOnClickListener(retryClickListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectionClickListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the tip that updateDownloadButton shows on a short balance. When renewPrice is set,
     * the summary is recomputed so the tip appears at once.
     */
    @Override
    public void setRecommendTip(String tip, boolean renewPrice) {
        this.recommendTip = tip;
        if (renewPrice) {
            updatePriceSummary(selectedParts);
        }
    }

    /**
     * Sorts parts by part number as integers, so "3" comes before "10". A part number that is not
     * numeric makes Integer.parseInt throw.
     */
    public static class PartNumberComparator implements Comparator<Object> {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByPartNumber((MhdPartBean) obj1, (MhdPartBean) obj2);
        }

        public int compareByPartNumber(MhdPartBean partBean1, MhdPartBean partBean2) {
            int partNumber1 = Integer.parseInt(partBean1.partnumber);
            int partNumber2 = Integer.parseInt(partBean2.partnumber);
            return partNumber1 - partNumber2;
        }
    }
}
