package com.android.comicsisland.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.bean.NovelContentBean;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the novel parts that the novel download screens queue (NOVEL_INFO rows, MID/CID/PID), one after another:
 * a part's text (the rows its SOURCEPARTURL answers) goes to <download path>/novel/MID/CID/PID/PID.txt, where the
 * novel reader looks before it asks the network. A row waits (1), downloads (2), is paused while waiting (3) or while
 * downloading (5), failed (4) - a part the server refuses, such as a paid one not bought - or is done (7); the screen
 * listening to the download manager is told (0: reload the list) when a part ends.
 */
public class NovelPartDownloader {

	private static NovelPartDownloader instance;
	private final DownloadManager manager;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private NovelPartDownloader(DownloadManager manager) {
		this.manager = manager;
	}

	public static synchronized NovelPartDownloader getInstance(Context context) {
		DownloadManager manager = DownloadManager.getInstance(context);
		if (instance == null || instance.manager != manager)
			instance = new NovelPartDownloader(manager);
		return instance;
	}

	/** Queues the parts (MID, CID, PID); a part not yet done waits again. */
	public void downloadParts(List<ContentValues> parts) {
		for (ContentValues part : parts) {
			String[] key = { part.getAsString("MID"), part.getAsString("CID"), part.getAsString("PID") };
			ContentValues values = new ContentValues();
			values.put("STATES", DownloadManager.STATE_WAITING);
			if (manager.database.update("NOVEL_INFO", values, "MID = ? and CID = ? and PID = ? and STATES <> 7", key))
				executor.execute(new PartTask(key));
		}
	}

	/** Queues again the parts not done of the novel chapters (MID, CID) among chapters; gives back the others. */
	public ArrayList<ContentValues> resumeChapters(List<ContentValues> chapters) {
		ArrayList<ContentValues> others = new ArrayList<ContentValues>();
		for (ContentValues chapter : chapters) {
			List<ContentValues> parts = new ArrayList<ContentValues>();
			Cursor c = manager.database.rawQuery("select MID, CID, PID from NOVEL_INFO where MID = ? and CID = ?",
					new String[] { chapter.getAsString("MID"), chapter.getAsString("CID") });
			while (c.moveToNext()) {
				ContentValues part = new ContentValues();
				part.put("MID", c.getString(0));
				part.put("CID", c.getString(1));
				part.put("PID", c.getString(2));
				parts.add(part);
			}
			c.close();
			if (parts.isEmpty())
				others.add(chapter);
			else
				downloadParts(parts);
		}
		return others;
	}

	/** Pauses a novel chapter: its waiting parts become paused (3), the one downloading paused while downloading (5). */
	public void pauseChapter(String mid, String cid) {
		changeState(new String[] { mid, cid, DownloadManager.STATE_WAITING }, DownloadManager.STATE_PAUSED);
		changeState(new String[] { mid, cid, DownloadManager.STATE_DOWNLOADING }, DownloadManager.STATE_CANCELLED);
	}

	/** Deletes the parts (MID, CID, PID) from the downloads, with their files. */
	public void deleteParts(List<ContentValues> parts) {
		for (ContentValues part : parts) {
			String[] key = { part.getAsString("MID"), part.getAsString("CID"), part.getAsString("PID") };
			manager.database.delete("NOVEL_INFO", "MID = ? and CID = ? and PID = ?", key);
			PrefsUtil.deleteFile(new File(partDir(key)));
		}
	}

	private boolean changeState(String[] keyAndState, String newState) {
		ContentValues values = new ContentValues();
		values.put("STATES", newState);
		return manager.database.update("NOVEL_INFO", values, "MID = ? and CID = ? and "
				+ (keyAndState.length > 3 ? "PID = ? and " : "") + "STATES = ?", keyAndState);
	}

	private String partDir(String[] key) {
		return PrefsUtil.getValue(manager.context, "DownloadPath", "path", "") + "/novel/" + key[0] + "/" + key[1] + "/"
				+ key[2] + "/";
	}

	/** The part's text when it is what the reader shows (a list of rows), else null. */
	private static String partText(byte[] content) {
		try {
			String text = new String(content, "UTF-8");
			List<NovelContentBean> rows = new Gson().fromJson(text, new TypeToken<List<NovelContentBean>>() {
			}.getType());
			return rows == null || rows.isEmpty() ? null : text;
		} catch (Exception e) {
			return null;
		}
	}

	class PartTask implements Runnable {
		private final String[] key;

		PartTask(String[] key) {
			this.key = key;
		}

		public void run() {
			String[] waiting = { key[0], key[1], key[2], DownloadManager.STATE_WAITING };
			// a part paused, deleted or done since it was queued is left as it is
			if (!changeState(waiting, DownloadManager.STATE_DOWNLOADING))
				return;
			String url = null;
			Cursor c = manager.database.rawQuery("select SOURCEPARTURL from NOVEL_INFO where MID = ? and CID = ? and PID = ?", key);
			if (c.moveToFirst())
				url = c.getString(0);
			c.close();
			byte[] content = StorageServiceImpl.queryResourceItemContent(url, manager.context);
			String text = content == null ? null : partText(content);
			if (text != null)
				CommonUtils.saveFile(partDir(key), key[2], text);
			boolean saved = text != null && new File(partDir(key), key[2] + ".txt").length() > 0;
			// a part paused while it downloaded stays paused, to download again when resumed
			changeState(new String[] { key[0], key[1], key[2], DownloadManager.STATE_DOWNLOADING },
					saved ? DownloadManager.STATE_FINISHED : DownloadManager.STATE_ERROR);
			if (manager.progressListener != null)
				manager.progressListener.onProgressUpdate(0, key[0], key[1], 1, saved ? 1 : 0);
		}
	}
}
