/*
 * The package list reply fills two lists together: the JSON entry goes into packages and its title
 * into the adapter, so a tapped row's position finds its package. A tap shows a progress dialog
 * and downloads on a new thread. The outcome returns on the UI thread: success sets the reload
 * result and closes the screen, and failure shows a toast while the list stays open for another
 * try.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.comicsisland.stamp.StampRepository;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stamp packages on offer. A tap downloads the package's stamps into the StampRepository; the
 * result code 1 tells the DIY screen to reload its packages.
 */
public class StampDownloadActivity extends BaseActivity {

    private static final String PACKAGES_URL = "http://api.example/stamp/getpackagelist";
    private static final int RESULT_RELOAD = 1;

    private final List<JSONObject> packages = new ArrayList<JSONObject>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(packages.get(position));
            }
        });
        getRequest(PACKAGES_URL, true, 0);
    }

    @Override
    protected void onResponse(String result, int index) {
        try {
            // Any parse failure, such as a missing "info" array or an entry without "title", ends
            // the loop and shows the failure toast.
            JSONArray info = new JSONObject(result).getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                packages.add(info.getJSONObject(i));
                adapter.add(info.getJSONObject(i).getString("title"));
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.load_stamp_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void download(final JSONObject stampPackage) {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // save blocks on the network, so it runs on this thread; hiding the dialog,
                // setting the result and finishing have to go back to the UI thread.
                final boolean saved = save(stampPackage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (saved) {
                            setResult(RESULT_RELOAD);
                            finish();
                        } else {
                            Toast.makeText(StampDownloadActivity.this, R.string.load_stamp_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private boolean save(JSONObject stampPackage) {
        try {
            // Each package gets its own directory from the repository, named by the package title;
            // mkdirs does nothing if the directory already exists.
            File dir = new StampRepository(this).getPackageDir(stampPackage.getString("title"));
            dir.mkdirs();
            JSONArray files = stampPackage.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                // A file takes the last path segment of its URL as its name: ".../stamps/a12.png"
                // is saved as "a12.png", and two URLs that end in the same segment write to the
                // same file.
                String url = files.getString(i);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    CommonUtils.copyStream(connection.getInputStream(),
                            new FileOutputStream(new File(dir, url.substring(url.lastIndexOf('/') + 1))));
                } finally {
                    // The connection is released even when the copy throws; any exception fails
                    // the whole package, and files written before it stay on disk.
                    connection.disconnect();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
