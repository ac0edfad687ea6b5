package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.logic.FileTraverser;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.umeng.analytics.MobclickAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

@NBSInstrumented
public class ImgFileListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

		private ListView listView;//列表
		private FileAdapter adapter;
		private FileTraverser fileTraverser;//资源遍历对象
		private List<FileTraversal> files;//本地文件列表
		private TextView titleView;
		private DisplayImageOptions imageOptions;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_imgfilelist);
			// Options for the cover thumbnails, built once and reused by every row.
			imageOptions = new ImageOptionsBuilder().buildOptions(
					R.color.new_text_color1, false,false);
			// initViews must run first, because loadFiles adds to the adapter it creates.
			initViews();
			loadFiles();
		}

		private void initViews(){
			titleView = (TextView) findViewById(R.id.title);
			titleView.setText(getString(R.string.list_photo));
			listView = (ListView) findViewById(R.id.listView);
			adapter = new FileAdapter();
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setOnItemClickListener(this);
		}
		
		private void loadFiles() {
			fileTraverser = new FileTraverser(this);
			files = fileTraverser.listFolders();
			// A null or empty result leaves the list empty, with nothing added.
			if (files != null && !files.isEmpty() && adapter != null) {
				adapter.addList(files);
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			Intent intent = new Intent(this, PhotoActivity.class);
			Bundle bundle = new Bundle();
			// position indexes files because the rows were filled from that list.
			bundle.putParcelable("data", files.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
			NBSEventTraceEngine.onItemClickExit();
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

		class FileAdapter extends BaseListAdapter<FileTraversal> {

			@Override
			public int getContentView() {
				return R.layout.listview_imagefilelist;
			}

			@Override
			public void initView(View view, int position, ViewGroup arg) {
				FileTraversal item = getItem(position);
				ImageView coverView = (ImageView) getView(view, R.id.cover);
				TextView fileNameView = (TextView) getView(view, R.id.fileName);
				// A null item leaves the row's views as they were.
				if (item != null) {
					fileNameView.setText(item.fileName);
					if (item.filePaths != null && !item.filePaths.isEmpty()) {
						imageLoader.displayImage("file://" + item.filePaths.get(0), coverView,
								imageOptions, null);
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Only the back view closes the screen; other ids do nothing.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
}
