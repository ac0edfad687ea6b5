/*
 * Hosts one BubbleListFragment for a single category. It reads the category id, uid and title from
 * the launching Intent and passes the first two into the fragment's arguments, with an empty
 * special id and type "2". The title goes into the toolbar.
 */
package com.peltario.comic.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.peltario.comic.bubble.fragment.BubbleListFragment;

public class BubbleSectionDetailActivity extends AppCompatActivity {
    public static String TYPE_KEY = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_section_detail);


        Intent intent = getIntent();
        String categoryId = intent.getStringExtra("categoryid");
        String uid = intent.getStringExtra("uid");
        String title = intent.getStringExtra("title");

        BubbleListFragment fragment = new BubbleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryid",categoryId);
        bundle.putString("specialId","");
        bundle.putString("uid",uid);
        bundle.putString(TYPE_KEY,"2");
        fragment.setArguments(bundle);

        // The fragment is added only on first creation, because after a recreate the
        // FragmentManager restores the earlier one and adding again would stack a duplicate. On
        // that path the fragment built above goes unused.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.sectionDetail_contentView,fragment, BubbleListFragment.class.getCanonicalName());
            transaction.commitAllowingStateLoss();
        }

        TextView titleView = findViewById(R.id.bubbleToolbar_title);
        titleView.setText(title);
    }


    public void onBackClick(View view) {
        finish();
    }
}
