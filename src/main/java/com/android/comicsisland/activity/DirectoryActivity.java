/*
 * Lets the user browse device storage and register a folder or file for local reading. Browsing
 * starts at the list of storage roots. openFile either descends into a folder, pushing it onto
 * pathStack with the clicked row's position, or opens an archive or picture; goBack pops that
 * stack and restores the parent listing and its scroll position. Archives are extracted in the
 * background, and the result comes back through handler, which records the extracted folder and
 * opens it. The confirm button stores the folder on screen in the LOCALREAD table after a
 * duplicate check and a confirmation dialog.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.FilePathBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CompressUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.StorageUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.InputPasswordDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.android.comicsisland.activity.cartoon.CartoonReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DirectoryActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView titleView;
	
    private TextView rightButton;

	private ListView listView;
	
	private String rootPath;
	
	private DisplayImageOptions imageOptions;
	
	private FileListAdapter adapter;
	
	/**
	 * Stack of opened folders: the last entry is the folder on screen, and its position is the row
	 * to reselect when going back. The bottom entry is rootPath, so a size of 2 means the user is
	 * inside a storage root.
	 */
	private List<FilePathBean> pathStack = new ArrayList<FilePathBean>();

	private InputPasswordDialog passwordDialog;
	
	private DatabaseHelper dbHelper;
	
	private CommonDialog addFileDialog;
	
	/**
	 * Set by the confirm button and read by finish() for the exit report.
	 */
	private boolean saved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        imageOptions = new ImageOptionsBuilder().build(R.drawable.unnormal_bg, false, ImageScaleType.EXACTLY, Bitmap.Config.ALPHA_8);
        dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.open();
        // initViews must run before loadRootDirectory, which fills the adapter created there;
        // rootPath must be set before it is pushed as the stack's bottom entry.
        initViews();
        loadRootDirectory();
        pathStack.add(new FilePathBean(new File(rootPath), 0));
    }
    
    private void initViews() {
    	titleView = (TextView) findViewById(R.id.title);
    	rightButton = (TextView) findViewById(R.id.btnRight_tv);
        titleView.setText(getString(R.string.local_comic));
        rightButton.setText(getString(R.string.confirm));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter = new FileListAdapter());
    }
	
	private void loadRootDirectory() {
		// The list shows the storage roots themselves, while rootPath becomes the parent of the
		// first root. For example, the roots /storage/emulated/0 and /storage/sdcard1 give a
		// rootPath of /storage/emulated.
		String[] rootDirs = StorageUtils.getStoragePaths(this);
		if (rootDirs != null && rootDirs.length > 0) {
			String rootDir = rootDirs[0];
			// If the first root is empty, rootPath keeps its previous value, which is null on the
			// first call.
			if (!TextUtils.isEmpty(rootDir)) {
				rootPath = new File(rootDir).getParent();
			}
			LogUtils.debug("", "rootDirector===================" + rootPath);
			List<File> directoryList = new ArrayList<File>();
			for (int i = 0; i < rootDirs.length; i++) {
				File file = new File(rootDirs[i]);
				directoryList.add(file);
			}
			if (directoryList != null && !directoryList.isEmpty() && adapter != null) {
				adapter.setList(directoryList);
				adapter.notifyDataSetChanged();
			}
		}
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
    
	public void goBack() {
		if (pathStack != null && pathStack.size() > 0) {
			int size = pathStack.size();
			FilePathBean path = pathStack.get(size - 1);
			// Going back from the bottom entry closes the screen.
			if (TextUtils.equals(path.file.getAbsolutePath(), rootPath)) {
				finish();
			} else {
				if (adapter != null) {
					// With two entries, the top one was opened from the storage-root list, so
					// going back shows that list again rather than the children of its parent
					// folder.
					if (pathStack.size() == 2) {
						loadRootDirectory();
						// The saved position is the row that was tapped to enter the folder, so
						// the list scrolls back to it.
						listView.setSelection(path.position);
					} else {
						List<File> directoryList = FileListUtils.listFiles(path.file.getParentFile());
						adapter.setList(directoryList);
						adapter.notifyDataSetChanged();
						listView.setSelection(path.position);
					}
				} else {
					finish();
				}
			}
			// The entry is popped only after the parent listing has been shown, because that
			// listing needs the entry's file and position.
			pathStack.remove(size - 1);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event navigates, and it is consumed; held-key repeats and other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.btnRight_tv:
		    MobclickAgent.onEvent(this, "localread", getString(R.string.shure_path));
		    saved = true;
		    // The path registered is the folder currently on screen (the top of the stack), not a
		    // tapped row.
		    int size = pathStack.size();
			if (size > 0) {
				FilePathBean path = pathStack.get(size - 1);
				final File file = path.file;
				final String filepath = file.getAbsolutePath();
				Cursor cursor = null;
				try {
				    // Single quotes are doubled so the path stays inside the SQL string literal;
				    // for example, /a/it's becomes '/a/it''s'.
				    cursor = dbHelper.rawQuery("select * from LOCALREAD where FILEPATH = '" + filepath.replace("'", "''") + "'", null);
					if (cursor.getCount() > 0) {
						ToastUtils.show(this, getString(R.string.file_exit));
						// The closing trace call at the end of the method is skipped by this
						// return, so it is made here to keep enter and exit paired.
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				} catch (Exception e) {
					// A failed lookup is only logged, and the flow still goes on to the
					// confirmation dialog.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				addFileDialog = new CommonDialog(this, getString(R.string.add_select_file), new View.OnClickListener() {
					// Runs when the dialog is confirmed: it inserts the path, name and extension.
					// A result of -1 is treated as a failed insert, and the screen then stays
					// open.
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						addFileDialog.dismiss();
						ContentValues values = new ContentValues();
						values.put("FILEPATH", filepath);
						values.put("FILENAME", file.getName());
						values.put("FILETYPE", FileTypeUtils.getExtension(file));
						long success = dbHelper.insert("LOCALREAD", values) ;
						if(success!=-1){//插入成功，关闭页面并发送通知
							DirectoryActivity.this.finish();
							// After closing, posts "insertSuccess" on EventBus for its
							// subscribers.
							de.greenrobot.event.EventBus.getDefault().post("insertSuccess");
						}
						LogUtils.debug("index==============", success+"");
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				addFileDialog.show();
			}
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Builds each row from a File: an icon chosen by type, the file name, and a click handler that
	 * passes the row position to openFile.
	 */
	class FileListAdapter extends BaseListAdapter<File> {

		@Override
		public int getContentView() {
			return R.layout.item_local_directory;
		}

		@Override
		public void initView(View v, final int position, ViewGroup parent) {
			TextView fileName = (TextView) getView(v, R.id.fileName);
			ImageView fileIcon = (ImageView) getView(v, R.id.fileIcon);
			final File file = getItem(position);
			if (file.isDirectory()) {
				fileIcon.setImageResource(R.drawable.folder_bg);
			} else {
				String extension = FileTypeUtils.getExtension(file);
				if (!TextUtils.isEmpty(extension)) {
					if (TextUtils.equals(extension, ".jpg") || TextUtils.equals(extension, ".jpeg") || TextUtils.equals(extension, ".png")) {
						imageLoader.displayImage("file://" + file.getAbsolutePath(), fileIcon, imageOptions, null);
					} else if (TextUtils.equals(extension, "") || TextUtils.equals(extension, ".zip")) {
						fileIcon.setImageResource(R.drawable.rar_bg);
					} else {
						fileIcon.setImageResource(R.drawable.unnormal_bg);
					}
				} else {
					fileIcon.setImageResource(R.drawable.unnormal_bg);
				}
			}
			fileName.setText(file.getName());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					openFile(file, position);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
	
	/**
	 * Asks for the password of an encrypted archive. The extraction result is delivered to the
	 * given handler.
	 */
	public void showPasswordDialog(final Handler handler, final File file, final String compressDir, final String name) {
		if (passwordDialog == null) {
			passwordDialog = new InputPasswordDialog(this);
		}
		// 每次都重新设置监听，使其使用当前要解压的文件
		passwordDialog.setCompressClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				passwordDialog.dismiss();
				String password = passwordDialog.getPassWorld();
				// An empty password only shows a toast. The dialog has already been dismissed, so
				// the user must tap the archive again.
				if (!TextUtils.isEmpty(password)) {
					showProgressDialog(getString(R.string.compressing_file));
					// Extracts into the archive's own folder.
					CompressUtils.extract(handler, file, file.getParent(), name, password);
				} else {
					ToastUtils.showText(DirectoryActivity.this, getString(R.string.password_not_null));
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		passwordDialog.show();
	}
	
	public void openFile(File file, int position) {
		// A null or missing file is ignored.
		if (file != null && file.exists()) {
			String name = file.getName();
			if (file.isDirectory()) {
				List<File> directoryList = FileListUtils.listFiles(file);
				adapter.setList(directoryList);
				adapter.notifyDataSetChanged();
				// The clicked row's position is stored with the folder so that goBack can reselect
				// it.
				pathStack.add(new FilePathBean(file, position));
			} else if (name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".rar")) {
				// An archive that has already been extracted (a bean with a non-empty path) opens
				// directly without being extracted again.
				CompressFileBean compressFileBean = CompressUtils.findExtracted(file, this);
				if (compressFileBean == null || TextUtils.isEmpty(compressFileBean.path)) {
					if (ZipUtils.isEncryptedZip(file)) {
						showPasswordDialog(handler, file, LocalReadActivity.COMPRESS_DIR, name);
					} else {
						showProgressDialog(getString(R.string.compressing_file));
						// Unencrypted archives are extracted into the shared compress folder with
						// no password; the result arrives at handler.
						CompressUtils.extract(handler, file, LocalReadActivity.COMPRESS_DIR, name, null);
					}
				} else {
					openLocalComic(compressFileBean.path);
				}
			} else if (FileTypeUtils.isImageFile(file)) {
				// The viewer receives the whole current listing and starts at the tapped picture.
				List<File> fileList = adapter.getList();
				openImageViewer(fileList, file);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message 5 carries a CompressFileBean for a finished extraction, and 4 means it failed.
		// The progress dialog is dismissed for every message.
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 5:
				CompressFileBean compressFileBean = (CompressFileBean) msg.obj;
				if (compressFileBean != null) {
					String unCompressPath = compressFileBean.path;
					// Records a line of the form archivePath###extractedPath in filepath.txt
					// before opening the extracted folder.
					CompressUtils.writeToFile(LocalReadActivity.COMPRESS_PATH_DIR, "filepath.txt",
							compressFileBean.file.getAbsolutePath() + "###" + unCompressPath);
					openLocalComic(unCompressPath);
				}
				break;
			case 4:
				ToastUtils.show(DirectoryActivity.this, getString(R.string.compress_fail));
				break;
			}
		}

	};
	
	@Override
	public void finish() {
        // Every close passes through this override, including back navigation and a successful
        // insert, so the report is sent on each of them.
        EventReporter.report(this, "", null, saved ? "" : "");
		super.finish();
	}

    /** Shows the pictures of a folder (an extracted archive). */
    void openLocalComic(String path) {
        openImageViewer(FileListUtils.getFiles(new File(path)), null);
    }

    /** Shows the pictures of the list, starting at the given one. */
    void openImageViewer(List<File> files, File current) {
        CartoonReaderActivity.openPictures(this, files, current);
    }
}
