/*
 * Reports storage space through StatFs: free bytes on external storage and on the system
 * partition, their sum, and used bytes on the filesystem holding a given path. Each long method
 * multiplies a block count by the block size. Each String method turns that number into a size
 * with a B, KB, M/MB or G unit, dividing by 1024 until the value drops below 1024. Values of 1024
 * G or more fall through to the string "0".
 */
package com.android.comicsisland.tools;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * 
 * 用于读取系统存储空间
 * 
 */
public class MemorySpaceCheck {

	/**
	 * 获取SD卡剩余空间
	 * 
	 * @return SD卡剩余空间，若SD卡不可用，返回0
	 */
	public static long getSDAvailableSize() {
		File path;
		// availableSize starts at 0, so an unmounted card reports 0 bytes, which formats as 0.00B.
		long blockSize, availableBlocks, availableSize = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 取得sdcard文件路径
			path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			// The block values are held in longs, so the byte products below use long arithmetic.
			blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			availableBlocks = stat.getAvailableBlocks();

			Log.d("test", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (totalBlocks * blockSize / 1024) + "KB");
			Log.d("test", "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableBlocks * blockSize / 1024 + "KB");

			// 可用块x单块大小
			availableSize = availableBlocks * blockSize;
		}
		return availableSize;
	}

	/**
	 * 获取SD卡剩余空间之字符串
	 * 
	 * @return SD卡剩余空间之字符串，若SD卡不可用，返回0.00B
	 */
	public static String getSDAvailableSizeString() {
		// Converted to double so each step divides without truncation; e.g. 1536 bytes gives
		// 1.50KB.
		double availableSize = getSDAvailableSize();

		if (availableSize < 1024) {

			return String.format("%.2fB", availableSize);

		} else if ((availableSize / 1024) < 1024) {

			return String.format("%.2fKB", availableSize / 1024);

		} else if ((availableSize / 1024 / 1024) < 1024) {

			// Megabytes use the suffix M here, where the other formatters use MB.
			return String.format("%.2fM", availableSize / 1024 / 1024);

		} else if ((availableSize / 1024 / 1024 / 1024) < 1024) {

			return String.format("%.2fG", availableSize / 1024 / 1024 / 1024);

		}

		return "0";
	}

	/**
	 * 获取手机系统剩余空间
	 * 
	 * @return 手机系统剩余空间
	 */
	public static long getSystemAvailableSize() {
		File path;
		long blockSize, availableBlocks, availableSize;

		// 取得系统文件路径
		path = Environment.getRootDirectory();
		StatFs stat = new StatFs(path.getPath());

		blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		availableBlocks = stat.getAvailableBlocks();

		Log.d("test", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (totalBlocks * blockSize / 1024) + "KB");
		Log.d("test", "可用的block数目：:" + availableBlocks + ",可用大小:" + availableBlocks * blockSize / 1024 + "KB");

		// 可用块x单块大小
		availableSize = availableBlocks * blockSize;

		return availableSize;
	}

	/**
	 * 获取手机系统剩余空间之字符串
	 * 
	 * @return 手机系统剩余空间字符串
	 */
	public static String getSystemAvailableSizeString() {
		// Long division truncates at each step, so results carry no decimals; e.g. 1536 bytes
		// gives 1KB.
		long availableSize = getSystemAvailableSize();

		if (availableSize < 1024) {

			return availableSize + "B";

		} else if ((availableSize / 1024) < 1024) {

			return availableSize / 1024 + "KB";

		} else if ((availableSize / 1024 / 1024) < 1024) {

			return availableSize / 1024 / 1024 + "MB";

		} else if ((availableSize / 1024 / 1024 / 1024) < 1024) {

			return (availableSize / 1024 / 1024 / 1024) + "G";

		}

		return "0";
	}

	/**
	 * 获取系统总存储空间：手机系统剩余空间+sd卡剩余空间
	 * 
	 * @return 系统总存储空间
	 */
	public static String getTotalSize() {
		// A sum of two free-space figures, not capacity; an unmounted card adds 0.
		double total = getSDAvailableSize() + getSystemAvailableSize();

		if (total < 1024) {

			return String.format("%.2fB", total);

		} else if ((total / 1024) < 1024) {

			return String.format("%.2fKB", total / 1024);

		} else if ((total / 1024 / 1024) < 1024) {

			return String.format("%.2fMB", total / 1024 / 1024);

		} else if ((total / 1024 / 1024 / 1024) < 1024) {

			return String.format("%.2fG", total / 1024 / 1024 / 1024);

		}

		return "0";
	}

	/**
	 * 获取漫画所在存储路径已用存储空间
	 * 
	 * @return long 已用存储空间大小，路径为null或SD卡不可用时返回0
	 */
	public static long getComicSize(File path) {

		// Stays 0 when path is null or when external storage is not mounted.
		long blockSize, availableBlocks, comicTotalSize = 0;
		if (path != null) {
			Log.d("uuu", "path ====================> " + path);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				StatFs stat = new StatFs(path.getPath().toString());
				blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				// Used space is total blocks minus available blocks, times block size, for the
				// whole filesystem containing path, not just that folder; e.g. 1000 blocks with
				// 400 free at 4096 bytes each gives 2457600 bytes.
				availableBlocks = stat.getAvailableBlocks();
				Log.d("test", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (totalBlocks * blockSize / 1024) + "KB");
				Log.d("test", "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableBlocks * blockSize / 1024 + "KB");

				// 已用空间 = 总空间 - 可用空间
				comicTotalSize = totalBlocks * blockSize - availableBlocks * blockSize;
				Log.d("test", "blockSize*blockCount - availCount*blockSize = " + (totalBlocks * blockSize - availableBlocks * blockSize)); 
			}
		}
		return comicTotalSize;
	}

	/**
	 * 获取漫画所在存储路径已用存储空间字符串
	 * 
	 * @return String 已用存储空间大小字符串
	 */
	public static String getComicSizeString(File path) {
		// Same scale as getSDAvailableSizeString but with the MB suffix; e.g. 3221225472 bytes
		// reaches the last branch and gives 3.00G.
		double availableSize = getComicSize(path);

		if (availableSize < 1024) {

			return String.format("%.2fB", availableSize);

		} else if ((availableSize / 1024) < 1024) {

			return String.format("%.2fKB", availableSize / 1024);

		} else if ((availableSize / 1024 / 1024) < 1024) {

			return String.format("%.2fMB", availableSize / 1024 / 1024);

		} else if ((availableSize / 1024 / 1024 / 1024) < 1024) {

			return String.format("%.2fG", availableSize / 1024 / 1024 / 1024);

		}

		return "0";
	}
}
