/*
 * Manages offline comic downloads and separate game apk downloads through one shared instance.
 * Comic chapters live as BOOK_INFO rows with PAGE_INFO pages. The entry points queue a
 * DownloadTask per chapter on a single-thread executor; the task fetches the page list if the
 * chapter is waiting, then downloadChapter saves pages one by one, updating both tables and
 * reporting through progressListener. Pause, stop and delete calls change row states and raise
 * stopRequested, which the page loop reads before each page. Game downloads are GameCenterListBean
 * entries run on a second single-thread executor, with progress posted to the handler.
 */
package com.android.comicsisland.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.callback.ProgressCallback;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.service.PollingService;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The STATE_ strings are the values stored in BOOK_INFO.STATES and PAGE_INFO.PAGESTATES. Several
 * queries below spell them as literals (STATES <>7, STATES = 1, STATES =2, PAGESTATES = 7), so
 * changing a constant means changing those queries too.
 */
public class DownloadManager {
	//任务等待
	public static final String STATE_WAITING = "1";
	//任务下载中
	public static final String STATE_DOWNLOADING = "2";
	//任务暂停中
	public static final String STATE_PAUSED = "3";
	//任务下载失败
	public static final String STATE_ERROR = "4";
	//任务手动暂停
	public static final String STATE_CANCELLED = "5";
	//任务部分下载
	public static final String STATE_PARTIAL = "6";
	//任务下载完成
	public static final String STATE_FINISHED = "7";
	/**
	 * Created lazily by getInstance and kept afterwards; it holds the context passed on the first
	 * call.
	 */
	private static DownloadManager instance = null;
	/**
	 * Receives chapter progress as onProgressUpdate(type, mid, cid, total, done): type 0 finished
	 * (also sent by updateStateAndNotify), 1 partial, 2 still downloading, 3 stopped.
	 */
	public ProgressCallback progressListener = null;
	public static String lastSavePath;
	/**
	 * Chapter most recently started by downloadChapter, the only method that assigns these;
	 * stopBooks and saveAndDownloadBooks compare against them to decide whether to raise
	 * stopRequested.
	 */
	public String currentBookId;
	public String currentChapterId;
	/**
	 * Set by pause, stop and delete calls, and read and cleared by the page loop in
	 * downloadChapter before each page; it stays set until some loop reads it.
	 */
	private boolean stopRequested = false;
	/**
	 * One worker thread, so chapter tasks run one after another in queue order; resetExecutor
	 * swaps in a new one.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	public Context context;
	public static String downloadDir;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that first called
	 * getInstance; completion toasts and game callbacks run there.
	 */
	private Handler handler;
	public DatabaseOperator database;
	/**
	 * Keys (mid followed by cid) of chapters queued or running, so addDownloadTask skips a chapter
	 * that is already pending.
	 */
	private TaskIdList taskRecorder = new TaskIdList();
	/**
	 * Every read and write below synchronizes on this list itself.
	 */
	private final List<GameCenterListBean> gameTasks = new ArrayList<GameCenterListBean>();
	/**
	 * A separate worker, so an apk download never waits behind comic chapters, and the reverse.
	 */
	private ExecutorService gameExecutor = Executors.newSingleThreadExecutor();

	private DownloadManager(Context ctx) {
		this.context = ctx;
		database = DatabaseOperator.getInstance(ctx);
		database.open();
		handler = new Handler();
	}

	/**
	 * Once the instance exists, later ctx arguments are ignored.
	 */
	public static DownloadManager getInstance(Context ctx) {
		if (instance == null)
			instance = new DownloadManager(ctx);
		return instance;
	}

	/**
	 * The argument is cast, so an object that is not a ProgressCallback throws ClassCastException.
	 */
	public void setProgressListener(Object listener) {
		progressListener = (ProgressCallback) listener;
	}

	/**
	 * Clears whatever listener is set; the argument is not compared with it.
	 */
	public void clearProgressListener(Object listener) {
		progressListener = null;
	}

	/**
	 * Stores into the static downloadDir: the external storage root, which already ends in a
	 * slash, followed by Dir.
	 */
	public void setDownloadDir(String Dir) {
		downloadDir = getStoragePath() + Dir;
	}

	public void setStopRequested(boolean isRequested) {
		stopRequested = isRequested;
	}

	public String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * With the wifi-only setting on and an available non-wifi network, the user is asked before
	 * anything is queued; with no network, with wifi, or with the setting off, tasks are queued at
	 * once.
	 */
	public void startDownload() {
		if (PollingService.isWifiOnly(context)) {// 只在wifi网络下下载
			if (NetworkState.networkType.equals("notavailable")) {
				resumeUnfinishedTasks();
			} else if (NetworkState.networkType.equals("wifi")) {
				resumeUnfinishedTasks();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle(context
						.getString(R.string.app_name));
				alertDialogBuilder
						.setMessage(context.getString(R.string.down_notinwifi));
				alertDialogBuilder.setPositiveButton(
						context.getString(R.string.continue_go),
						new CancelDownloadClickListener(this));
				alertDialogBuilder.setNegativeButton(
						context.getString(R.string.continue_not),
						new DismissDialogClickListener(this));
				AlertDialog alertDialog = alertDialogBuilder.create();
				// Shown as a system alert window, so the context does not have to be an activity.
				alertDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.show();
			}

		} else {
			resumeUnfinishedTasks();
		}
	}

	/**
	 * Queues a task for every BOOK_INFO chapter whose STATES is not 7 (finished); addDownloadTask
	 * drops chapters that are already queued. resetBookStates runs before the query.
	 */
	public void resumeUnfinishedTasks() {
		Cursor c = null;
		database.open();
		database.resetBookStates();
		try {
			c = database.rawQuery(
					"select * from BOOK_INFO where STATES <>7", null);
			// Reads the upper-case columns MID, CID, PARTVERSION and SOURCEPARTURL. An exception
			// mid-loop stops queuing the rest, and the cursor is closed either way.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				addDownloadTask(c.getString(c.getColumnIndex("MID")), 
						c.getString(c.getColumnIndex("CID")), 
						c.getString(c.getColumnIndex("PARTVERSION")), 
						c.getString(c.getColumnIndex("SOURCEPARTURL")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Same network rule as startDownload, but for a given chapter list. The dialog uses the passed
	 * context rather than the field, and it cannot be dismissed with back, so the user has to pick
	 * one of the two buttons.
	 */
	public void downloadWithNetworkCheck(final List<ContentValues> ids,
			final Context context) {
		if (PollingService.isWifiOnly(context)) {
			if (NetworkState.networkType.equals("notavailable")) {
				downloadBooks(ids);
			} else if (NetworkState.networkType.equals("wifi")) {
				downloadBooks(ids);
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle(context
						.getString(R.string.app_name));
				alertDialogBuilder
						.setMessage(context.getString(R.string.down_notinwifi));
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton(
						context.getString(R.string.continue_go),
						new RetryDownloadClickListener(this, ids));
				alertDialogBuilder.setNegativeButton(
						context.getString(R.string.continue_not),
						new CancelAndRemoveClickListener(this, ids));
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alertDialog.show();
			}
		} else {
			downloadBooks(ids);
		}
	}

	/**
	 * Each entry must carry the keys MID, CID, partversion and sourceparturl; nothing is queued
	 * when insertOrUpdateBooks returns false.
	 */
	public void downloadBooks(List<ContentValues> bookInfo) {
		database.open();
		if (database.insertOrUpdateBooks(bookInfo)) {
			for (int i=0; i<bookInfo.size(); i++){
				addDownloadTask(bookInfo.get(i).getAsString("MID"), 
						bookInfo.get(i).getAsString("CID"), 
						bookInfo.get(i).getAsString("partversion"), 
						bookInfo.get(i).getAsString("sourceparturl"));
			}
		}
	}
	
	/**
	 * Example: mid 12 and cid 345 give the key 12345. The task frees its key in its finally block,
	 * so a chapter can be queued again once its run ends; pauseBook and resetExecutor also drop
	 * keys.
	 */
	public void addDownloadTask(String mid, String cid, String partVersion, String sourceUrl){
		DownloadTask task = new DownloadTask(mid, cid, partVersion, sourceUrl);
		//判断是否存在该任务
		if (!taskRecorder.contains(mid+cid, "url")){
			LogUtils.debug("SingleUrl", "不存在该任务，添加");
			taskRecorder.add(mid+cid, "url");
			executor.execute(task);
		}else {
			LogUtils.debug("SingleUrl", "已存在该任务");
		}
	}
	
	/**
	 * DownloadTask : Runnable inner class
	 */
	class DownloadTask implements Runnable {
		private String mid = null;
		private String cid = null;
		private String partVersion = null;
		private String sourceUrl = null;
	
		DownloadTask(String mid, String cid, String partVersion, String sourceUrl) {
			this.mid = mid;
			this.cid = cid;
			this.partVersion = partVersion;
			this.sourceUrl = sourceUrl;
		}

		/**
		 * Runs on the executor thread. A WAITING chapter first gets its page list: the fetched
		 * text must carry code 200 and a non-empty info JSON list, which is stored as PAGE_INFO
		 * rows before the chapter turns DOWNLOADING and its pages are saved. A DOWNLOADING chapter
		 * skips the fetch and resumes saving, and any other state does nothing. Each failed step,
		 * and any exception, marks the chapter STATE_ERROR with counts 0.
		 */
		public void run() {
			try {
				database.open();
				Cursor c = database.rawQuery("select * from BOOK_INFO where MID = ? and CID = ?",
						new String[] { mid, cid });
				c.moveToFirst();
				// With no row the task just ends, and the finally block still frees its key.
				if (c.getCount() <= 0) {
					return;
				}
				if (c.getString(c.getColumnIndex("STATES")).equals(STATE_WAITING)) {
					String sourceReadInfo = PageDownloader.fetchPageContent(mid,cid,partVersion,sourceUrl);
					// length > 1 rejects null, empty and one-character replies before any parsing.
					if (sourceReadInfo != null && sourceReadInfo.length() > 1) {
						if ("200".equals(CommonUtils.extractValue(sourceReadInfo, "code"))) {
							String info = CommonUtils.extractValue(sourceReadInfo, "info");
							if(!TextUtils.isEmpty(info)) {
								Gson mGson = new Gson();
								Type listType = new SourceReadListToken(this).getType();
								List sourceReadList = mGson.fromJson(info, listType);
								if (sourceReadList != null && !sourceReadList.isEmpty()){
									//保存PAGE_INFO
									if(database.insertPages(sourceReadList, mid, cid, "2", sourceReadList.size()+"")) {
										//更新BOOK_INFO表中的状态
										ContentValues values1 = new ContentValues();
										// queryPendingPages only returns pages while STATES is 2,
										// so this update has to land before downloadChapter runs.
										values1.put("STATES", STATE_DOWNLOADING);
										values1.put("TOTALPAGE", sourceReadList.size());
										// A freshly fetched list restarts the stored page count at
										// 0.
										values1.put("CURRPAGE", 0);
										database.update("BOOK_INFO", values1, "MID = ? and CID = ?", new String[] { mid, cid });
										//循环生成并下载pages
										downloadChapter(mid, cid);
									}else {
										updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
									}
								}else {
									updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
								}
							}else {
								updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
							}
						}else {
							updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
						}
					}else {
						updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
					}
				}else if (c.getString(c.getColumnIndex("STATES")).equals(STATE_DOWNLOADING)) {
					downloadChapter(mid, cid);
				}else {
					LogUtils.debug("test","UrlTask,CID : " + cid + "暂停，urlTask 不请求网路");
				}
			} catch (Exception e){
				e.printStackTrace();
				// The nested try keeps a database failure while recording the error from escaping
				// run().
				try {
					updateStateAndNotify(mid,cid,STATE_ERROR,0, 0);
				}catch (Exception e1){
					e1.printStackTrace();
				}
			}finally {
				LogUtils.debug("test", "" +mid+cid);
				// Runs on every exit, including the early return, so the chapter can be queued
				// again.
				taskRecorder.remove(mid+cid, "url");
			}
		}
	}
	
	/**
	 * Raises stopRequested only when the chapter currently saving is in the list, so an unrelated
	 * running chapter keeps going; updateBookStates then handles the rows.
	 */
	public void stopBooks(List<ContentValues> bookInfo) {
		for (int i = 0; i < bookInfo.size(); i++) {
			if(!TextUtils.isEmpty(currentBookId)&&!TextUtils.isEmpty(currentChapterId)){
				if (currentBookId.equals(bookInfo.get(i).getAsString("MID"))
						&&currentChapterId.equals(bookInfo.get(i).getAsString("CID")))
						stopRequested = true;
			}
		}
		database.updateBookStates(bookInfo);
	}

	/**
	 * 停止某本书，同时该书的等待状态-变为-->暂停状态
	 * 
	 * @param mid
	 */
	public void pauseBook(String mid, String cid) {
		// Raised unconditionally, so whichever chapter is saving stops at its next page, even if
		// it is not this one.
		stopRequested = true;
		// Dropping the key lets this chapter be queued again later, even while its task is still
		// pending on the executor.
		taskRecorder.remove(mid+cid, "url");
		
		Cursor c = database.rawQuery("select * from BOOK_INFO where MID = ? and CID = ?",
				new String[] { mid, cid });
		try {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				String states = c.getString(c.getColumnIndex("STATES"));

				// WAITING becomes PAUSED (3) and DOWNLOADING becomes CANCELLED (5), the
				// manual-pause state; other states are left as they are.
				if (states.equals(STATE_WAITING)) {
					ContentValues Bookvalues = new ContentValues();
					Bookvalues.put("STATES", STATE_PAUSED);
					database.update("BOOK_INFO", Bookvalues, "MID = ? and CID = ?",
							new String[] { mid, cid });

				} else if (states.equals(STATE_DOWNLOADING)) {
					ContentValues values = new ContentValues();
					values.put("STATES", STATE_CANCELLED);
					database.update("BOOK_INFO", values, "MID = ? and CID = ?",
							new String[] { mid, cid });
				}
				c.moveToNext();
			}
			c.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Only waiting rows (STATES = 1) become paused. A chapter that is already saving keeps state 2
	 * and is stopped by the flag instead.
	 */
	public void pauseAll() {
		stopRequested = true;
		ContentValues values = new ContentValues();
		values.put("STATES", STATE_PAUSED);
		database.update("BOOK_INFO", values, "STATES = 1", null);
		resetExecutor();
	}

	/**
	 * shutdownNow drops queued tasks without running them, so their finally blocks never free
	 * their keys. Clearing taskRecorder keeps those chapters queueable, and the fresh executor
	 * accepts new tasks. The running task is interrupted, and it also sees stopRequested if a
	 * caller raised it.
	 */
	public void resetExecutor() {
		LogUtils.debug("test", "");
		try {
			if (!executor.isShutdown()) {
				executor.shutdownNow();
				taskRecorder.clear();
				executor = Executors.newSingleThreadExecutor();
			}
			// Only a hint; the runtime may ignore it.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Deletes the rows and folders of every listed book on the calling thread, unlike deleteBook.
	 * It then clears the chapter queue with resetExecutor, which also drops tasks for books not in
	 * the list.
	 */
	public void deleteBooks(List<String> mid) {
		for(int i=0; i<mid.size();i++){
			String mID = mid.get(i);
			database.delete("BOOK_INFO", "MID = ?", new String[] { mID });
			database.delete("PAGE_INFO", "MID = ?", new String[] { mID });
			
			String basePath = PrefsUtil.getValue(context,"DownloadPath","path","");
			File file=new File(basePath+"/"+mID+"/");
			PrefsUtil.deleteFile(file);
		}
		resetExecutor();
	}

	/**
	 * The rows are deleted synchronously; the folder basePath/mid/ is deleted on a new thread
	 * through DeleteFileTask.
	 */
	public void deleteBook(String mid) {
		database.delete("BOOK_INFO", "MID = ?", new String[] { mid });
		database.delete("PAGE_INFO", "MID = ?", new String[] { mid });
		
		String basePath = PrefsUtil.getValue(context,"DownloadPath","path","");
		File file=new File(basePath+"/"+mid+"/");
		new Thread(new DeleteFileTask(this, file)).start();
	}

	/**
	 * Stops the chapter now saving if it is listed, removes the listed rows through
	 * deleteBookAndPages, then deletes each chapter folder in the background with
	 * DeleteBookListTask.
	 */
	public void saveAndDownloadBooks(List<ContentValues> book) {
		for (int i = 0; i < book.size(); i++) {
			if(!TextUtils.isEmpty(currentBookId)&&!TextUtils.isEmpty(currentChapterId)){
				if (currentBookId.equals(book.get(i).getAsString("MID"))
					&&currentChapterId.equals(book.get(i).getAsString("CID")))
					stopRequested = true;
			}
		}
		database.deleteBookAndPages(book);
		new Thread(new DeleteBookListTask(this, book)).start();
		
	}

	/**
	 * Removes one chapter's rows, then its folder basePath/mid/cid/ on a new thread; it does not
	 * touch stopRequested or the queue.
	 */
	public void deleteChapter(String mid, String cid) {
		database.delete("BOOK_INFO", "MID = ? and CID = ?", new String[] { mid, cid });
		database.delete("PAGE_INFO", "MID = ? and CID = ?", new String[] { mid, cid });

		String basePath = PrefsUtil.getValue(context,"DownloadPath","path","");
		File file=new File(basePath+"/"+mid+"/"+cid+"/");
		new Thread(new DeleteDirectoryTask(this, file)).start();
	}

	/**
	 * 更新下载状态并通知UI
	 * 
	 * @param mid
	 * @param newstate
	 * @param i
	 * @param j
	 */
	private void updateStateAndNotify(String mid, String cid,
			String newstate, int i, int j) {
		// Exceptions are printed and swallowed so callers on error paths keep going. The listener
		// gets type 0, with i and j as the total and done counts.
		try {
			ContentValues values = new ContentValues();
			values.put("STATES", newstate);
			database.update("BOOK_INFO", values, "MID = ? and CID = ?",
					new String[] { mid, cid });
			if (progressListener != null)
				progressListener.onProgressUpdate(0, mid, cid, i, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyDownloadComplete() {
		if(PrefsUtil.getValue(context,"","",true)){
			// Posted through the handler because the caller runs on the executor thread.
			this.handler.post(new ShowCompleteToastTask(this));
		}
	}

	/**
	 * Saves one chapter's pending pages in order. totalPages comes from the first pending row's
	 * PAGESUM, and finishedPages from the PAGE_INFO rows already finished. Example: 10 pages, 6
	 * finished and 4 pending. If 3 save and 1 fails, after the last page 9 + 1 = 10, so the
	 * chapter becomes PARTIAL (type 1). If all 4 save, 10 + 0 = 10 gives FINISHED (type 0) and the
	 * toast. Before that point each page reports type 2.
	 */
	private void downloadChapter(String mid, String cid) {
		currentBookId = mid;
		currentChapterId = cid;
		try {
			List<ContentValues> pages = queryPendingPages(mid, cid);
			int taskSum = pages.size();
			if (taskSum > 0) {
				int finishedPages = database.countRows("PAGE_INFO","PAGESTATES = 7 and MID = ? and CID = ?", new String[] { mid, cid });
				int stateType;
				int totalPages = pages.get(0).getAsInteger("sumPage");
				int failedPages = 0;
				String states = STATE_DOWNLOADING;// 初始更新为下载中“2”
				stateType = 2;
				for (int i = 0; i < taskSum; i++) {
					// Checked before each page, so the page in flight finishes first; the flag is
					// cleared here, and type 3 reports the counts so far.
					if (stopRequested) {
						stopRequested = false;
						if (progressListener != null)
							progressListener.onProgressUpdate(3, mid, cid,
									totalPages, finishedPages);
						return;
					}
					String pid = pages.get(i).getAsString("pid");// pid
					String pageUrl = pages.get(i).getAsString("pageUrl");//url
					String referer = pages.get(i).getAsString("referer");
					boolean downloaded = PageDownloader.downloadPage(context, mid,
							cid, pid, pageUrl, referer,
							PrefsUtil.getValue(context,"DownloadPath","path",""));
					if (downloaded) {
						ContentValues values = new ContentValues();
						values.put("PAGESTATES", STATE_FINISHED);
						database.update("PAGE_INFO", values, "MID = ? and CID = ? and PID = ?",
								new String[] { mid, cid, pid });
						ContentValues values1 = new ContentValues();
						// Pre-increment writes the new count. Failures are only counted in memory;
						// their PAGESTATES stays unfinished, so a later run picks them up again as
						// pending pages.
						values1.put("CURRPAGE", ++finishedPages);
						database.update("BOOK_INFO", values1, "MID = ? and CID = ?",
								new String[] { mid, cid });
					} else {
						failedPages++;
					}
					// Compares against the chapter total; with the example numbers this first
					// holds after the last pending page.
					if (totalPages == finishedPages + failedPages) {
						if (failedPages > 0) {
							states = STATE_PARTIAL;
							stateType = 1;// 部分下载
						} else {
							states = STATE_FINISHED;
							stateType = 0;// 完成下载
							//通知用户
							notifyDownloadComplete();
						}
					}
					ContentValues values = new ContentValues();
					// While stateType is 2 no STATES value is added, so the row keeps its current
					// state.
					if (stateType != 2)
						// 说明下载完成了或者部分下载了
						values.put("STATES", states);
					database.update("BOOK_INFO", values, "MID = ? and CID = ?",
							new String[] { mid, cid });
					if (progressListener != null) {
						progressListener.onProgressUpdate(stateType, mid, cid,
								totalPages, finishedPages);
					}
				}
			} else {
				//没有待下载页面，直接设置为已下载
				Cursor c1 = database.rawQuery("update BOOK_INFO SET STATES=?,CURCSIZE=100,CURCSIZETXT=CSIZE where MID= ? and CID=?",new String[] {STATE_FINISHED,mid,cid});
				// rawQuery builds its cursor lazily, and getCount makes it run the UPDATE. The
				// UPDATE marks the chapter finished, sets CURCSIZE to 100 and copies CSIZE into
				// CURCSIZETXT.
				c1.getCount();
				c1.close();
				c1 = database.rawQuery("select * from BOOK_INFO where MID=? and CID=? ",new String[]{mid,cid});
				// Re-reads the row so the listener gets the stored TOTALPAGE and CURRPAGE with
				// type 0.
				if(c1.moveToFirst()){
					if (progressListener != null)
						progressListener.onProgressUpdate(0, mid, cid,c1.getInt(c1.getColumnIndex("TOTALPAGE")), c1.getInt(c1.getColumnIndex("CURRPAGE")));
				}
				c1.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			//找到数据，以便失败状态的通知
			Cursor c1 = database.rawQuery("select * from BOOK_INFO where MID=? and CID=? ",new String[]{mid,cid});
			// Only when the row still exists are its stored totals passed to the listener through
			// updateStateAndNotify.
			if(c1.getCount()>0)
				updateStateAndNotify(mid,cid,"",c1.getInt(c1.getColumnIndex("TOTALPAGE")), c1.getInt(c1.getColumnIndex("CURRPAGE")));
			c1.close();
		}
	}

	/**
	 * Returns the chapter's unfinished PAGE_INFO pages as entries with sumPage, pageUrl, pid and
	 * referer, but only while its BOOK_INFO state is 2. The list is empty when the state differs
	 * or all pages are finished. If a query or the PAGESUM integer parse throws partway, the
	 * entries read so far are returned.
	 */
	private List<ContentValues> queryPendingPages(String mid, String cid) {
		List<ContentValues> value = new ArrayList<ContentValues>();
		Cursor c = null;
		Cursor c1 = null;
		try {
			// 查询需下载状态为下载中的书籍
			c = database.rawQuery("select * from BOOK_INFO where STATES =2 and MID = ? and CID = ?", new String[] { mid, cid });
			if(c.getCount()>0){
				//查询该书籍下载中的页面
				c1 = database.rawQuery("select * from PAGE_INFO where PAGESTATES <>? and MID=? and CID=? ", new String[] {STATE_FINISHED, mid, cid });
				while (c1.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("sumPage", Integer.parseInt(c1.getString(c1.getColumnIndex("PAGESUM"))));
					values.put("pageUrl", c1.getString(c1.getColumnIndex("PAGEURL")));
					values.put("pid", c1.getString(c1.getColumnIndex("PID")));
					values.put("referer", c1.getString(c1.getColumnIndex("REFERER")));
					value.add(values);
				}
			}
		} catch (Exception caught) {
			caught.printStackTrace();
		} finally {
			if (c1 != null)
				c1.close();
			if (c != null)
				c.close();
		}
		return value;
	}
	
	/** Starts downloading a game's apk from url to fileSavePath; autoResume carries on from a part already saved. */
	public GameCenterListBean createTask(String id, String url, String name, String packageName, String imageUrl,
			String fileSavePath, boolean autoResume, boolean autoRename, DownloadCallback callback) {
		// The task goes into gameTasks before it starts, so findTask can already see it when
		// startGameTask runs.
		GameCenterListBean task = new GameCenterListBean();
		task.id = id;
		task.name = name;
		task.packagename = packageName;
		task.imageurl = imageUrl;
		task.downloadurls = new GameCenterListBean.DownloadUrls();
		task.downloadurls.android = url;
		task.fileSavePath = fileSavePath;
		synchronized (gameTasks) {
			gameTasks.add(task);
		}
		startGameTask(task, autoResume, callback);
		return task;
	}

	/**
	 * Linear search by id; returns null when no stored id equals it.
	 */
	public GameCenterListBean findTask(String id) {
		synchronized (gameTasks) {
			for (GameCenterListBean task : gameTasks) {
				if (task.id != null && task.id.equals(id))
					return task;
			}
		}
		return null;
	}

	/**
	 * Returns a copy, so callers can iterate without holding the lock while tasks are added or
	 * removed.
	 */
	public List<GameCenterListBean> getTasks() {
		synchronized (gameTasks) {
			return new ArrayList<GameCenterListBean>(gameTasks);
		}
	}

	/**
	 * Only changes the state; a running GameDownloadTask sees it before its next read and stops
	 * without marking SUCCESS.
	 */
	public void pauseTask(GameCenterListBean task) {
		task.setState(HttpHandler.State.CANCELLED);
	}

	public void resumeTask(GameCenterListBean task, DownloadCallback callback) throws DbException {
		// Restarts with autoResume on, so an existing partial file is continued with a Range
		// request.
		startGameTask(task, true, callback);
	}

	public void removeTask(GameCenterListBean task) {
		// Pausing first makes a running download stop at its next chunk, since removing the task
		// from the list alone would not reach it.
		pauseTask(task);
		synchronized (gameTasks) {
			gameTasks.remove(task);
		}
	}

	private void startGameTask(GameCenterListBean task, boolean autoResume, DownloadCallback callback) {
		// WAITING is set on the calling thread; a null callback is replaced by a plain
		// DownloadCallback, so the task has a callback to call.
		task.setState(HttpHandler.State.WAITING);
		// the download starts once the caller's main-thread step is over, so the state the caller sets after this
		// call comes before the download's own and never overwrites its end
		final GameDownloadTask download = new GameDownloadTask(task, autoResume, callback == null ? new DownloadCallback() : callback);
		handler.post(new Runnable() {
			@Override
			public void run() {
				gameExecutor.execute(download);
			}
		});
	}

	/**
	 * GameDownloadTask : Runnable inner class; saves the apk while the task is loading and tells its callback, on the
	 * main thread, how far it has come
	 */
	class GameDownloadTask implements Runnable {
		private final GameCenterListBean task;
		private final boolean autoResume;
		private final DownloadCallback callback;

		GameDownloadTask(GameCenterListBean task, boolean autoResume, DownloadCallback callback) {
			this.task = task;
			this.autoResume = autoResume;
			this.callback = callback;
		}

		/**
		 * Works out how many bytes are already saved, asks the server for the rest, then copies
		 * the body in 8192-byte chunks while the state stays LOADING.
		 */
		public void run() {
			HttpURLConnection conn = null;
			try {
				task.setState(HttpHandler.State.STARTED);
				File file = new File(task.fileSavePath);
				file.getParentFile().mkdirs();
				// Without autoResume the file is written from scratch even if it already exists.
				long saved = autoResume && file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(task.getDownloadurls().getAndroid()).openConnection();
				conn.setConnectTimeout(5 * 1000);
				if (saved > 0)
					conn.setRequestProperty("Range", "bytes=" + saved + "-");
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					task.setState(HttpHandler.State.FAILURE);
					return;
				}
				// A 206 means the server honoured the range, so bytes are appended and counting
				// starts at saved. A 200 means a full body, so the file is overwritten from 0.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				long done = append ? saved : 0;
				// With the example, a 206 carrying a content length of 700000 sets the file length
				// to 1000000 and the progress to 300000.
				task.setFileLength(done + conn.getContentLength());
				task.setProgress(done);
				task.setState(HttpHandler.State.LOADING);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				byte[] buffer = new byte[8192];
				int len;
				// The state is checked before each read, so pauseTask or removeTask stops the copy
				// within one chunk.
				while (task.getState() == HttpHandler.State.LOADING && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					task.setProgress(done);
					notifyGameProgress(task, callback);
				}
				out.close();
				in.close();
				// SUCCESS is set only if nothing changed the state during the copy; a paused task
				// keeps CANCELLED.
				if (task.getState() == HttpHandler.State.LOADING)
					task.setState(HttpHandler.State.SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				task.setState(HttpHandler.State.FAILURE);
			} finally {
				if (conn != null)
					conn.disconnect();
				// Runs on every exit, including the early return on a bad status, so the callback
				// gets the final state.
				notifyGameProgress(task, callback);
			}
		}
	}

	/**
	 * Posts to the handler so onLoading runs on its looper's thread. Each chunk posts one message,
	 * so a fast download queues many of them.
	 */
	private void notifyGameProgress(final GameCenterListBean task, final DownloadCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(context, task);
			}
		});
	}
}
