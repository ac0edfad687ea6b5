/*
 * Shows a book's parts as a grid so the user can pick which ones to download. onCreate reads the
 * book's details from the "partinfo" bundle, builds the views, and parses partJson into a list
 * that the adapter shares. It then loads the part ids already stored in BOOK_INFO so those cells
 * draw as downloaded, and onRestart reloads those ids. The order control reverses the shared list
 * in place and saves the direction under "isDasc". Select-all gathers the parts not yet downloaded
 * and sums their sizes, and the confirm button passes the selection to a dialog with confirm and
 * cancel listeners.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownInfoActivity extends BaseActivity implements OnClickListener {

    String coverUrl;
    String bookName;
    String sourceName;
    String gradeScore;
    String bookAuthor;
    String bigBookId;
    String bookId;
    String progressType;
    String updateMessage;
    String updateDate;
    private String subjectName;
    private String bookBrief2;
    private String keyName;
    String bigBookInfo;
    String partVersion;
    private String sourceNameExtra;
    private Button backButton;
    private GridView gridView;
    private TextView sizeView;
    PartsAdapter gridAdapter;
    /**
     * After parsing this is the same list object the adapter displays, so reversing it reorders
     * the grid without another setParts call.
     */
    List<PartInfoBean> partList = null;
    /**
     * CID values already stored for this book; a part whose id is here is never picked by
     * select-all and is drawn greyed out.
     */
    List<String> downloadedIds = null;
    List<PartInfoBean> selectedParts = null;
    /**
     * Running size of the selected parts, summed in decimal and reset to zero on every select-all
     * toggle.
     */
    float totalSize = 0.0f;
    String partJson = null;
    /**
     * The select-all path keeps this equal to the size of selectedParts; updateSelectedCount shows
     * it.
     */
    int selectedCount = 0;
    TextView downSureView;
    private RelativeLayout orderbyLayout = null;
    private Button orderbyButton = null;
    private TextView orderbyText = null;
    private TextView sourceView;
    private TextView titleView;
    private TextView downAllView;
    /**
     * Select-all toggle state; while true the downall label reads cancel.
     */
    private boolean allSelected = false;
    public DatabaseOperator dbHelper;
    private Intent intent = null;
    /**
     * Persisted under "isDasc"; true means partList runs in the reverse of the order given in
     * partJson.
     */
    private boolean descending = false;
    private TextView downManageView = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downinfo);

        dbHelper = DatabaseOperator.getInstance(this);
        dbHelper.open();

        // Must be read before parsing, because parsePartList reverses the list when this is set.
        descending = this.getPreferenceBoolean("isDasc", false);
        readIntentExtras();
        // Views come before parsing, since parsePartList hands its result to gridAdapter, which
        // initViews creates.
        initViews();
        initPartList();
        loadDownloadedParts();
        initSelectedParts();
        totalSize = 0.0f;
        // Makes the order button and label match the saved direction.
        updateOrderbyView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Downloads may have finished while another screen was in front, so the ids are reread and
        // the grid redrawn.
        loadDownloadedParts();
        gridAdapter.notifyDataSetChanged();
    }

    private void readIntentExtras() {
        intent = getIntent();
        // Every field below is read by key from this one bundle.
        Bundle bundle = intent.getBundleExtra("partinfo");

        bigBookInfo = bundle.getString("bigBookInfo");
        sourceName = bundle.getString("sourceName");
        partJson = bundle.getString("partJson");
        subjectName = bundle.getString("subject_name");
        coverUrl = bundle.getString("coverurl");
        bookName = bundle.getString("bigbook_name");
        bookBrief2 = bundle.getString("bigbook_brief");
        gradeScore = bundle.getString("gradescore");
        bookAuthor = bundle.getString("bigbook_author");
        bigBookId = bundle.getString("bigbook_id");
        keyName = bundle.getString("key_name");
        bookId = bundle.getString("book_id");
        progressType = bundle.getString("progresstype");
        updateMessage = bundle.getString("updatemessage");
        updateDate = bundle.getString("updatedate");
        sourceNameExtra = bundle.getString("source_name");
    }

    private void initPartList() {
        partList = new ArrayList<PartInfoBean>();
        parsePartList();

    }

    /**
     * Expects JSON whose code is "200" and whose info.bookPartList holds the parts; empty input,
     * any other code, a missing list, a list of 5 characters or fewer such as "[]", or a parse
     * giving null or nothing each end in the part_error toast with partList left empty.
     */
    private void parsePartList() {
        String json = partJson;

        if (CommonUtils.isEmpty(json) == false) {
            String code = CommonUtils.getJsonValue(json, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonValue(json, "info");
                partVersion = CommonUtils.getJsonValue(info, "partVersion");
                String json_bookPartList = CommonUtils.getJsonValue(info, "bookPartList");
                if (json_bookPartList != null) {
                    if (json_bookPartList.length() > 5) {

                        // This local list shadows the field; the parsed parts are then appended to
                        // the field with addAll.
                        List<PartInfoBean> partList = new ArrayList<PartInfoBean>();

                        // Gson needs the generic element type of the list, which PartInfoTypeToken
                        // supplies.
                        Type listType = new PartInfoTypeToken(this).getType();
                        partList = new Gson().fromJson(json_bookPartList,
                                listType);
                        if (partList != null) {
                            if (!partList.isEmpty()) {
                                this.partList.addAll(partList);
                                if (descending) {
                                    Collections.reverse(this.partList);
                                }
                                // From here the adapter and the activity hold one shared list
                                // object.
                                gridAdapter.setParts(this.partList);
                                gridAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(DownInfoActivity.this,
                                        R.string.part_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(DownInfoActivity.this,
                                    R.string.part_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(DownInfoActivity.this,
                                R.string.part_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DownInfoActivity.this, R.string.part_error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DownInfoActivity.this, R.string.part_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(DownInfoActivity.this, R.string.part_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the CID of every BOOK_INFO row whose MID equals bookId into a fresh list that
     * replaces the old one. A read error is printed, and the cursor is still closed in finally.
     */
    private void loadDownloadedParts() {
        downloadedIds = new ArrayList<String>();

        DatabaseOperator dbHelper = DatabaseOperator.getInstance(this);
        dbHelper.open();

        Cursor cursor = dbHelper
                .rawQuery(
                        " select CID from BOOK_INFO where MID == ? ",
                        new String[] { String.valueOf(bookId) });
        try {
            while (cursor.moveToNext()) {
                String cid = cursor.getString(cursor.getColumnIndex("CID"));
                downloadedIds.add(cid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initSelectedParts() {
        selectedParts = new ArrayList<PartInfoBean>();
    }

    private void initViews() {
        sourceView = (TextView) findViewById(R.id.book_source);
        sourceView.setText(getResources().getString(R.string.source_detial)
                + sourceNameExtra);
        orderbyButton = (Button) findViewById(R.id.btn_source_orderby);
        orderbyText = (TextView) findViewById(R.id.text_source_orderby);
        orderbyLayout = (RelativeLayout) findViewById(R.id.orderby);
        orderbyLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(bookName);
        downManageView = (TextView) findViewById(R.id.btn_downmang);
        downManageView.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        downAllView = (TextView) findViewById(R.id.downall);
        downAllView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.girdView);
        gridAdapter = new PartsAdapter(this);
        gridView.setAdapter(gridAdapter);
        sizeView = (TextView) findViewById(R.id.size);
        // Called here so the size label starts with the empty-selection text.
        updateSelectedCount();
        downSureView = (TextView) findViewById(R.id.downsure);
        downSureView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.orderby:
                // Flips the flag, updates the button, saves the choice and reverses partList in
                // place; because the adapter shares that list, one notify redraws the new order.
                descending = !descending;
                updateOrderbyView();
                putPreferenceBoolean("isDasc", descending);
                Collections.reverse(partList);
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_downmang:
                Intent intent = new Intent(DownInfoActivity.this,
                        DownLoadActivity.class);
                startActivity(intent);
                break;
            case R.id.downall:
                // Example: five parts where the ones with ids 2 and 4 are downloaded gives
                // selectedParts of the other three, selectedCount 3 and totalSize the sum of their
                // three sizes.
                allSelected = !allSelected;
                if (allSelected) {
                    selectedParts.clear();
                    selectedCount = 0;
                    totalSize = 0.0f;
                    for (int i = 0; i < partList.size(); i++) {
                        PartInfoBean part = partList.get(i);
                        if (downloadedIds.contains(part.getPart_id()) == false) {
                            selectedParts.add(part);
                            selectedCount += 1;
                            // Float.toString gives the running total as its shortest decimal, so
                            // adding in BigDecimal keeps the sum exact before converting back,
                            // e.g. 1.5 plus a part size of 2.25 gives 3.75.
                            BigDecimal currentsize = new BigDecimal(
                                    part.getPartsize());
                            totalSize = new BigDecimal(Float.toString(totalSize))
                                    .add(currentsize).floatValue();
                        }
                    }
                    // When every part is already downloaded, the toast says so and the toggle is
                    // flipped back; break skips the grid refresh and color change. With an empty
                    // partList the flag stays set and no toast appears.
                    if (selectedParts.size() <= 0) {
                        if (partList.size() > 0) {
                            Toast.makeText(this,
                                    getString(R.string.down_all_part),
                                    Toast.LENGTH_SHORT).show();
                            allSelected = !allSelected;
                        }
                        break;
                    } else {
                        downAllView.setText(getString(R.string.cancle));
                        updateSelectedCount();
                    }
                } else {
                    // Turning select-all off resets the selection, count and size and restores the
                    // select-all label.
                    selectedParts.clear();
                    selectedCount = 0;
                    totalSize = 0.0f;
                    downAllView.setText(getString(R.string.selectall));
                    updateSelectedCount();
                }
                gridAdapter.notifyDataSetChanged();
                // The confirm text turns red only while something is selected.
                if (selectedParts.size() > 0) {
                    downSureView.setTextColor(getResources().getColor(
                            R.color.down_red));
                } else {
                    downSureView.setTextColor(getResources().getColor(
                            R.color.down_write_suer));
                }

                break;
            case R.id.downsure:
                // With nothing selected only a toast appears; otherwise the dialog message is
                // formatted with the number of selected parts.
                if (selectedParts.isEmpty()) {
                    Toast.makeText(this, getString(R.string.select_down_null),
                            Toast.LENGTH_SHORT).show();
                } else {
                    showDownDialog(String.format(
                            getString(R.string.down_select_part),
                            selectedParts.size()));
                }
                break;
            default:
                break;
        }
    }

    public void updateOrderbyView() {
        if (descending) {
            orderbyButton.setBackgroundResource(R.drawable.btn_orderby_asc);
            orderbyText.setText(getResources().getString(R.string.orderby_asc));
            orderbyText.setTextColor(getResources().getColor(
                    R.color.more_text_blue));
        } else {
            orderbyButton.setBackgroundResource(R.drawable.btn_orderby_desc);
            orderbyText.setText(getResources().getString(R.string.orderby));
            orderbyText.setTextColor(getResources().getColor(
                    R.color.bookdetail_item_text));
        }
    }

    final void updateSelectedCount() {

        // A count of zero shows the plain select_down text; any other count is formatted into
        // select_down_M.
        sizeView.setText(selectedCount == 0 ? getString(R.string.select_down)
                : String.format(getString(R.string.select_down_M),
                selectedCount));
    }

    /**
     * The positive button gets a SubscribeDialogConfirmListener and the negative a
     * DialogDismissListener, each built with this activity.
     */
    public void showDownDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setTitle(getString(R.string.app_name));

        builder.setPositiveButton(getString(R.string.bookrack_sure),
                new SubscribeDialogConfirmListener(this));

        builder.setNegativeButton(getString(R.string.cancle),
                new DialogDismissListener(this));

        builder.create().show();

    }

    /**
     * Back closes the screen; every other key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gridAdapter = null;
        partList.clear();
        partList = null;
        downloadedIds.clear();
        downloadedIds = null;
        selectedParts.clear();
        selectedParts = null;
    }

    class PartsAdapter extends BaseAdapter {

        final DownInfoActivity activity = DownInfoActivity.this;

        Context context;
        /**
         * Empty until setParts, which stores the given list object itself, so later changes to
         * that list show up here.
         */
        List<PartInfoBean> parts = new ArrayList<PartInfoBean>();

        public PartsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return parts.size();
        }

        @Override
        public Object getItem(int position) {
            return parts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setParts(List<PartInfoBean> parts) {
            this.parts = parts;
        }

        /**
         * Only the TextView is kept in the tag. Downloaded parts get the part_down background with
         * grey text, selected parts the selected background with white text, and the rest the
         * default selector; the downloaded check comes first, so it wins over selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final PartInfoBean part = parts.get(position);

            TextView nameview = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.source_part_gridview, null);
                nameview = (TextView) convertView
                        .findViewById(R.id.ivAppIcon);
                convertView.setTag(nameview);
            } else {
                nameview = (TextView) convertView.getTag();
            }
            nameview.setText(part.getName());
            if (downloadedIds.contains(part.getPart_id())) {
                nameview.setBackgroundResource(R.drawable.part_down);
                nameview.setTextColor(Color.parseColor("#7a7878"));
            } else if (selectedParts.contains(part)) {
                nameview.setBackgroundResource(R.drawable.btn_part_selector);
                nameview.setTextColor(Color.parseColor("#ffffff"));
            } else {
                nameview.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);

                nameview.setTextColor(getResources().getColor(
                        R.drawable.source_part_text_selector));
            }
            nameview.setPadding((int) getResources().getDimension(
                    R.dimen.source_part_left_margin), 0, 0, 0);
            // A new PartGridClickListener carrying this adapter and the position is attached on
            // every bind, so a recycled cell always reports its current position.
            nameview.setOnClickListener(new PartGridClickListener(this,
                    position));
            return convertView;
        }
    }

    // 排序类
    class PartComparator implements Comparator {
        /**
         * Orders ascending by partnumber parsed as integers; a non-numeric partnumber throws
         * NumberFormatException.
         */
        public int comparePartNumbers(PartInfoBean part1, PartInfoBean part2) {
            return (Integer.parseInt(part1.getPartnumber()) - Integer
                    .parseInt(part2.getPartnumber()));
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            // Casts both arguments to PartInfoBean, so any other element type fails with a
            // ClassCastException.
            return comparePartNumbers((PartInfoBean) arg0, (PartInfoBean) arg1);
        }
    }
}
