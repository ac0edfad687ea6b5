/*
 * Resolves the book cache folders on external storage and reads chapters out of KOC files, either
 * a whole-book file or one file per chapter, and can also fetch raw content over HTTP. readChapter
 * drives reading: readHead checks the magic bytes and header sections of the whole-book file, then
 * readItem walks chapter records until the wanted oid turns up. readInt and readString supply the
 * length-prefixed fields that both readers use. The folder paths live in shared static fields,
 * filled by initAppRootDir or lazily by the path getters.
 */
package com.android.comicsisland.story.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.peltario.txtreaderlib.core.FileChecker;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.core.book.model.KocHeader;
import com.peltario.txtreaderlib.core.codec.ByteConverter;
import com.peltario.txtreaderlib.network.http.HttpLoader;
import com.peltario.txtreaderlib.util.ChapterPayChecker;
import com.peltario.txtreaderlib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件读取工具
 */
public class StorageServiceImpl {
	private static String FILEROOT_PATH = "/ComicIsland_story";
	private static String appRootDir;
	private static String appOnlineCacheDir;
	/**
	 * Used by every path method when the user name is empty, so reads with no user all resolve to
	 * one folder.
	 */
	public static final String defaultUserName="1234";
	private static final int MAX_RETRY_TIMES  = 5;

	// 文件头标识
	private static final int FLAG_FILE_HEADER = 1;
	// 完整文件头
	private static final int FLAG_FHEADER_READY = 2;
	// item缓存
	private static final int FLAG_ITEM_CACH = 3;

	////初始化文件路径
	public static void initRootDir() {
		// Runs folder setup off the calling thread; failures are only printed, and getAppRootDir
		// runs setup again if the root is still empty.
		new Thread() {
			@Override
			public void run() {
				try {
					StorageServiceImpl.initAppRootDir();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}



	/**
	 * Creates the root before its .Online child, so the child's parent folder already exists.
	 */
	public static void initAppRootDir() throws Exception {
		appRootDir = getSDCardDir(FILEROOT_PATH);

		// 确保文件夹存在
		if (!FileChecker.exists(appRootDir)) {
			FileChecker.mkdirs(appRootDir);
		}

		appOnlineCacheDir = appRootDir + "/.Online";
		// 确保文件夹存在
		if (!FileChecker.exists(appOnlineCacheDir)) {
			FileChecker.mkdirs(appOnlineCacheDir);
		}

	}


	public static String getAppRootDir() {

		// 确保获取到的全局变量AppRootDir不为空。
		if (TextUtils.isEmpty(appRootDir)) {
			// Runs setup on the calling thread when background setup has not finished or has
			// failed; if it throws, the value is returned anyway.
			try {
				initAppRootDir();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		return appRootDir;
	}

	public static String getOnlineCacheDir() {
		// Only computes the path; unlike initAppRootDir it creates no folder.
		if (null == appOnlineCacheDir) {
			appOnlineCacheDir = getSDCardDir(FILEROOT_PATH) + "/.Online";
		}
		return appOnlineCacheDir;
	}

	/**
	 * Returns null when external storage gives no directory or the lookup throws, because the
	 * exception is swallowed.
	 */
	public static String getSDCardDir(String appName) {
		String sdCardDir = null;
		try {
			File sdCardFile = Environment.getExternalStorageDirectory();
			if (null != sdCardFile)
				sdCardDir = sdCardFile.getAbsolutePath() + appName;
		} catch (Exception ex) {
		}

		return sdCardDir;
	}

	/**
	 * Whole-book path: user u1 and book b give <cache>/.Online/u1/b.koc.
	 */
	public static String getFullChapterKocFilePath(String userName, String bookName) {

		if (null == appOnlineCacheDir) {
			appOnlineCacheDir = getSDCardDir(FILEROOT_PATH) + "/.Online";
		}

		if (TextUtils.isEmpty(userName))  userName = defaultUserName;
		return new StringBuilder(appOnlineCacheDir).append("/").append(userName).append("/").append(bookName).append(".koc").toString();	}

	public static String getKocTempPath(String userName, String bookName){
		
		if (TextUtils.isEmpty(userName))  userName = defaultUserName;
		return  getOnlineCacheDir() + "/"+userName+"/" + bookName+ ".temp";
	}

	/**
	 * Creates the per-book folder if it is missing, so the caller can write the returned chapter
	 * file straight away.
	 */
	public static String assureSingleChapterKocPath(String userName, String bookName,int oid) {

		if (TextUtils.isEmpty(userName))  userName = defaultUserName;

		String singleChapterKocDir = getSingleChapterKocDirectory(userName,bookName);

		if(!FileChecker.exists(singleChapterKocDir)){
			FileChecker.mkdirs(singleChapterKocDir);
		}

		return getSingleChapterKocFilePath(userName, bookName, oid);
	}

	public static String getSingleChapterKocDirectory(String userName, String bookName){

		if (TextUtils.isEmpty(userName))  userName = defaultUserName;
		return new StringBuilder(getOnlineCacheDir()).append("/").append(userName).append("/").append(bookName).append("/").toString();
	}

	/**
	 * Builds <cache>/.Online/user/book/book_oid.koc; for example book b with oid 3 gives
	 * b/b_3.koc.
	 */
	public static String getSingleChapterKocFilePath(String userName, String bookName, int oid) {

		if (TextUtils.isEmpty(userName))  userName = defaultUserName;
		return new StringBuilder(appOnlineCacheDir).append("/").append(userName).append("/").append(bookName).append("/").append(bookName).append("_").append(oid).append(".koc").toString();
	}

	/**
	 * The whole-book file wins when it holds the chapter; otherwise the per-chapter file is read
	 * through ChapterPayChecker, and null comes back when neither yields the chapter.
	 */
	public static ChapterInfo readChapter(String userName, String bookName, String ensureToken, int oid) {

		if (TextUtils.isEmpty(userName))  userName = defaultUserName;
		//先指定读取整本koc，如果不存在或读取失败 再去指定读取单章Koc
		String fullChapterKocFilePath  = getFullChapterKocFilePath(userName, bookName);
		File kocFile = new File(fullChapterKocFilePath);
		ChapterInfo chapterInfo = null;
		if(kocFile.exists()){
			chapterInfo = getResourceItem(kocFile,ensureToken, oid);
			if(null!=chapterInfo){
				return chapterInfo;
			}
		}

		//读取 单章koc
		String singleKocFilePath = getSingleChapterKocFilePath(userName,bookName,oid+1);
		File singleKocFile = new File(singleKocFilePath);
		if(singleKocFile.exists()){
			chapterInfo = ChapterPayChecker.readChapter(singleKocFile, ensureToken, oid);
		}

		return chapterInfo;
	}

	/**
	 * The stream is closed in finally whether parsing succeeded or not; a failure to open it is
	 * only logged and yields null.
	 */
	public static ChapterInfo getResourceItem(File file,String ensureToken, int oid) {
		FileInputStream kocInputStream = null;
		ChapterInfo chapterInfo = null;
		try {
			kocInputStream = new FileInputStream(file);
			chapterInfo = readResourceItem(kocInputStream, ensureToken, oid);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (kocInputStream!=null){
				try {
					kocInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return chapterInfo;
	}


	/**
	 * Returns null if the header is missing or isValid rejects the token and oid. Otherwise
	 * records are scanned in file order and the first with a matching oid is returned, so a
	 * missing chapter, a bad record or end of file all give null.
	 */
	public static ChapterInfo readResourceItem(InputStream koc, String ensureToken, int oid) {
		ChapterInfo chapterInfo = null;
		KocHeader kocHeader = readHead(koc);
		if (kocHeader != null && kocHeader.isValid(ensureToken, oid)) {
			while ((chapterInfo = readItem(koc)) != null) {
				if (chapterInfo.oid == oid) {
					break;
				}
			}
		}
		return chapterInfo;
	}

	/**
	 * One record is a marker byte, '$' or '#', then a block whose int must equal 3, then oid,
	 * title, chapterId and pay. '$' records add sortIndex and pointInfo, pay equal to 1 adds
	 * payInfo, and a length-prefixed content block ends the record. Any failure, including an
	 * OutOfMemoryError from a huge length, returns null.
	 */
	private static ChapterInfo readItem(InputStream koc) {
		ChapterInfo chapterInfo = null;
		try {
			byte[] header = new byte[1];
			if (koc.read(header, 0, 1) != -1) {
				boolean hasPay = false;
				int conLen = 0;
				byte[] buffer = null;
				// In the '$' form the '#' sits inside the 9-byte block, so the section int starts
				// one byte later than in the '#' form.
				if (header[0] == '$') {
					buffer = new byte[10];
					hasPay = true;
					if (koc.read(buffer, 0, 9) == -1) {
						return chapterInfo;
					}
				} else if (header[0] == '#') {
					buffer = new byte[9];
					if (koc.read(buffer, 0, 8) == -1) {
						return chapterInfo;
					}
				} else {
					return chapterInfo;
				}
				if (hasPay) {
					if (buffer[0] == (byte) '#' && ByteConverter.toInt(buffer[1], buffer[2], buffer[3], buffer[4]) == 3) {
						chapterInfo = new ChapterInfo();
					} else {
						return chapterInfo;
					}
				} else {
					if (ByteConverter.toInt(buffer[0], buffer[1], buffer[2], buffer[3]) == 3) {
						chapterInfo = new ChapterInfo();
					} else {
						return chapterInfo;
					}
				}

				chapterInfo.oid=readInt(koc);
				chapterInfo.title=(readString(koc));
				chapterInfo.chapterId=(readString(koc));
				chapterInfo.pay=(readInt(koc));
				if (hasPay) {
					chapterInfo.sortIndex=(readInt(koc));
					chapterInfo.pointInfo=(readString(koc));
				}
				if(chapterInfo.pay==1){
					chapterInfo.payInfo=(readString(koc));
				}
				conLen = readInt(koc);
				buffer = new byte[conLen];
				int off = 0;
				// read may return fewer bytes than asked, so this loops until all of the content
				// is in; an early end of stream drops the record.
				while (off < conLen) {
					int n = koc.read(buffer, off, conLen - off);
					if (n == -1) {
						throw new IOException();
					}
					off += n;
				}
				chapterInfo.content=buffer;

			}
		} catch (Exception e) {
			chapterInfo = null;
		} catch (OutOfMemoryError e) {
			chapterInfo = null;
		}
		return chapterInfo;
	}

	/**
	 * Accepts only streams that begin with the bytes K, O, C. Next comes a '#' block with section
	 * int 1 holding token, comma-separated chapter ids, bookId and count, then a '#' block with
	 * section int 2 and one string. A non-numeric count or any read failure gives null.
	 */
	public static KocHeader readHead(InputStream koc) {
		KocHeader kocHeader = null;
		try {
			KocHeader middH = null;
			byte[] buffer = new byte[3];
			if (koc.read(buffer, 0, 3) != -1) {
				if (!(buffer[0] != (byte) 'K' || buffer[1] != (byte) 'O' || buffer[2] != (byte) 'C')) {
					buffer = new byte[9];
					if (koc.read(buffer, 0, 9) != -1 && buffer[0] == (byte) '#' && ByteConverter.toInt(buffer[1], buffer[2], buffer[3], buffer[4]) == 1) {
						middH = new KocHeader();
						middH.token = readString(koc); // ensureToken
						middH.chapterIds = readIntArrary(readString(koc));//idlist
						middH.bookId = readString(koc);//bookId
						middH.count = Long.parseLong(readString(koc));//counts
						buffer = new byte[9];
						if (koc.read(buffer, 0, 9) != -1 && buffer[0] == (byte) '#' && ByteConverter.toInt(buffer[1], buffer[2], buffer[3], buffer[4]) == 2) {

							// Read and dropped only to move the stream to the first chapter
							// record.
							readString(koc);
						} else {
							return kocHeader;
						}

						kocHeader = middH;
					}
				}
			}
		} catch (Exception e) {
			kocHeader = null;
		} catch (OutOfMemoryError e) {
			kocHeader = null;
		}

		return kocHeader;
	}

	/**
	 * The prefix is a byte count and each char takes two bytes, so a prefix of 6 yields a
	 * 3-character string; a stream that ends early throws IOException.
	 */
	private static String readString(InputStream koc) throws IOException {
		String result = "";
		byte[] buffer = new byte[2];
		int len = readInt(koc);
		StringBuilder mBuilder = new StringBuilder();
		len = len >> 1;
		for (int i = 0; i < len; i++) {
			if (koc.read(buffer, 0, 2) != -1) {
				mBuilder.append(ByteConverter.toChar(buffer[0], buffer[1]));
			} else {
				throw new IOException();
			}
		}
		result = mBuilder.toString();
		return result;
	}

	private static int readInt(InputStream koc) throws IOException {
		byte[] buffer = new byte[4];
		if (koc.read(buffer, 0, 4) != -1) {
			return ByteConverter.toInt(buffer[0], buffer[1], buffer[2], buffer[3]);
		} else {
			throw new IOException();
		}
	}

	/**
	 * Entries that fail to parse become -1, so "4,x,7" gives [4, -1, 7]; an empty string gives
	 * null.
	 */
	private static int[] readIntArrary(String strChapter) {

		//String strChapter->int[]
		if (StringUtils.isEmpty(strChapter)) {
			return null;
		}


		String[] split_chapter = strChapter.split("\\,");
		int[] chapter = new int[split_chapter.length];
		for (int i = 0; i < chapter.length; i++) {
			try {
				chapter[i] = Integer.parseInt(split_chapter[i]);
			} catch (Exception e) {
				chapter[i] = -1;
			}

		}
		return chapter;
	}


	/**
	 * Makes up to MAX_RETRY_TIMES attempts and returns the first successful body; a null url or
	 * only failed attempts give null.
	 */
	public static byte[] queryResourceItemContent(String url, Context mContext){

		if (null != url) {

			HttpLoader loader = new HttpLoader(mContext,true);
			for (int i = 0; i < MAX_RETRY_TIMES; i++) {
				HttpLoader.Result t = loader
						.load(url, null, null);
				if (t.isSuccess()) {
					return (byte[]) t.data;
				}
			}
		}
		return null;
	}

}
