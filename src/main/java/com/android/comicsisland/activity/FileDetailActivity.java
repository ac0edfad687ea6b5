/*
 * Lets the user browse folders below a directory passed in the intent, showing each entry with an
 * icon chosen by its type, and opens pictures or zip/rar archives in the picture reader. Folder
 * depth is kept in pathStack: entering a folder pushes it with the clicked row position, and
 * goBack pops it, lists the parent again and scrolls back to that row. An archive that
 * CompressUtils already records as extracted opens at once. Otherwise it is decompressed, after a
 * password prompt if it is encrypted, and the outcome arrives at handler as code 5 (success) or 4
 * (failure).
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.FilePathBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CompressUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.view.InputPasswordDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.android.comicsisland.activity.cartoon.CartoonReaderActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FileDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Starting directory, read from the "File" extra; goBack finishes the activity when the top of
	 * pathStack is this directory.
	 */
	private File rootFile;

	private TextView titleView;

	private ListView listView;
	
	private FileListAdapter adapter;

	/**
	 * Each entry pairs a directory with the row position clicked to enter it; onCreate adds
	 * rootFile with position 0 as the bottom entry.
	 */
	private List<FilePathBean> pathStack = new ArrayList<FilePathBean>();

	private DisplayImageOptions imageOptions;
	
	private InputPasswordDialog passwordDialog;

	private DatabaseHelper databaseHelper;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 5:
				// For code 5, msg.obj must be a CompressFileBean, or this cast throws; its file
				// and path are joined with "###" before the folder is opened.
				CompressFileBean compressFileBean = (CompressFileBean) msg.obj;
				String path = compressFileBean.path;
				// Remember where the archive was extracted to
				CompressUtils.writeToFile(LocalReadActivity.COMPRESS_PATH_DIR,
						"filepath.txt", compressFileBean.file.getAbsolutePath()
								+ "###" + path);
				openLocalComic(path);
				break;
			case 4:
				// Code 4 reports a failed extraction and opens nothing.
				ToastUtils.showTip(FileDetailActivity.this,
						getString(R.string.compress_fail));
				break;

			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory);
		imageOptions = new ImageOptionsBuilder().build(R.drawable.unnormal_bg, false, 
				ImageScaleType.EXACTLY, Bitmap.Config.ALPHA_8);
		databaseHelper = DatabaseHelper.getInstance(this);
		databaseHelper.open();
		// The extra must be present, since the log line below dereferences it.
		rootFile = (File) getIntent().getSerializableExtra("File");
		LogUtils.debug("localreader","fileName=============="+rootFile.getAbsolutePath());
		initViews();
		refreshFileList();
		// Pushed after the first listing, so a stack of one entry means the root is showing.
		pathStack.add(new FilePathBean(rootFile, 0));
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.local_comic));
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter = new FileListAdapter());
	}
	
	/**
	 * Shows the root's path as the title; a null listing leaves the previous rows in place.
	 */
	private void refreshFileList(){
		if (rootFile != null) {
			titleView.setText(rootFile.getAbsolutePath());
		}
		List<File> list = FileListUtils.listFiles(rootFile);
		if (list != null && adapter != null) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	class FileListAdapter extends BaseListAdapter<File>{

		@Override
		public int getContentView() {
			return R.layout.item_local_directory;
		}

		@Override
		public void initView(final View view, final int position,
				ViewGroup parent) {
			TextView fileName = (TextView) getView(view, R.id.fileName);
			ImageView imageView = (ImageView) getView(view, R.id.fileIcon);
			final File file = getItem(position);
			if (file.isDirectory()) {
				imageView.setImageResource(R.drawable.folder_bg);
			} else {
				String fileType = FileTypeUtils.getFileType(file);
				if (TextUtils.isEmpty(fileType)) {
					imageView.setImageResource(R.drawable.unnormal_bg);
				} else {
					if (TextUtils.equals(fileType, ".jpg")
							|| TextUtils.equals(fileType, ".jpeg")
							|| TextUtils.equals(fileType, ".png")) {
						imageLoader.displayImage(
								"file://" + file.getAbsolutePath(),
								imageView, imageOptions, null);
					} else if (TextUtils.equals(fileType, ".rar")
							|| TextUtils.equals(fileType, ".zip")) {
						imageView.setImageResource(R.drawable.rar_bg);
					} else{
						imageView.setImageResource(R.drawable.unnormal_bg);
					}
				}
			}
			fileName.setText(file.getName());
			// Exceptions from openFile are printed and dropped, so one unreadable entry does not
			// close the list.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					try {
						openFile(file, position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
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

	/**
	 * Example: stack [root,0],[A,3],[B,5]: the top is B, so B's parent A is listed and row 5
	 * selected, leaving [root,0],[A,3]; back again relists root and selects 3; back at [root,0]
	 * finishes.
	 */
	public void goBack() {
		if (pathStack == null || pathStack.size() <= 0) {
			finish();
		} else {
			int size = pathStack.size();
		    FilePathBean filePathBean = pathStack.get(size - 1);
			if (TextUtils.equals(filePathBean.file.getAbsolutePath(),
					rootFile.getAbsolutePath())) {
				finish();
			} else {
				if (adapter != null) {
					// With two entries the top folder's parent is the root, so refreshFileList is
					// used, which also restores the root path as title.
					if(pathStack.size() == 2){
						refreshFileList();
						listView.setSelection(filePathBean.position);
					}else{
						List<File> list = FileListUtils.listFiles(filePathBean.file.getParentFile());
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						listView.setSelection(filePathBean.position);
					}
				} else {
					finish();
				}
			}
			// The top entry is removed in every branch, including after finish().
			pathStack.remove(size - 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning without calling super skips the default back handling, so goBack alone decides
		// whether to leave; repeated key events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "localread",
					getString(R.string.back_up));
			goBack();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * The dialog is created once and reused; the decompression result is delivered to mHandler.
	 */
	public void showPasswordDialog(final Handler mHandler, final File file,
			final String createPath, final String toPath) {
		if(passwordDialog == null){
			passwordDialog = new InputPasswordDialog(FileDetailActivity.this);
		}
		// The listener is set each time so it refers to the archive being opened now
		passwordDialog.setCompressClickListener(new OnClickListener() {

			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				passwordDialog.dismiss();
				String pw = passwordDialog.getPassWorld();
				// An empty password only shows a toast and starts no extraction.
				if (!TextUtils.isEmpty(pw)) {
					showProgressDialog(FileDetailActivity.this
							.getString(R.string.compressing_file));
					CompressUtils.decompress(mHandler, file, createPath,
							toPath, pw);
				} else {
					ToastUtils.showToast(FileDetailActivity.this,
							getString(R.string.password_not_null));
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		passwordDialog.show();
	}

	public void openFile(File file, int position) {
		// A file that no longer exists is ignored.
		if (file.exists()) {
			// The list changes before the push, and the stored position is the row in the parent
			// list, which goBack restores.
			if (file.isDirectory() && adapter != null) {
				adapter.setList(FileListUtils.listFiles(file));
				adapter.notifyDataSetChanged();
				pathStack.add(new FilePathBean(file, position));
			} else {
				String fileName = file.getName();
				if (!TextUtils.isEmpty(fileName)) {
					// Lower-casing makes the extension checks case-insensitive; the lower-cased
					// name is also passed on as the extraction target name.
					fileName = fileName.toLowerCase();
					if (fileName.endsWith(".zip")) {
						// A bean with a non-empty path means the archive was already extracted, so
						// the folder is opened without decompressing again.
						CompressFileBean compressFileBean = CompressUtils
								.getCompressFileBean(file, this);
						if (compressFileBean != null
								&& !TextUtils.isEmpty(compressFileBean.path)) {
							openLocalComic(compressFileBean.path);
						} else {
							// Encrypted archives first ask for a password; others are decompressed
							// directly with a null password.
							if (ZipUtils.isEncryptedZip(file)) {
								showPasswordDialog(handler, file,
										LocalReadActivity.COMPRESS_DIR,
										fileName);
							} else {
								showProgressDialog(this.getString(R.string.compressing_file));
								CompressUtils.decompress(handler, file,
										LocalReadActivity.COMPRESS_DIR,
										fileName, null);
							}
						}
					} else if (fileName.endsWith(".rar")) {
						CompressFileBean compressFileBean = CompressUtils
								.getCompressFileBean(file, this);
						if (compressFileBean != null
								&& !TextUtils.isEmpty(compressFileBean.path)) {
							openLocalComic(compressFileBean.path);
						} else {
							if (ZipUtils.isEncryptedRar(file)) {
								showPasswordDialog(handler, file,
										LocalReadActivity.COMPRESS_DIR,
										fileName);
								LogUtils.debug("localreader","rar is encrypted=================");
							} else {
								showProgressDialog(getString(R.string.compressing_file));
								CompressUtils.decompress(handler, file,
										LocalReadActivity.COMPRESS_DIR,
										fileName, null);
							}
						}
					} else if (FileTypeUtils.isImageFile(file)) {
						// The reader gets every file of the current listing and starts at the
						// clicked one.
						openImage(adapter.getList(), file);
					}
				}
			}
		}
	}

    /** Shows the pictures of a folder (an extracted archive). */
    void openLocalComic(String path) {
        // Passes the folder's files with no starting picture.
        openImage(FileListUtils.getFiles(new File(path)), null);
    }

    /** Shows the pictures of the list, starting at the given one. */
    void openImage(List<File> files, File current) {
        CartoonReaderActivity.openPictures(this, files, current);
    }
}
