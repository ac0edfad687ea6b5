/*
 * Lets the user put every category or every comic on the home page, or remove them all. Both lists
 * are shown as paged grids of up to twelve items. onCreate opens the database and restores the two
 * "select all" flags from local storage, then wires the buttons and builds the grids. An add-all
 * button opens a confirmation dialog. On confirm, the flag for that list is flipped and persisted.
 * The list's non-default HOME_ADD rows are deleted, all items are reinserted in one INSERT ...
 * SELECT ... UNION ALL statement if the flag is now on, and that grid is rebuilt. State is shared
 * through the static lists and flags in Constant and this class's static fields.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.AppAdapter;
import com.android.comicsisland.adapter.AppAdapter2;
import com.android.comicsisland.bean.HomeCategoryBean;
import com.android.comicsisland.bean.HomeComicsBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.Constant;
import com.android.comicsisland.widget.ScrollLayout;
import com.android.comicsisland.widget.ScrollLayoutDown;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面管理类
 */
public class HomeAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ScrollLayoutTest";
    private Context mContext;
    private ScrollLayout mScrollLayout;
    private ScrollLayoutDown mScrollLayout1;
    private Button lubtn, rubtn, ldbtn, rdbtn, back;
    /**
     * A float, so the division in the page counts is not truncated. For example, 25 items / 12.0 =
     * 2.08, and Math.ceil gives 3 pages; an empty list gives 0 pages.
     */
    private static final float APP_PAGE_SIZE = 12.0f;
    /**
     * Static, so each onCreate overwrites them with the newest instance's buttons. Their labels
     * always follow the Constant flags.
     */
    public static Button addAllCategory, addAllBook;
    // 定义数据库操作
    public static DatabaseOperator dbo;

    /**
     * Stops TabSelectActivity.moveBack() from being called more than once, whether from the back
     * button or the back key. It is cleared in onResume.
     */
    private boolean isBacking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.home_add);
        // The database must be open here, because the confirm handler in showDialog writes to
        // HOME_ADD through dbo.
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();
        // Both flags must be restored before initViews, which reads them to choose the button
        // labels.
        Constant.ifSelectAllBook = getLocalBoolean("selectallbook", false);
        Constant.ifSelectAllCategory = getLocalBoolean("selectallcategory", false);
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
        mScrollLayout1 = (ScrollLayoutDown) findViewById(R.id.ScrollLayoutTest1);
        lubtn = (Button) findViewById(R.id.leftupbtn);
        lubtn.setOnClickListener(this);
        rubtn = (Button) findViewById(R.id.rightupbtn);
        rubtn.setOnClickListener(this);
        ldbtn = (Button) findViewById(R.id.leftdownbtn);
        ldbtn.setOnClickListener(this);
        rdbtn = (Button) findViewById(R.id.rightdownbtn);
        rdbtn.setOnClickListener(this);
        addAllCategory = (Button) findViewById(R.id.addAllS);
        addAllCategory.setOnClickListener(this);
        addAllBook = (Button) findViewById(R.id.addAllC);
        addAllBook.setOnClickListener(this);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Must run after the buttons are assigned, because initViews calls setText on
        // addAllCategory and addAllBook.
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen allows the next back action to go through again.
        isBacking = false;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        PackageManager pManager = this.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pManager.queryIntentActivities(mainIntent, 0);

        // Each page count is the ceiling of the list size over twelve, so the last page may be
        // partly filled.
        final int pageCountCategory = (int) Math.ceil(Constant.addCategoryList.size() / APP_PAGE_SIZE);
        final int PageCount = (int) Math.ceil(Constant.addComicsList.size() / APP_PAGE_SIZE);
        // The button keeps its layout label unless the restored flag says all items are already on
        // the home page.
        if (Constant.ifSelectAllCategory) {
            addAllCategory.setText("取消全部分类");
        }
        if (Constant.ifSelectAllBook) {
            addAllBook.setText("取消全部漫画");
        }
        // Adds one GridView per page to the upper scroll layout. Each adapter gets the whole
        // category list plus its page index i. Category pages use four columns.
        for (int i = 0; i < pageCountCategory; i++)
        {
            GridView appPage = new GridView(HomeAddActivity.this);
            mScrollLayout.getHeight();
            appPage.setAdapter(
                    new AppAdapter(HomeAddActivity.this, Constant.addCategoryList, i));
            appPage.setNumColumns(4);
            appPage.setHorizontalSpacing(18);
            appPage.setVerticalSpacing(18);
            appPage.setVerticalScrollBarEnabled(false);
            mScrollLayout.addView(appPage);
        }
        // Comic pages go into the lower scroll layout with three columns and tighter vertical
        // spacing than the category pages.
        for (int i = 0; i < PageCount; i++)
        {
            GridView appPage = new GridView(HomeAddActivity.this);
            appPage.setAdapter(
                    new AppAdapter2(HomeAddActivity.this, Constant.addComicsList, i));
            appPage.setHorizontalSpacing(18);
            appPage.setVerticalSpacing(8);
            appPage.setNumColumns(3);
            appPage.setVerticalScrollBarEnabled(false);
            mScrollLayout1.addView(appPage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {// 返回
                // Constant.homeReturn is set before moving back. The isBacking check makes a
                // double tap trigger only one move.
                if (!isBacking) {
                    Constant.homeReturn = true;
                    isBacking = true;
                    TabSelectActivity.moveBack();
                }
                break;
            }
            case R.id.addAllS: {// 添加全部分类
                MobclickAgent.onEvent(this, "addAllCategory");
                String msgc = "";
                // The message depends on the current flag, but the flag is not changed here. It
                // flips only when the dialog is confirmed.
                if (!Constant.ifSelectAllCategory) {
                    msgc = "您确定需要添加全部分类到首页显示吗？";
                } else {
                    msgc = "您确定需要将全部分类从首页移除吗？";
                }
                // The button id is passed as type, and the confirm handler uses it to pick the
                // category or the comic branch.
                showDialog(msgc, R.id.addAllS, 0);
                break;
            }
            case R.id.addAllC: {// 一键添加全部漫画
                MobclickAgent.onEvent(this, "addAllbook");
                String msgb = "";
                if (!Constant.ifSelectAllBook) {
                    msgb = "您确定需要添加全部漫画到首页显示吗？";
                } else {
                    msgb = "您确定需要将全部漫画从首页移除吗？";
                }
                showDialog(msgb, R.id.addAllC, 1);
                break;
            }
            case R.id.leftupbtn: {// 往左划
                // The arrow buttons never scroll directly; each one only sets a public changerLeft
                // or changerRight field on its scroll layout.
                mScrollLayout.changerLeft = true;
                break;
            }
            case R.id.rightupbtn: {// 往右划
                mScrollLayout.changerRight = true;
                break;
            }
            case R.id.leftdownbtn: {// 往左划
                mScrollLayout1.changerLeft = true;
                break;
            }
            case R.id.rightdownbtn: {// 往右划
                mScrollLayout1.changerRight = true;
                break;
            }
            default:
                break;
        }
    }

    // 转义单引号，用于拼接 SQL 字符串字面量
    private static String quote(Object value) {
        // Doubles each single quote so the value stays inside a '...' SQL literal, for example
        // O'Neil becomes O''Neil. String.valueOf turns a null field into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds a dialog with a centred custom title and message view. Only the positive button
     * changes state.
     */
    public void showDialog(String msg, final int type, final int whereFrom) {
        LinearLayout layout = new LinearLayout(mContext);
        TextView tv = new TextView(mContext);
        tv.setTextSize(15);
        tv.setText(msg);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(tv, pm);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(mContext);
        title.setTextSize(20);
        title.setText("漫画岛");
        title.setGravity(Gravity.CENTER);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext).setCustomTitle(title)
                .setView(layout);

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing happens, not even the flag flip, when the list is null or empty. The
                // non-empty check also means the trim below never runs on an empty string.
                if (Constant.addCategoryList != null && Constant.addCategoryList.size() > 0
                        && type == R.id.addAllS) {
                    // The flag is flipped and saved first, so the next onCreate restores the new
                    // state.
                    Constant.ifSelectAllCategory = !Constant.ifSelectAllCategory;
                    setLocalBoolean("selectallcategory", Constant.ifSelectAllCategory);
                    if (Constant.ifSelectAllCategory) {// 添加全部分类
                        String homeaddSql = "";
                        // Existing category rows with defaultflag "0" are deleted before
                        // inserting, so adding again does not duplicate them. Rows with any other
                        // defaultflag are kept.
                        dbo.deleteData("HOME_ADD", "addtype=1 and defaultflag=?", new String[] {
                                "0"
                        });
                        for (HomeCategoryBean hcb : Constant.addCategoryList) {
                            // Each category becomes "select
                            // '1','id','name','cover','targetid','method','position','0' union all
                            // ". The value order matches the column list of the insert below.
                            homeaddSql = homeaddSql + "select '1','" + quote(hcb.category_id) + "','"
                                    + quote(hcb.category_name) + "','" + quote(hcb.coverurl) + "','"
                                    + quote(hcb.targetid) + "','" + quote(hcb.targetmethod) + "','"
                                    + quote(hcb.position) + "','" + 0 + "' union all ";
                            Log.d("uuu", "添加sql语句 = " + homeaddSql);
                        }
                        // Cuts the final " union all ", which is 11 characters, leaving "select
                        // ... union all select ...". That text is valid as the source of one
                        // INSERT.
                        homeaddSql = homeaddSql.substring(0, homeaddSql.length() - 11);
                        Log.d("uuu", "截取sql语句 = " + homeaddSql);
                        // All rows go in with one statement. For two categories this is insert
                        // into HOME_ADD(...) select '1',... union all select '1',...
                        dbo.execSql("insert into HOME_ADD(ADDTYPE,ADDID,ADDNAME,CATEGORYPICURL,TARGETID,TARGETMETHOD,POSITION,DEFAULTFLAG)"
                                + homeaddSql);
                        Toast.makeText(mContext, "全部分类首页添加成功！", Toast.LENGTH_SHORT).show();
                    } else {// 删除全部分类
                        dbo.deleteData("HOME_ADD", "addtype=1 and defaultflag=?", new String[] {
                                "0"
                        });
                        Toast.makeText(mContext, "全部分类首页删除成功！", Toast.LENGTH_SHORT).show();
                    }
                    // Relabels the button and rebuilds the category pages from the same list.
                    changeCategorysView();
                }
                if (Constant.addComicsList != null && Constant.addComicsList.size() > 0
                        && type == R.id.addAllC) {
                    Constant.ifSelectAllBook = !Constant.ifSelectAllBook;
                    setLocalBoolean("selectallbook", Constant.ifSelectAllBook);
                    if (Constant.ifSelectAllBook) {// 添加全部漫画
                        String homeaddSql = "";
                        dbo.deleteData("HOME_ADD", "addtype=2 and defaultflag=?", new String[] {
                                "0"
                        });
                        for (HomeComicsBean hcb : Constant.addComicsList) {
                            // Comic rows use ADDTYPE '2' and store the three cover URLs in
                            // PICURL120, PICURL210 and PICURL280.
                            homeaddSql = homeaddSql + "select '2','" + quote(hcb.book_id) + "','"
                                    + quote(hcb.book_name) + "','" + quote(hcb.cover1url) + "','" + quote(hcb.cover2url)
                                    + "','" + quote(hcb.cover3url) + "','" + quote(hcb.position) + "','" + 0
                                    + "' union all ";
                        }
                        // Same 11-character trim of the trailing " union all " as for categories.
                        homeaddSql = homeaddSql.substring(0, homeaddSql.length() - 11);
                        dbo.execSql("insert into HOME_ADD(ADDTYPE,ADDID,ADDNAME,PICURL120,PICURL210,PICURL280,POSITION,DEFAULTFLAG)"
                                + homeaddSql);
                        Toast.makeText(mContext, "全部漫画首页添加成功！", Toast.LENGTH_SHORT).show();
                    } else {// 删除全部漫画
                        // Removing only deletes the non-default comic rows. The list in Constant
                        // itself is left unchanged.
                        dbo.deleteData("HOME_ADD", "addtype=2 and defaultflag=?", new String[] {
                                "0"
                        });
                        Toast.makeText(mContext, "全部漫画首页删除成功！", Toast.LENGTH_SHORT).show();
                    }
                    changeBooksView();
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves the flag, local storage and HOME_ADD untouched.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called after a category toggle: updates the label, then replaces every page in the upper
     * scroll layout.
     */
    public void changeCategorysView() {
        if (Constant.ifSelectAllCategory) {
            addAllCategory.setText("取消全部分类");
        } else {
            addAllCategory.setText("添加全部分类");
        }
        int pageCountCategory = (int) Math.ceil(Constant.addCategoryList.size() / APP_PAGE_SIZE);
        // Old pages are dropped before new ones are added, so the page count always matches the
        // current list size.
        mScrollLayout.removeAllViewsInLayout();
        for (int i = 0; i < pageCountCategory; i++)
        {
            GridView appPage = new GridView(mContext);
            appPage.setAdapter(
                    new AppAdapter(mContext, Constant.addCategoryList, i));
            appPage.setNumColumns(4);
            appPage.setHorizontalSpacing(18);
            appPage.setVerticalSpacing(18);
            mScrollLayout.addView(appPage);
        }
    }

    /**
     * The same rebuild as changeCategorysView, but for the comic pages in the lower scroll layout.
     */
    public void changeBooksView() {
        if (Constant.ifSelectAllBook) {// 已添加全部漫画
            addAllBook.setText("取消全部漫画");
        } else {
            addAllBook.setText("添加全部漫画");
        }
        int pageCountBook = (int) Math.ceil(Constant.addComicsList.size() / APP_PAGE_SIZE);
        // Removes all old comic pages so the rebuilt set does not stack on top of the previous
        // one.
        mScrollLayout1.removeAllViewsInLayout();
        for (int i = 0; i < pageCountBook; i++)
        {
            GridView appPage = new GridView(mContext);
            appPage.setAdapter(new AppAdapter2(mContext, Constant.addComicsList, i));
            appPage.setNumColumns(3);
            appPage.setHorizontalSpacing(18);
            appPage.setVerticalSpacing(8);
            appPage.setVerticalScrollBarEnabled(false);
            mScrollLayout1.addView(appPage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (returns true), so the default back handling never runs.
        // Any other key goes to the superclass.
        boolean isOnkeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isBacking) {
                isBacking = true;
                // Same single-shot guard as the on-screen back button, but without setting
                // Constant.homeReturn.
                TabSelectActivity.moveBack();
            }
        } else {
            isOnkeyDown = super.onKeyDown(keyCode, event);
        }
        return isOnkeyDown;
    }
}
