/*
 * Shows a keyword-filtered comic list fragment under a title bar whose title, keyword and optional
 * navigation path come from intent extras.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.constants.FilterKeys;
import com.android.comicsisland.fragment.ComicListFactory;
import com.android.comicsisland.utils.FragmentUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

public class ComicFilterListActivity extends BaseActivity {

    /**
     * Both default to "", so a missing extra gives an empty title or keyword rather than null.
     */
    private String title = "";
    private String keyword= "";
    private String navigationPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_filter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().getStringExtra("keyword") != null) {
            keyword = getIntent().getStringExtra("keyword");
        }
        navigationPath = getIntent().getStringExtra("navigationPath");
        ((TextView) findViewById(R.id.title)).setText(title);
        // The filter map always carries the type value "4" and the keyword, which is empty when no
        // extra was given.
        HashMap<String, String> maps = new HashMap<>();
        maps.put(FilterKeys.KEY_TYPE,"4");
        maps.put(FilterKeys.KEY_KEYWORD, keyword);
        // The navigation path is passed to the factory only when it is non-empty.
        if (TextUtils.isEmpty(navigationPath)) {
            FragmentUtils.showFragment(getSupportFragmentManager(), ComicListFactory.newInstance(maps), ComicListFactory.class.getCanonicalName(), R.id.animation_view);
        } else {
            FragmentUtils.showFragment(getSupportFragmentManager(), ComicListFactory.newInstance(maps,navigationPath), ComicListFactory.class.getCanonicalName(), R.id.animation_view);
        }
    }

    @Override
    public void finish() {
        // Only delegates to the default finish.
        super.finish();
    }
}
