/*
 * Queues comic chapter downloads, tracks their progress in the BOOK_INFO and PAGE_INFO tables, and
 * writes page images under the directory stored in the DownloadPath preference. addTask or
 * downloadTask creates or resumes a BOOK_INFO row and hands it to addUrlTaskList, which skips
 * duplicates by checking a bracketed key string and runs a GetPageUrlTask on one background
 * thread. That task fetches the chapter's page list as JSON and stores it through executeLongSQLs.
 * DownPageUrls then fetches each pending page with downPage and updates the database, the shared
 * MyConstants.dAllList entries and the progress listener. Pausing and deleting work by changing or
 * removing rows, and the worker re-reads the row before every page.
 */
package com.android.comicsisland.downloadmamager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.listener.MyPorgressListener;
import com.android.comicsisland.service.PollingService;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager {

	/**
	 * One worker thread, so chapters are processed one after another in the order they were
	 * submitted. ResetThreadPool replaces it.
	 */
	private ExecutorService getSingleUrl = Executors.newSingleThreadExecutor();
	
	public static DatabaseOperator dbo;
	public Context context;
	
	public static String ComicDownLoadPath;
	public static String ComicCachePath;
	
	/**
	 * Holds the queued chapter keys, each stored as "[url" + MID + "_" + CID + "]". It is touched
	 * only through the synchronized helpers below and is replaced with an empty builder by
	 * ResetThreadPool.
	 */
	private StringBuilder strUrlTask;

	private static DownloadManager instance = null;
	private Handler mainThreadHandler = null;
	
	/**
	 * These are the values of BOOK_INFO.STATES, and 7 is also used for PAGE_INFO.PAGESTATES. URL
	 * states cover fetching the page list and PAGE states cover fetching the images. The raw SQL
	 * in initDownload, pauseDownloadWifi and DownPageUrls uses the numbers directly, so these
	 * values must stay in step with it.
	 */
	public static final String URL_LOADING = "1";
	public static final String URL_PAUSE = "3";
	public static final String URL_FAIL = "4";
	public static final String PAGE_LOADING = "2";
	public static final String PAGE_PAUSE = "5";
	public static final String PAGE_FAIL = "6";
	public static final String PAGE_SUCESS = "7";
	
	public MyPorgressListener progressListener = null;

	/**
	 * new Handler() binds to the looper of the calling thread, so the first getInstance call must
	 * come from a thread that has a looper. The completion toast is posted to that thread.
	 */
	private DownloadManager(Context context) {
        strUrlTask = new StringBuilder();
        this.context = context;
        dbo = DatabaseOperator.getInstance(context);
        dbo.openDatabase();
        mainThreadHandler = new Handler();
	}

	/**
	 * Creates the single instance on first use. The context passed on later calls is ignored and
	 * the first one is kept.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * The argument must implement MyPorgressListener, or the cast throws ClassCastException. Only
	 * one listener is held, so a new one replaces the old one.
	 */
	public void addListener(Object listener) {
		progressListener = (MyPorgressListener) listener;
	}

	/**
	 * Clears whatever listener is set, whatever the argument is.
	 */
	public void removeListener(Object listener) {
		progressListener = null;
	}

	/**
	 * Stores the external storage root, then "/", then comicpath in the static ComicDownLoadPath.
	 */
	public void setComicDownloadPath(String comicpath) {
		ComicDownLoadPath = getSystemPath() + comicpath;
	}

	public String getSystemPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getPath() + "/";
	}

	/**
	 * Requeues every chapter left in state 1 or 2, for example after the process restarts; paused
	 * or failed rows are not touched. addUrlTaskList skips any chapter that is already queued.
	 */
	public void initDownload() {
		String sql;
		Cursor cc;

		dbo.openDatabase();

        sql = "select * from BOOK_INFO where STATES = 1 or STATES = 2";
		cc = dbo.queryBySql(sql, null);
		cc.moveToFirst();
		
		while(!cc.isAfterLast()) {
			addUrlTaskList(cc.getString(cc.getColumnIndex("MID")), 
					cc.getString(cc.getColumnIndex("CID")));
			cc.moveToNext();
		}
		
		cc.close();
	}
	
	/**
	 * Returns the chapter directory only when its BOOK_INFO row is PAGE_SUCESS, and null
	 * otherwise. The path is built from the DownloadPath preference, not from ComicDownLoadPath.
	 */
	public String checkReadPartExists(String MID, String CID) {
		String sql;
		String filepath = null;
		Cursor c;
		String fpath;

		dbo.openDatabase();

		sql = "select * from BOOK_INFO where MID = ? and CID = ?";
		c = dbo.queryBySql(sql, new String[] { MID, CID });
		c.moveToFirst();
		if (c.getCount() > 0) {
			if (c.getString(c.getColumnIndex("STATES")).equals(PAGE_SUCESS)) {
				fpath = Tools.getSP(context, "DownloadPath", "path", "");
				filepath = fpath+"/"+MID+"/"+CID;
			}
		}

		if (c != null)
			c.close();

		return filepath;
	}
	
	public void cancelReadTask() {
		
		
	}
	
	/**
	 * When PollingService.isWifiDownload returns true, downloads start at once only if
	 * networkStates is "wifi" or "notavailable"; on any other network the user is asked first.
	 * mContext must be able to show a dialog.
	 */
	public void addTask(List<ContentValues> params,Context mContext) {
		
		
		if (PollingService.isWifiDownload(mContext)) {
			
			if(MyConstants.networkStates.equals("notavailable")) {
				downloadTask(params);
			}else if (MyConstants.networkStates.equals("wifi")) {
				Log.d("net","download");
				downloadTask(params);
			} else {
				// The dialog warns that the download will use mobile data. Only the positive
				// button starts downloadTask; the negative one drops the request.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("漫画岛");
				builder.setMessage("您处于非Wifi网络中，继续下载将消耗流量，是否继续下载？")
					.setCancelable(false)
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Log.d("test","download");
							downloadTask(params);
							dialog.cancel();
						}
					})
					.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}else {
			downloadTask(params);
		}
		
		
	}

	
	/**
	 * Each ContentValues must carry MID and CID, and for a new chapter also the other BOOK_INFO
	 * columns, because it is inserted as given. Rows that already exist in state 1, 2 or 7 are
	 * neither changed nor requeued here.
	 */
	public void downloadTask(List<ContentValues> params) {

		String MID;
		String CID;
		Cursor c;
		dbo.openDatabase();
		for (int i = 0; i < params.size(); i++) {
			MID = params.get(i).getAsString("MID");
			CID = params.get(i).getAsString("CID");

			c = dbo.queryBySql("select * from BOOK_INFO where MID = ? and CID = ?", new String[] { MID, CID });

			// New chapter: the STATES value of the inserted row decides what GetPageUrlTask later
			// does with it.
			if (c.getCount() <= 0) {
				Log.d("test","DB 中无该URL 需添加");
				dbo.insertPageInfo("BOOK_INFO", params.get(i));
				Log.d("test","DB 添加后 BOOK_INFO 中有" + dbo.getCount("BOOK_INFO", "MID = ? and CID = ?", new String[] { MID, CID }));
				
				addUrlTaskList(params.get(i).getAsString("MID"), params.get(i).getAsString("CID"));

			} else {
				Log.d("test","DB 中有该URL记录.........");
				c.moveToFirst();
				
				String states = c.getString(c.getColumnIndex("STATES"));
                Log.d("net","states = "+states);
				// Paused or failed rows go back to the matching loading state, so the worker
				// resumes at the same stage. Page-list failures fetch the list again, while page
				// failures reuse the PAGE_INFO rows already stored.
				if (states.equals(URL_PAUSE) || states.equals(URL_FAIL)) {
					ContentValues ctl = new ContentValues();
					ctl.put("STATES", URL_LOADING);
					dbo.updateData("BOOK_INFO", ctl,
							"MID = ? and CID = ?", new String[] { MID, CID });
					addUrlTaskList(c.getString(c.getColumnIndex("MID")), 
							c.getString(c.getColumnIndex("CID")));
				} else if (states.equals(PAGE_PAUSE) || states.equals(PAGE_FAIL)) {
					ContentValues ctl = new ContentValues();
					ctl.put("STATES", PAGE_LOADING);
					dbo.updateData("BOOK_INFO", ctl,
							"MID = ? and CID = ?", new String[] { MID, CID });
					
					addUrlTaskList(c.getString(c.getColumnIndex("MID")), 
							c.getString(c.getColumnIndex("CID")));
				}
			}
			
			c.close();
		}
	}

	/**
	 * Submits a GetPageUrlTask unless a task for the same MID and CID is already recorded. The
	 * task's finally block removes the record, so the chapter can be queued again once its run
	 * ends.
	 */
	public void addUrlTaskList(String MID, String CID) {
		
		GetPageUrlTask getPageUrlTask = new GetPageUrlTask(MID, CID);

		if (!IsExist(strUrlTask, MID + "_" + CID, "url")) {
			Log.i("SingleUrl", "不存在该任务，添加");
			AddTaskRecord(strUrlTask, MID + "_" + CID, "url");
			getSingleUrl.execute(getPageUrlTask);
		} else {
			Log.i("SingleUrl", "已存在该任务");
		}
	}

	/**
	 * The brackets stop partial matches: "[url1_2]" is not found inside "[url11_2]".
	 */
	private synchronized boolean IsExist(StringBuilder sb, String str, String prefix) {
		return sb.indexOf("[" + prefix + str + "]") > -1;
	}

	private synchronized void AddTaskRecord(StringBuilder sb, String str, String prefix) {
		sb.append("[" + prefix + str + "]");
	}

	/**
	 * Removes every occurrence of the key by rewriting the builder's whole contents.
	 */
	private synchronized void RemoveTaskRecord(StringBuilder sb, String str, String prefix) {
		try {
			if (sb.length() > 0) {
				sb.replace(0, sb.length(), sb.toString().replace("[" + prefix + str + "]", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no chapter is queued or running, because each key stays recorded until its
	 * task finishes.
	 */
	public boolean isEmpty() {
		if (strUrlTask.length() < 1)
			return true;
		else
			return false;
	}


	/**
	 * Reads the stream to its end in 1 KB chunks and then closes it; the whole response is held in
	 * memory.
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		inputStream.close();
		baos.close();
		return data;
	}
	
	
    /**
     * Writes the stream to DownloadPath/mPath/ImageName and creates directories as needed. A file
     * that already exists counts as success without the stream being read, so a resumed chapter
     * skips pages already on disk. Returns false on a write error.
     */
    private boolean readWriteFileStream(InputStream inputStream, String ImageName, String mPath) throws Exception{  
    	boolean ret = false;
    	String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
        downloadPath = downloadPath + "/" + mPath;
        File file = new File(downloadPath);
        if (!file.exists()) file.mkdirs();
        File imagefile = new File(file, ImageName);
        if (!imagefile.exists()) {
            FileOutputStream fos = null;
            try {
                imagefile.createNewFile();
                fos = new FileOutputStream(imagefile);
                byte [] buffer = new byte[1024];  
                int len = 0;  
                while((len = inputStream.read (buffer,0,buffer.length))!=-1){  
                    fos.write(buffer,0,len);  
                }  
                fos.flush();  
                fos.close();
                fos = null;
                inputStream.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Deletes the partial file so that the next attempt does not treat it as already
                // downloaded.
                imagefile.delete();
            }
        } else {
        	ret = true;
        }
        
        return ret;
    }

	/**
	 * Moves a loading chapter to its paused state: 1 becomes 3 and 2 becomes 5. The running worker
	 * sees the change when it rechecks BOOK_INFO before its next page, so the page in progress
	 * still completes.
	 */
	public void pauseDownload(String MID, String CID) {
		Cursor c = dbo.queryBySql("select * from BOOK_INFO where MID = ?"
				+ " and CID = ?", new String[] { MID, CID });
		c.moveToFirst();

		for (int i = 0; i < c.getCount(); i++) {
			String states = c.getString(c.getColumnIndex("STATES"));
			if (states.equals(URL_LOADING)) {
				ContentValues ctl = new ContentValues();
				ctl.put("STATES", URL_PAUSE);
				dbo.updateData("BOOK_INFO", ctl,
						"MID = ? and CID = ?", new String[] { MID, CID });

			} else if (states.equals(PAGE_LOADING)) {
				ContentValues ctl = new ContentValues();
				ctl.put("STATES", PAGE_PAUSE);
				dbo.updateData("BOOK_INFO", ctl,
						"MID = ? and CID = ?", new String[] { MID, CID });
			}
			c.moveToNext();
		}
		
		c.close();
	}

	/**
	 * Pauses every loading chapter with two bulk updates, then drops the queue. Nothing restarts
	 * until downloadTask or initDownload requeues it.
	 */
	public void pauseDownloadWifi() {
		
		ContentValues ctl = new ContentValues();
		ctl.put("STATES", URL_PAUSE);
		dbo.updateData("BOOK_INFO", ctl, "STATES = 1" , null);
		
		ContentValues ctl1 = new ContentValues();
		ctl1.put("STATES", PAGE_PAUSE);
		dbo.updateData("BOOK_INFO", ctl1, "STATES = 2" , null);
		
		ResetThreadPool();
	}
	
	/**
	 * shutdownNow interrupts the running task and discards queued ones, and those tasks never
	 * reach their finally block. An empty key set therefore comes with the new executor; without
	 * it, the discarded chapters could never be queued again.
	 */
	public void ResetThreadPool() {
		Log.i("test", "清空下载列队,重置线程池");
		try {
			if (!getSingleUrl.isShutdown()) {
				getSingleUrl.shutdownNow();
				strUrlTask = new StringBuilder();
				getSingleUrl = Executors.newSingleThreadExecutor();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cleanDown() {
		
	}
	
	/**
	 * Deletes the rows and folders of each book, then resets the queue so that no pending task for
	 * them runs.
	 */
	public void deleteAllBook(List<String> mids) {
		
		for (int i = 0; i < mids.size(); i++) {
			String MID = mids.get(i);
			
			dbo.deleteData("BOOK_INFO", "MID = ?", new String[] { MID });
			dbo.deleteData("PAGE_INFO", "MID = ?", new String[] { MID });

			String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
			File file = new File(downloadPath+"/"+MID+"/");
			Tools.DeleteFile(file);
		}
		
		ResetThreadPool();
	}
	
	/**
	 * Unlike deleteAllBook, this keeps the queue. A queued task for this book then finds no
	 * BOOK_INFO row and does nothing, and a running one stops at its next page check.
	 */
	public void deleteOneBook(String mid) {
		String MID = mid;
		
		dbo.deleteData("BOOK_INFO", "MID = ?", new String[] { MID });
		dbo.deleteData("PAGE_INFO", "MID = ?", new String[] { MID });
		
		String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
		File file = new File(downloadPath+"/"+MID+"/");
		Tools.DeleteFile(file);
	}
	
	public void deleteComic(String mid,String cid) {
		String MID = mid;
		String CID = cid;
		
		dbo.deleteData("BOOK_INFO", "MID = ? and CID = ?", new String[] { MID, CID });
		dbo.deleteData("PAGE_INFO", "MID = ? and CID = ?", new String[] { MID, CID });
		
		String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
		File file = new File(downloadPath+"/"+MID+"/"+CID+"/");
		Tools.DeleteFile(file);
	}
		
	/**
	 * Handles one chapter on the worker thread. What it does depends only on the row's STATES when
	 * it starts, not on the state when it was queued.
	 */
	class GetPageUrlTask implements Runnable {
	
		private String MID = null;
		private String CID = null;
	
	
		GetPageUrlTask (String mid, String cid) {
			this.MID = mid;
			this.CID = cid;
		}

		public void run() {
			Cursor c = null;
			try {
				
				String pageUrl = null;
					
				dbo.openDatabase();
				
				c = dbo.queryBySql("select * from BOOK_INFO where MID = ?" +
						" and CID = ?", new String[] { MID, CID });
				c.moveToFirst();
			
				if (c.getCount() > 0) {
					// State 1 means the page list is not stored yet, so it is fetched from the
					// server.
					if (c.getString(c.getColumnIndex("STATES")).equals(URL_LOADING)) {
						pageUrl = getPageUrlFromNewWork(MID, CID);
						// null means getPageUrlFromNewWork got a non-200 reply or hit a network
						// error.
						if (pageUrl == null || pageUrl.length() <= 1) {
							setPageUrlFail(MID, CID, URL_FAIL);
						}else{
							JSONObject js = new JSONObject(pageUrl);
							int code = js.getInt("code");
							if(code == 200){
								
								JSONObject item = js.getJSONObject("info").getJSONObject("bookreaddetail");
								JSONArray url = item.getJSONArray("pics");
								
								// The reply must hold info.bookreaddetail.pics and page_total.
								// executeLongSQLs receives the URLs together with PAGE_LOADING and
								// page_total. Only when it returns true does the chapter move to
								// state 2 and its pages start downloading.
								if (dbo.executeLongSQLs(url,MID,CID,PAGE_LOADING,item.getString("page_total"))) {
									ContentValues ctl = new ContentValues();
									ctl.put("STATES", PAGE_LOADING);
									dbo.updateData("BOOK_INFO", ctl, "MID = ? and CID = ?", new String[] { MID, CID });
									
									DownPageUrls(MID,CID);
								} else {
									setPageUrlFail(MID, CID, URL_FAIL);
								}
							} else {
								setPageUrlFail(MID, CID, URL_FAIL);
							}
						}
					} else if (c.getString(c.getColumnIndex("STATES")).equals(PAGE_LOADING)) {
						// State 2 means the page list is already stored, so downloading resumes
						// directly.
						DownPageUrls(MID, CID);
					} else {
						Log.i("test", "UrlTask,CID : " + CID + "暂停，urlTask 不请求网路");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Any JSON, database or other error marks the chapter URL_FAIL, and
					// downloadTask can then retry it.
					setPageUrlFail(MID, CID, URL_FAIL);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} finally {
				if (c != null)
					c.close();
				Log.i("test", "UrlTask,删除记录：url" + MID + CID);
				// Runs on every outcome so that the chapter can be queued again.
				RemoveTaskRecord(strUrlTask, MID + "_" + CID, "url");
			}
		}
	}
	
	/**
	 * Builds the chapter detail request from MID and CID. Returns the UTF-8 body on HTTP 200 and
	 * null on any other code or on an exception. Only a connect timeout is set here.
	 */
	private String getPageUrlFromNewWork(String MID, String CID) {
		String urlJosn = null;
		URL url = null;
		HttpURLConnection urlConn = null;
		try {
			
			url = new URL("http://203.0.113.10/comic/comicsread?bookid=" + MID + "&partid=" + CID);
            Log.i("test","url = "+url);
			urlConn = (HttpURLConnection) url.openConnection();
			
				urlConn.setConnectTimeout(5 * 1000);
				urlConn.connect();

				if (urlConn.getResponseCode() == 200) {
					InputStream inputStream = urlConn.getInputStream();
					byte[] data = readStream(inputStream);
					urlJosn = new String(data, "UTF-8");
					Log.i("test", "成功获取数据：" + urlJosn);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return urlJosn;
	}
	
	/**
	 * Writes state type to BOOK_INFO and copies it to the matching dAllList entry. It then
	 * notifies the listener with progress 0 and flag 1, passing index -1 when no entry matches.
	 */
	private void setPageUrlFail(String MID, String CID, String type) {
		try {
			ContentValues ctl = new ContentValues();
			ctl.put("STATES", type);
			dbo.updateData("BOOK_INFO", ctl, "MID = ? and CID = ?",
					new String[] { MID, CID });
			int CIDindex = -1;
		
			
			for (int j = 0; j < MyConstants.dAllList.size(); j++){
				
				if(MID.equals(MyConstants.dAllList.get(j).getMID())
						&& CID.equals(MyConstants.dAllList.get(j).getCID())){
					CIDindex = j;
					MyConstants.dAllList.get(j).setSTATUS(type);
					break;
				}
				
			}
			
			if(progressListener!=null){
				progressListener.Progress(0,"0.0",1,MID,CID,CIDindex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads every page not yet in state 7 and updates BOOK_INFO progress, dAllList and the
	 * listener after each one. The success count starts from pages finished on earlier runs, so a
	 * resumed chapter reports overall progress rather than only this run's.
	 */
	private void DownPageUrls(String MID,String CID) {
		int CIDIndex = -1;
		
		try {
			for (int i = 0; i < MyConstants.dAllList.size(); i++){
				
				if(MID.equals(MyConstants.dAllList.get(i).getMID()) 
						&& CID.equals(MyConstants.dAllList.get(i).getCID()))
					{
					CIDIndex = i;
					break;
					}
			}
			
			// Selects only pages not yet PAGE_SUCESS. If none remain, the else branch marks the
			// chapter complete.
			Cursor cc = dbo.queryBySql("select * from PAGE_INFO where PAGESTATES <>? and MID=? and CID=? ", 
					new String[] { PAGE_SUCESS,MID,CID });

			if (cc.getCount() > 0) {
				// Counts the pages already saved on earlier runs.
				int sucess = dbo.getCount("PAGE_INFO",
						"PAGESTATES = 7 and MID = ? and CID = ?", new String[] { MID, CID });
				int fail = 0;
				int sum = 0;
				int progressNumber=0;
                int flag=2;//0 下载完成，1 下载失败，2、进行中
				String status =PAGE_LOADING;
				float progress = 0;
				cc.moveToFirst();
				while (!cc.isAfterLast()) {
					
					
					// The row is re-read before each page so that a pause or deletion stops the
					// loop. A missing row or any state other than 2 breaks out without notifying
					// the listener.
					Cursor c = dbo.queryBySql("select * from BOOK_INFO where MID = ? and CID = ?", new String[] { MID, CID });
					c.moveToFirst();
					String csize = c.getString(c.getColumnIndex("CSIZE"));

					if (c.getCount() > 0) {
						if (c.getString(c.getColumnIndex("STATES")).equals(PAGE_LOADING)) {
							
							// PAGESUM is the chapter's total page count, taken once from the first
							// pending row.
							if (sum == 0) {
								sum = Integer.parseInt(cc.getString(cc.getColumnIndex("PAGESUM")));
							}
							String PID = cc.getString(cc.getColumnIndex("PID"));
							String PageUrl = cc.getString(cc.getColumnIndex("PAGEURL"));
							
							if(downPage(MID, CID, PID, PageUrl)) {
								ContentValues ctl = new ContentValues();
								ctl.put("PAGESTATES", PAGE_SUCESS);
								dbo.updateData("PAGE_INFO", ctl, "MID = ? and CID = ? and PID = ?", new String[] { MID, CID, PID });
								sucess++;
							} else {
								fail++;
							}
							// The chapter ends once every page has either succeeded or failed; for
							// example, sum 10 with 6 done earlier and 4 tried now. Any failure
							// marks the whole chapter PAGE_FAIL, and resuming it later retries
							// only the failed pages.
							if(sum == sucess + fail) {
								if(fail > 0){
									flag = 1;
									status = PAGE_FAIL;
								}else{
									flag = 0;
									status = PAGE_SUCESS;
									if(Tools.getSP(context, "isTip", "tip", true)){
										
										// The toast is posted to the handler's thread because this
										// code runs on the worker. The isTip preference, which
										// defaults to true, can turn it off.
										mainThreadHandler.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(context, "下载完成！", Toast.LENGTH_SHORT).show();
											}
										});
									}else{
										
										Log.d("rrr","完成不提示");
									}
								}
								
								
							}
							
								// The integer percent of pages done is scaled onto CSIZE. For
								// example, sum 20 and sucess 5 give 25, and a CSIZE of "12.5" then
								// gives 3.125, stored as "3.13".
								progressNumber = sucess*100/sum;
                                progress = (float) ((Float.parseFloat(csize)) * progressNumber * 1.00 / 100);
								
								ContentValues tempContent = new ContentValues();
								tempContent.put("CURCSIZE", progressNumber+"");
								tempContent.put("CURCSIZETXT", String.format("%.2f", progress));
								
								// STATES is written only once the chapter has ended, so it stays 2
								// while pages remain.
								if(flag != 2)
									tempContent.put("STATES", status);
								
								dbo.updateData("BOOK_INFO", tempContent,
												"MID = ? and CID = ?", new String[] { MID, CID });
								
								if(CIDIndex > -1 && CIDIndex < MyConstants.dAllList.size() 
										&& MyConstants.dAllList.get(CIDIndex).getCID() == CID){
									MyConstants.dAllList.get(CIDIndex).setPOS(progressNumber+"");
									MyConstants.dAllList.get(CIDIndex).setPOSTXT(String.format("%.2f", progress));
									
									if(flag != 2)
										MyConstants.dAllList.get(CIDIndex).setSTATUS(status);
									
								}else{
									for (int j = 0; j < MyConstants.dAllList.size(); j++){
										
										if(MID.equals(MyConstants.dAllList.get(j).getMID()) 
												&& CID.equals(MyConstants.dAllList.get(j).getCID()))
											{CIDIndex = j;
											MyConstants.dAllList.get(CIDIndex).setPOS(progressNumber+"");
											MyConstants.dAllList.get(CIDIndex).setPOSTXT(String.format("%.2f", progress));
											
											if(flag != 2)
												MyConstants.dAllList.get(CIDIndex).setSTATUS(status);
											
											break;
											}
									}
								}

						} else {
							Log.i("test", "pageTask:CID : " + CID + "暂停，pageTask 不请求网路" + cc.getString(cc.getColumnIndex("PID")));
							c.close();
							break;
						}
					} else {
						Log.i("test", "pageTask:CID : " + CID + "暂停，pageTask 不请求网路" + cc.getString(cc.getColumnIndex("PID")));
						c.close();
						break;
					}
					
					// flag 0 means finished, 1 means failed and 2 means still in progress.
					if (progressListener != null) {
						progressListener.Progress(progressNumber,String.format("%.2f", progress),flag,MID,CID,CIDIndex);
					}
					
					c.close();
					
					cc.moveToNext();
				}
			} else {
				// With no pages left, the chapter is set to state 7 with its full size. The count
				// query then confirms that the row changed before dAllList and the listener are
				// told.
				Cursor cu = dbo
						.queryBySql(
								"update BOOK_INFO SET STATES=?,CURCSIZE=100,CURCSIZETXT=CSIZE where MID= ? and CID=?",
								new String[] {PAGE_SUCESS, MID, CID });
				cu.getCount();
				if (dbo.getCount("BOOK_INFO", "MID = ? and CID = ? and STATES = ?",
						new String[] { MID, CID, PAGE_SUCESS }) > 0) {
					if(CIDIndex > -1 && CIDIndex < MyConstants.dAllList.size()){
						MyConstants.dAllList.get(CIDIndex).setPOS("100");
						MyConstants.dAllList.get(CIDIndex).setPOSTXT(MyConstants.dAllList.get(CIDIndex).getCSIZE());
						MyConstants.dAllList.get(CIDIndex).setSTATUS(PAGE_SUCESS);
					}
					if (progressListener != null) {
						progressListener.Progress(100,"",0,MID,CID,CIDIndex);
					}
				}
				cu.close();
			}

			cc.close();
		} catch (Exception e) {
			e.printStackTrace();
			setPageUrlFail(MID, CID, PAGE_FAIL);
		}
	}
	
	/**
	 * Fetches one page image with GET and a 5 second connect timeout, records its Content-Length
	 * in PSIZE and saves it under MID/CID. Returns true only when the reply is 200 and the file
	 * write succeeds.
	 */
	private boolean downPage(String MID, String CID, String PID, String pageUrl) {
		
		boolean isOk = false;
		HttpURLConnection conn = null;
		try {
				URL url = new URL(pageUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				if (conn.getResponseCode() == 200) {
					Log.i("test", "pageTask执行成功,pageno："+PID);
					ContentValues ctl = new ContentValues();
					// getContentLength returns -1 when the server sends no length.
					ctl.put("PSIZE", conn.getContentLength());
					dbo.updateData("PAGE_INFO", ctl, "MID = ? and CID = ? and PID = ?", new String[] { MID, CID, PID });
					// 把数据存入本地 SDcard
					InputStream is = conn.getInputStream();
					// The file name is the URL's last segment including its leading slash; for
					// example, ".../b/003.jpg" gives "/003.jpg", which File still resolves inside
					// the chapter folder.
					if (readWriteFileStream(is, pageUrl.substring(pageUrl.lastIndexOf("/")),MID+"/"+CID+"/")) {
						isOk = true;
						Log.i("test", "pageTask写入执行成功,pageno："+PID);
					} else {
						isOk = false;
						Log.i("test", "pageTask写入执行失败,pageno："+PID);
					}
					
				} else {
					isOk = false;
					Log.i("test", "pageTask执行失败,pageno："+PID);
				}
		} catch (Exception e) {
			isOk = false;
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return isOk;
	}

	/**
	 * Saves the bitmap as a quality-80 JPEG under DownloadPath/mPath, and skips it when the file
	 * already exists.
	 */
	public void storeImageToSDCARD(Bitmap colorImage, String ImageName, String mPath) {
		String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
	 	downloadPath = downloadPath +"/" +mPath;
	 	File file = new File(downloadPath);
	 	if (!file.exists())
	 		file.mkdirs();
	 	
		File imagefile = new File(file, ImageName);
		if (!imagefile.exists()) {
			try {
				imagefile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imagefile);
				colorImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				
				// The bitmap is recycled after a successful write, so callers must not draw it
				// again. When the file already existed, the bitmap is left as it was.
				if (!colorImage.isRecycled()) {
					colorImage.recycle();// 回收图片所占的内存  
		            System.gc();// 提醒系统及时回收
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
