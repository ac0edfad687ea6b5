/*
 * Lists the game download tasks by name in a ListView built in code. A tap passes the task's id,
 * name, Android download URL, image URL and package name to GameDetailsActivity, with "back" set
 * to true, and then closes this list.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.service.DownloadGameService;

import java.util.ArrayList;
import java.util.List;

/**
 * The games whose apks are downloading or downloaded; a game opens its details, which come back here.
 */
public class DownloadListActivity extends BaseActivity {
    private List<GameCenterListBean> tasks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The names are copied once here, so the rows do not change while the screen is open.
        tasks = DownloadGameService.getDownloadManager(getApplicationContext()).getTasks();
        List<String> names = new ArrayList<String>();
        for (GameCenterListBean task : tasks) {
            names.add(task.name);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // names is built in the same order as tasks, so the row position indexes tasks
                // directly.
                GameCenterListBean task = tasks.get(position);
                Intent intent = new Intent(DownloadListActivity.this, GameDetailsActivity.class);
                intent.putExtra("appId", task.getId());
                intent.putExtra("appName", task.name);
                intent.putExtra("apkUrl", task.getDownloadurls().getAndroid());
                intent.putExtra("imageurl", task.getImageurl());
                intent.putExtra("packagename", task.getPackagename());
                intent.putExtra("back", true);
                startActivity(intent);
                // Finishing takes this list off the back stack once the details screen has been
                // started.
                finish();
            }
        });
        setContentView(listView);
    }
}
