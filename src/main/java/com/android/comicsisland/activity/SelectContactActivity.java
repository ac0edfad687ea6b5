/*
 * Shows a contact list built from the string array R.array.date, grouped by the uppercase first
 * letter of each name's pinyin. A side letter index jumps to a group, and a pinned header shows
 * the letter of the group at the top of the list. contactList is shared state: it is sorted with
 * PinyinComparator and then handed to the adapter. onScroll, getSectionForPosition and
 * getPositionForSection all index it by ListView position, so the scroll logic relies on the
 * adapter listing the same entries in the same order.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.ContactAdapter;
import com.android.comicsisland.bean.SelectContactBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CharacterParser;
import com.android.comicsisland.utils.PinyinComparator;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.LetterIndexerView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文 件 名: SelectContactActivity
 * 功    能: 选择通讯录
 */
@NBSInstrumented
public class SelectContactActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LetterIndexerView.OnLetterTouchListener {
    private ListView contactListView;
    private Button backButton;
    private LetterIndexerView letterIndexer;
    private TextView dialogText, firstLetterView;

    private CharacterParser characterParser;
    private List<SelectContactBean> contactList;
    private PinyinComparator pinyinComparator;
    /**
     * Starts at -1 so that the first onScroll call always differs from it and sets the header
     * text.
     */
    private int lastFirstVisibleItem = -1;
    // 显示固定的首字母的layout
    private LinearLayout titleLayout;
    private ContactAdapter contactAdapter;
    private DisplayImageOptions displayOptions;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        displayOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        // imageLoader comes from BaseActivity and loads contact images with the options built
        // above.
        contactAdapter = new ContactAdapter(displayOptions, imageLoader);
        initViews();
        setListeners();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.bt_back);
        dialogText = (TextView) findViewById(R.id.tv_dialog);
        letterIndexer = (LetterIndexerView) findViewById(R.id.view_indexer);
        letterIndexer.setTextView(dialogText);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        firstLetterView = (TextView) findViewById(R.id.tv_first_letter);
        contactListView = (ListView) findViewById(R.id.lv_contacts);
        contactListView.setAdapter(contactAdapter);
        contactList = buildContactList(getResources().getStringArray(R.array.date));
        // 对list进行排序，排序规则在PinyinComparator中定义
        Collections.sort(contactList, pinyinComparator);
        contactAdapter.addList(contactList);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        contactListView.setOnItemClickListener(this);
        letterIndexer.setOnLetterTouchListener(this);
        contactListView.setOnScrollListener(this);
    }

    /**
     * 模拟通讯录列表数据
     * 下标为10的倍数（不含0）的条目另外作为最近联系人放在最前面
     */
    @SuppressLint("DefaultLocale")
    private List<SelectContactBean> buildContactList(String[] array) {
        // The first loop adds a bean for each index i with i >= 10 and i % 10 == 0. Each is
        // inserted at position 0, so a 35-entry array yields 30, 20, 10 in that order. The second
        // loop then appends one bean for every entry. Where the recent-contact beans end up after
        // sorting depends on PinyinComparator.
        List<SelectContactBean> contactList = new ArrayList<SelectContactBean>();
        int len = array.length;
        for (int i = 0; i < len; i++) {
            if (i >= 10) {
                if (i % 10 == 0) {
                    SelectContactBean contact = new SelectContactBean();
                    contact.name = array[i];
                    contact.sortletters = getString(R.string.recent_contact);
                    contactList.add(0, contact);
                }
            }
        }
        for (int i = 0; i < len; i++) {
            // 模拟通讯录实体
            SelectContactBean contact = new SelectContactBean();
            contact.name = array[i];
            // 获取汉字的拼音首字母
            String pinyin = characterParser.getPinyin(array[i]);
            // Only the first pinyin character is kept, uppercased; for example, a pinyin starting
            // with "z" gives "Z".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                contact.sortletters = sortString.toUpperCase();
            } else {
                // Digits, symbols and any other character outside A-Z are grouped under "#".
                contact.sortletters = "#";
            }
            contactList.add(contact);
        }
        return contactList;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onLetterTouchListener(String str) {
        // "↑" is the top marker and scrolls to the first row. Any other string is looked up by the
        // code of its first character.
        if ("↑".equals(str)) {
            contactListView.setSelection(0);
        } else {
            // A result of -1 means no row has that letter, so the list stays where it is.
            int position = contactAdapter.getPositionForSection(str.charAt(0));
            if (position != -1) {
                contactListView.setSelection(position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        ToastUtils.showShortToast(getApplicationContext(), "点击");
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // section is the character code of the top row's label. nextSecPosition is the first index
        // of the label belonging to the row below it. For example, if rows 4 to 6 are "B" and row
        // 7 is "C", then firstVisibleItem 6 gives nextSecPosition 7, which equals 6 + 1, so the
        // header may be pushed.
        int section = getSectionForPosition(firstVisibleItem);
        int nextSecPosition = getPositionForSection(getSectionForPosition(firstVisibleItem + 1));
        // Only when the top row changes is the header reset to its normal position and relabelled
        // with the first entry of the current group.
        if (firstVisibleItem != lastFirstVisibleItem) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                    .getLayoutParams();
            params.topMargin = 0;
            titleLayout.setLayoutParams(params);
            firstLetterView.setText(contactList.get(
                    getPositionForSection(section)).sortletters);
        }
        // Applies only when the next row starts a new group, that is, when the next header is
        // about to reach the pinned one.
        if (nextSecPosition == firstVisibleItem + 1) {
            View childView = view.getChildAt(0);
            if (childView != null) {
                int titleHeight = titleLayout.getHeight();
                int bottom = childView.getBottom();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                // Slides the header up by the overlap. For example, titleHeight 40 and bottom 25
                // give topMargin -15.
                if (bottom < titleHeight) {
                    float pushedDistance = bottom - titleHeight;
                    params.topMargin = (int) pushedDistance;
                    titleLayout.setLayoutParams(params);
                } else {
                    // Restores the margin only when it was moved, which avoids a layout pass on
                    // every scroll event.
                    if (params.topMargin != 0) {
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                    }
                }
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 获取字母的ASCII字符值
     */
    public int getSectionForPosition(int position) {
        // Returns the code of the label's first character; label "B" gives 66, and the
        // recent-contact label gives the code of its first character.
        return contactList.get(position).sortletters.charAt(0);
    }

    /**
     * 获取字母最初出现的位置
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose uppercased label starts with the given
        // code, or -1 if none does.
        for (int i = 0, size = contactList.size(); i < size; i++) {
            String sortStr = contactList.get(i).sortletters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
