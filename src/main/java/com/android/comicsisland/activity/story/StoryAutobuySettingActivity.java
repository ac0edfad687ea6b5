/*
 * Lists the current user's books with their auto-buy flag read from the story database, and lets
 * each flag be toggled with a check box. onCreate opens the database session before initViews
 * queries it. The list is loaded once and backs the adapter directly. Each toggle updates the bean
 * in memory and writes the new state for the user's uid straight to the database, with no separate
 * save step.
 */
package com.android.comicsisland.activity.story;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StoryAutobuySettingActivity extends BaseActivity {

    private Button backButton;
    private DatabaseHelper dbSession;
    /**
     * Replaced in initViews by the list from the database; the adapter reads this field on every
     * bind and count.
     */
    private List<AutoBuyBookBean> bookList = new ArrayList<AutoBuyBookBean>();
    private RecyclerView recyclerView;
    private AutobuyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuy_setting);
        // finish only schedules closing, so the rest of onCreate still runs: the session is opened
        // and the views built even without a uid.
        if (AppConfig.UserInfo2.uid == null) {
            finish();
        }
        // The session must be open before initViews, which reads the auto-buy list through it.
        dbSession = GlobalStoryApi.instance().init(this).getDbo();
        dbSession.open();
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
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Loaded before the adapter is created; after that, rows change only through the check
        // boxes.
        bookList = StoryBookDbOperator.getAutoBuyBookList(dbSession, AppConfig.UserInfo2.uid);
        adapter = new AutobuyAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(StoryAutobuySettingActivity.this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen and returns false, so the event is not passed
        // on; repeated events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds bookList by index and holds no data of its own.
     */
    class AutobuyAdapter extends RecyclerView.Adapter<AutobuyAdapter.ItemViewHolder> {

        @Override
        public AutobuyAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(AutobuyAdapter.ItemViewHolder ItemViewHolder, int i) {
            bindHolder(ItemViewHolder, i);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int i) {
            return new ItemViewHolder(LayoutInflater.from(StoryAutobuySettingActivity.this).inflate(R.layout.item_autobuy_books, parent, false));
        }

        public void bindHolder(ItemViewHolder ItemViewHolder, int i) {
            final AutoBuyBookBean book = bookList.get(i);
            ItemViewHolder.nameView.setText(book.bookname);
            // detach the recycled holder's listener so setChecked does not update the previous book
            ItemViewHolder.checkBox.setOnCheckedChangeListener(null);
            // A flag of "1" means auto-buy is on; any other value shows the box unchecked.
            ItemViewHolder.checkBox.setChecked(book.OPENAUTO.equals("1"));
            ItemViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updating the bean keeps the box correct when this row is rebound after
                    // scrolling. The database call then stores the change for the current uid,
                    // using the book's bigbookid and name.
                    book.OPENAUTO = isChecked ? "1" : "0";
                    StoryBookDbOperator.updateAutoBuyState(dbSession, isChecked, book.bigbookid, book.bookname, AppConfig.UserInfo2.uid);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bookList.size();
        }

        /**
         * Caches the name label and check box, found once when the holder is created.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            CheckBox checkBox;

            public ItemViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.bookname);
                checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            }
        }
    }


}
