/*
 * Shows the comics recorded in the LOCALREAD database table and opens them when tapped. On the
 * first refresh, each entry of the local comic folder is seeded into that table; later loads read
 * only the table, and an EventBus "insertSuccess" string reloads it. Tapping a folder opens a
 * detail screen. Tapping a file first looks for an earlier extraction; otherwise CompressUtils
 * extracts it, asking for a password when the archive is encrypted, and posts the result to the
 * handler, which opens the pictures in the reader. An edit mode shows per-row checkboxes whose
 * checked rows can be deleted from the table.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.FileBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AssetUtils;
import com.android.comicsisland.utils.CommonUtils;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件列表页面
 */
@NBSInstrumented
public class LocalReadActivity extends BaseActivity implements OnClickListener {

    private ListView listView;

    /**
     * Created in initViews, so refreshList and the select-all listener test it for null when they
     * run before or without it.
     */
    private LocalFileAdapter adapter;

    private TextView addButton;

    private TextView wifiButton;


    /**
     * Folder under the storage root that refreshList creates when missing; it is the seed source
     * for the first table load and the target of the bundled help archive copy.
     */
    private String localDir = StorageUtils.getRootPath() + "/manhuadao/local";

    /**
     * The activity's copy of the edit flag, toggled by the title-bar right button and pushed into
     * the adapter's own flag on every toggle.
     */
    private boolean editMode = false;


    private TextView cleanCacheButton;

    private TextView deleteButton;

    private CheckBox selectAllBox;

    private LinearLayout toolLayout;

    private LinearLayout editToolLayout;

    /**
     * Replaced with a new dialog on every showPasswordDialog call, so the click listener always
     * sees that call's file and handler.
     */
    private InputPasswordDialog passwordDialog;

    /**
     * Built in onCreate before initViews because the adapter uses it for image-file thumbnails.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Opened once in onCreate; every list load and every delete goes through it.
     */
    private DatabaseHelper dbHelper;

    private TextView titleView;

    private TextView rightButton;

    /**
     * Target folder for extractions started from the list; the clean-cache action deletes it as a
     * whole.
     */
    public static final String COMPRESS_DIR = StorageUtils.getRootPath() + "/manhuadao/commpress";

    /**
     * Lies inside COMPRESS_DIR, so cleaning the cache removes the extraction record file too.
     */
    public static final String COMPRESS_PATH_DIR = COMPRESS_DIR + "/commpresspath";

    public static final String PATH_RECORD_FILE_NAME="filepath.txt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_read);
        // Done before initViews so adapter rows never see a null options object.
        imageOptions = new ImageOptionsBuilder().build(R.drawable.unnormal_bg, false, ImageScaleType.EXACTLY, Bitmap.Config.ALPHA_8);
        dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.open();
        // Guards against a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The help archive is copied only once; the flag is stored only when the copy succeeds, so
        // a failed copy is retried on the next launch.
        if (!getBooleanPreference("saveLocalreadImageSuccess", false)) {
            if (AssetUtils.copyAsset(LocalReadActivity.this, "readlocalcomic.rar", localDir + "/" + getString(R.string.how_to_read_local_comic) +
                    "")) {
                putBooleanPreference("saveLocalreadImageSuccess", true);
            }
        }
        // Views must exist first: refreshList does nothing while the adapter is still null.
        initViews();
        refreshList();
    }

    /**
     * EventBus delivers String events here on the main thread; any string other than
     * "insertSuccess" is ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(String str) {
        if ("insertSuccess".equals(str)) {
            refreshList();
        }
    }

    /**
     * 输入密码Dialog
     */
    public void showPasswordDialog(final Handler handler, final File file, final String destDir, final String
            destFileName) {
        // 每次新建，让监听器使用本次传入的文件
        passwordDialog = new InputPasswordDialog(LocalReadActivity.this);
        // Runs when the user confirms the password; the dialog is dismissed before the password is
        // read.
        passwordDialog.setCompressClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                passwordDialog.dismiss();
                String password = passwordDialog.getPassWorld();
                // An empty password only shows a toast, and nothing is extracted.
                if (!TextUtils.isEmpty(password)) {
                    showProgressDialog(getString(R.string.compressing_file));
                    // The outcome arrives later on the handler as message 5 (success) or 4
                    // (failure), which also dismisses the progress dialog.
                    CompressUtils.decompress(handler, file, file.getParent(), destFileName, password);
                } else {
                    ToastUtils.showShort(LocalReadActivity.this, getString(R.string.password_not_null));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        passwordDialog.show();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        cleanCacheButton = (TextView) findViewById(R.id.cleanCache);
        cleanCacheButton.setOnClickListener(this);
        toolLayout = (LinearLayout) findViewById(R.id.toolLayout);
        editToolLayout = (LinearLayout) findViewById(R.id.edit_toolLayout);
        deleteButton = (TextView) findViewById(R.id.delect);
        deleteButton.setOnClickListener(this);
        selectAllBox = (CheckBox) findViewById(R.id.selectAll);
        // Checking or unchecking this box sets isCheck on every row of the current list.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//全选
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.select_all));
                if (adapter != null) {
                    adapter.setAllChecked(isChecked);
                }
            }
        });
        titleView = (TextView) this.findViewById(R.id.title);
        rightButton = (TextView) this.findViewById(R.id.btnRight_tv);
        titleView.setText(getString(R.string.local_comic));
        rightButton.setText(getString(R.string.bookshelf_editor));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        addButton = (TextView) findViewById(R.id.addComic);
        wifiButton = (TextView) findViewById(R.id.wifiConnect);
        addButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new LocalFileAdapter();
        listView.setAdapter(adapter);
        // Opens a tapped row by kind: folders go to the detail screen, and files go through the
        // extraction path.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                File childfile = adapter.getItem(position).file;
                // A row whose file was removed from disk is still listed, but tapping it does
                // nothing.
                if (childfile != null && childfile.exists()) {
                    String fileName = childfile.getName();
                    if (childfile.isDirectory()) {
                        Intent intent = new Intent(LocalReadActivity.this, FileDetailActivity.class);
                        // The File is passed as a Serializable extra.
                        intent.putExtra("File", childfile);
                        startActivity(intent);
                    } else {
                        if (fileName.toLowerCase().endsWith(".zip")) {
                            // Looks up an earlier extraction of this archive; when one with a path
                            // is found, its pictures open at once without extracting again.
                            CompressFileBean compressFileBean = CompressUtils.getCompressFileBean(childfile, LocalReadActivity.this);
                            if (compressFileBean != null && !TextUtils.isEmpty(compressFileBean.path)) {
                                openDecompressedPath(compressFileBean.path);
                            } else {
                                // Encrypted archives need a password before extraction; plain ones
                                // are extracted straight into COMPRESS_DIR under a progress
                                // dialog.
                                if (ZipUtils.isEncryptedZip(childfile)) {
                                    showPasswordDialog(handler, childfile, COMPRESS_DIR, fileName);
                                } else {
                                    showProgressDialog(getString(R.string.compressing_file));
                                    CompressUtils.decompress(handler, childfile, COMPRESS_DIR, fileName, null);
                                }
                            }
                        } else if (fileName.toLowerCase().endsWith("")) {
                            CompressFileBean compressFileBean = CompressUtils.getCompressFileBean(childfile, LocalReadActivity.this);
                            if (compressFileBean != null && !TextUtils.isEmpty(compressFileBean.path)) {
                                openDecompressedPath(compressFileBean.path);
                            } else {
                                if (ZipUtils.isEncryptedRar(childfile)) {
                                    showPasswordDialog(handler, childfile, COMPRESS_DIR, fileName);
                                } else {
                                    showProgressDialog(getString(R.string.compressing_file));
                                    CompressUtils.decompress(handler, childfile, COMPRESS_DIR, fileName, null);
                                }
                            }
                        } else if (FileTypeUtils.isImage(childfile)) {
                            List<FileBean> ariList = adapter.getList();
                            List<File> pathList = new ArrayList<File>();
                            for (FileBean fileBean : ariList) {
                                pathList.add(fileBean.file);
                            }
                            openImageList(pathList, childfile);
                        }

                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Reloads the adapter from the LOCALREAD table, seeding the table from the local folder the
     * first time.
     */
    private void refreshList() {
        File file = new File(localDir);
        // The folder is created even when nothing will be listed, so the seeding step and the
        // asset copy have a target.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (adapter != null) {
            // First-run seeding: each entry of localDir becomes one row. For example, a folder
            // holding the help archive and two comic folders gives three rows. The flag stores the
            // insert result, so a failed insert is retried on the next refresh.
            if (!getBooleanPreference("initlocalread", false)) {
                File[] files = file.listFiles();
                // listFiles returns null when the path cannot be read as a folder; seeding is then
                // skipped and the flag stays false.
                if (files != null) {
                    List<ContentValues> values = new ArrayList<ContentValues>();
                    for (int i = 0; i < files.length; i++) {
                        ContentValues value = new ContentValues();
                        value.put("FILEPATH", files[i].getAbsolutePath());
                        value.put("FILENAME", files[i].getName());
                        value.put("FILETYPE", FileTypeUtils.getFileType(files[i]));
                        values.add(value);
                    }
                    boolean isSuccess = dbHelper.insert("LOCALREAD", values);
                    putBooleanPreference("initlocalread", isSuccess);

                }
            }
            List<FileBean> list = new ArrayList<FileBean>();
            Cursor fileCursor = null;
            // Rows come back ordered by CREATEDATE ascending; only FILEPATH is read into each
            // FileBean.
            String sql = "select * from LOCALREAD order by CREATEDATE";
            try {
                fileCursor = dbHelper.query(sql, null);
                while (fileCursor.moveToNext()) {
                    FileBean fileBean = new FileBean();
                    fileBean.file = new File(fileCursor.getString(fileCursor.getColumnIndex("FILEPATH")));
                    list.add(fileBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released even when reading fails.
                if (fileCursor != null)
                    fileCursor.close();
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(LocalReadActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(LocalReadActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen; repeated key events from a held key fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.back_up));
                this.finish();
                break;

            // Opens the folder picker; the list updates when that flow posts "insertSuccess".
            case R.id.addComic://添加漫画
                startActivity(new Intent(LocalReadActivity.this, DirectoryActivity.class));
                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.add_comic_book));
                break;
            // Only records an analytics event; no other action is taken here.
            case R.id.wifiConnect://连接WIFI
                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.wifi_connect));
                break;
            case R.id.cleanCache:
                // A new confirmation dialog is built on each click. Confirming deletes
                // COMPRESS_DIR on a background thread, and the success toast is shown at once,
                // without waiting for the deletion to finish.
                cleanCacheDialog = new CommonDialog(LocalReadActivity.this,
                        getString(R.string.clean_cache_y), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        try {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    cleanCacheDialog.dismiss();
                                    EventReporter.report(LocalReadActivity.this, "", null, "");
                                    CommonUtils.deleteDirectory(COMPRESS_DIR);
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showShort(LocalReadActivity.this, getString(R.string.clean_cache_alread));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Cancelling only reports an event; nothing is deleted.
                cleanCacheDialog.setOnCancleListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        EventReporter.report(LocalReadActivity.this, "", null, "");

                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                cleanCacheDialog.show();
                break;
            // Opens a confirmation dialog; the checked rows are removed only after the user
            // confirms.
            case R.id.delect://删除选中的漫画

                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.delect_select));
                if (adapter != null) {
                    adapter.deleteSelected();
                }
                break;
            // Swaps the bottom toolbars and relabels the button. INVISIBLE keeps the hidden bar's
            // space, so the list does not jump. The adapter then redraws its rows with checkboxes
            // shown or hidden.
            case R.id.btnRight_tv:
                MobclickAgent.onEvent(LocalReadActivity.this, "localread", getString(R.string.bookshelf_editor));
                editMode = !editMode;
                if (editMode) {
                    toolLayout.setVisibility(View.INVISIBLE);
                    editToolLayout.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.down_success));
                } else {
                    toolLayout.setVisibility(View.VISIBLE);
                    editToolLayout.setVisibility(View.INVISIBLE);
                    rightButton.setText(getString(R.string.bookshelf_editor));
                }
                if (adapter != null)
                    adapter.setEditMode(editMode);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Receives extraction results from CompressUtils on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every message, so the progress dialog closes on both success and failure.
            dismissProgressDialog();
            switch (msg.what) {
                // Success: obj carries the archive file and the path it was extracted to.
                case 5:
                    CompressFileBean compressFileBean = (CompressFileBean) msg.obj;
                    if (compressFileBean != null) {
                        String zipFileDir = compressFileBean.path;
                        // Appends a line of the form archivePath###extractedPath to the record
                        // file.
                        CompressUtils.writeFile(COMPRESS_PATH_DIR, PATH_RECORD_FILE_NAME, compressFileBean.file
                                .getAbsolutePath() + "###" + zipFileDir);
                        File childFile = new File(zipFileDir);
                        if (childFile.exists()) {
                            // A folder opens with all files collected from it; a lone extracted
                            // image opens as a one-item list.
                            if (childFile.isDirectory()) {
                                if (childFile.listFiles() != null) {
                                    List<File> fileList = FileListUtils.getFiles(childFile);
                                    openImageList(fileList, childFile);
                                }
                            } else if (FileTypeUtils.isImage(childFile)) {
                                List<File> pathList = new ArrayList<File>();
                                pathList.add(childFile);
                                openImageList(pathList, childFile);
                            }
                        }
                    }
                    break;
                // Failure only shows a long toast.
                case 4:
                    ToastUtils.showLong(LocalReadActivity.this, getString(R.string.compress_fail));
                    break;
            }

        }

    };


    /**
     * Rebuilt on every clean-cache click; the confirm runnable dismisses it through this field.
     */
    private CommonDialog cleanCacheDialog;

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 本地书列表adapter
     */
    class LocalFileAdapter extends BaseListAdapter<FileBean> {

        /**
         * Changed only through setEditMode, which also redraws rows so their checkboxes show or
         * hide.
         */
        private boolean editMode = false;

        /**
         * Created lazily on the first delete and reused afterwards; its listener reads the
         * adapter's list at click time, so it always works on the current rows.
         */
        private CommonDialog deleteDialog;

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        /**
         * 删除选中的漫画
         */
        public void deleteSelected() {
            if (deleteDialog == null) {
                deleteDialog = new CommonDialog(LocalReadActivity.this,
                        getString(R.string.delete_sure),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                deleteDialog.dismiss();
                                // For each checked row, it removes the row from the in-memory
                                // list, then deletes the matching database row by absolute path.
                                // Each successful delete reloads the whole list from the table.
                                if (list != null) {
                                    Iterator<FileBean> iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        FileBean fileBean = iterator.next();
                                        if (fileBean.isCheck) {
                                            iterator.remove();
                                            boolean deleteSuccess = dbHelper.delete("LOCALREAD", "FILEPATH=?",
                                                    new String[]{fileBean.file.getAbsolutePath()});
                                            if (deleteSuccess) {
                                                refreshList();
                                            }
                                        }
                                    }
                                }
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
            }
            deleteDialog.show();

        }

        //全选
        public void setAllChecked(boolean isChecked) {
            // With a null list nothing changes; otherwise every row gets the same checked state
            // and the rows are redrawn.
            if (list != null) {
                for (FileBean fileBean : list) {
                    if (isChecked) {
                        fileBean.isCheck = true;
                    } else {
                        fileBean.isCheck = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Row layout inflated by BaseListAdapter for each list item.
         */
        @Override
        public int getContentView() {
            return R.layout.item_local_read;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            TextView fileNameView = (TextView) getView(convertView, R.id.fileName);
            TextView filePathView = (TextView) getView(convertView, R.id.filePath);
            ImageView fileIconView = (ImageView) getView(convertView, R.id.fileIcon);
            CheckBox checkBox = (CheckBox) getView(convertView, R.id.checkbox);
            final FileBean fileBean = getItem(position);
            final File file = fileBean.file;
            // Checkboxes show only in edit mode; GONE frees their space in normal mode.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The old listener is cleared before setChecked. Otherwise, on a recycled row view,
            // setChecked would fire the listener bound to the previous row's FileBean and
            // overwrite that bean's checked state.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(fileBean.isCheck);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fileBean.isCheck = isChecked;
                }
            });
            // Picks the row icon. Folders get the folder image; files are sorted by their
            // lower-cased extension, including the dot.
            if (file.isDirectory()) {
                fileIconView.setImageResource(R.drawable.folder_bg);
            } else {
                String fileName = file.getName();
                if(!TextUtils.isEmpty(fileName)) {
                    String fileType = null;
                    // For example, "Vol1.PNG" gives ".PNG" and then ".png"; a name with no dot
                    // leaves fileType null.
                    if(fileName.lastIndexOf(".")!=-1) {
                        fileType = fileName.substring(fileName.lastIndexOf("."),fileName.length());
                    }
                    if (!TextUtils.isEmpty(fileType)) {
                        fileType = fileType.toLowerCase();
                    }
                    if (!TextUtils.equals(fileType, ".jpg") && !TextUtils.equals(fileType, ".jpeg") && !TextUtils.equals(fileType, ".png")) {
                        if (TextUtils.equals(fileType, "") || TextUtils.equals(fileType, ".zip")) {
                            fileIconView.setImageResource(R.drawable.rar_bg);
                        } else {
                            fileIconView.setImageResource(R.drawable.unnormal_bg);
                        }
                    } else {
                        LogUtils.d("", "file.getPath================" + file.getAbsolutePath());
                        imageLoader.displayImage("file://" + file.getAbsolutePath(), fileIconView, imageOptions, null);
                    }
                }
            }
            // Name and full path are set for every row, folders included.
            fileNameView.setText(file.getName());
            filePathView.setText(file.getAbsolutePath());
        }
    }

    /** Shows the pictures extracted into the folder. */
    void openDecompressedPath(String path) {
        openImageList(FileListUtils.getFiles(new File(path)), null);
    }

    /** Shows the pictures of the list, starting at the given one. */
    void openImageList(List<File> files, File current) {
        CartoonReaderActivity.openPictures(this, files, current);
    }
}
