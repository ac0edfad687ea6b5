/*
 * Lets the user browse folders to pick a download path, starting from the path saved under "path"
 * in the "DownloadPath" preferences. The current directory's entries are kept in files and shown
 * by FileAdapter. changeDirectory points currentDir at a new path, refreshes files and the
 * displayed path, and redraws the list. The save, confirm, parent and item click listeners receive
 * this activity and act through these members.
 */
package com.android.comicsisland.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChangePathActivity extends BaseActivity {

	private Button backButton;

	TextView fileNameView;

	TextView pathView;

	FileAdapter mFileAdapter;

	File[] files;
	private ListView mListView;

	String path;

	String currentPath;

	File currentDir;

	/**
	 * Set in initViews and read by onRestart, which can only run after onCreate.
	 */
	public ChangePathActivity activity;

	/**
	 * Taken from the launching intent's haveDown extra, false when absent.
	 */
	boolean haveDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_path);
		haveDown = getIntent().getBooleanExtra("haveDown", false);
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the field is read again; the shown path and file list keep their earlier values.
		path = PrefsUtil.getString(activity, "DownloadPath",
				"path", "");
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
		activity = this;
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new ChangePathCloseListener(this));
		pathView = (TextView) findViewById(R.id.change_path);
		path = PrefsUtil.getString(activity, "DownloadPath",
				"path", "");
		pathView.setText(path);
		Button saveButton = (Button) findViewById(R.id.enter);
		saveButton.setOnClickListener(new ChangePathSaveListener(this));

		Button confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new ChangePathConfirmListener(this));

		Button parentButton = (Button) findViewById(R.id.returnto);
		parentButton.setOnClickListener(new ChangePathParentListener(this));

		mListView = (ListView) findViewById(R.id.file_list);
		mListView.setDividerHeight(0);
		File f = new File(path);
		currentDir = f;
		// A saved path that does not exist is created before listing, so the browser can open on
		// it.
		if (!currentDir.exists()) {
			currentDir.mkdirs();
		}

		// listFiles returns null for a path that is not a directory or cannot be read. In that
		// case files stays null and the adapter reports zero rows.
		if (currentDir.listFiles() != null) {
			files = currentDir.listFiles();
		}
		mFileAdapter = new FileAdapter();
		mListView.setAdapter(mFileAdapter);
		mListView.setOnItemClickListener(new ChangePathItemClickListener(this));
	}

	public class FileAdapter extends BaseAdapter {
		View v;

		public FileAdapter() {

		}

		@Override
		public int getCount() {
			return files != null ? files.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and the field v only ever holds the row last returned.
			if (convertView == null) {
				v = getLayoutInflater().inflate(
						R.layout.change_path_file_item, null);
			} else {
				v = convertView;
			}
			fileNameView = (TextView) v.findViewById(R.id.tvfile);
			fileNameView.setText(files[position].getName());
			// Rows alternate: 0, 2, 4 are transparent and 1, 3, 5 use the striped background.
			if (position % 2 == 0) {
				fileNameView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				fileNameView
						.setBackgroundResource(R.drawable.soft_pathlist_bg);
			}
			return v;
		}
	}

	/**
	 * Shows the typed path first, then lists it; a path that does not exist is first created as
	 * directories. If the path names a plain file, listFiles gives null and the list shows no
	 * rows. getAbsolutePath resolves a relative path against the process working directory.
	 */
	public void changeDirectory(String path) {
		pathView.setText(path);
		File f = new File(path);
		if (f.isDirectory()) {
			String name = f.getAbsolutePath();
			File f2 = new File(name);
			currentDir = f2;
			files = currentDir.listFiles();
			mFileAdapter.notifyDataSetChanged();
		} else {
			if(!f.exists()){//输入的路径不存在则也创建
				f.mkdirs();
			}
			String name = f.getAbsolutePath();
			File f2 = new File(name);
			currentDir = f2;
			files = currentDir.listFiles();	
			mFileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed here, closing the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
