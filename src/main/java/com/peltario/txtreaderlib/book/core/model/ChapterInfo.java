package com.peltario.txtreaderlib.book.core.model;

/**
 * One chapter of a book: its ids and pay flags from the book's chapter list, and, once loaded or
 * read from a cache file, its title and content.
 */
public class ChapterInfo {
    // 章节id
    public String vid;
    public String volumeName;
    // 章节序号, 从0开始
    public int index;
    public String indexText;
    public long bs;
    // 是否免费试读,1:不免费，0:免费
    public int isc;
    public String iamtpay;
    public String ivippay;
    public String ext;
    public String fn;
    // 章节内容的下载地址
    public String fileUrl;

    // 缓存文件中的章节
    public int oid;
    public String title;
    public String chapterId;
    public int pay;
    public int sortIndex;
    public String pointInfo;
    public String payInfo;
    public byte[] content;
    public String resourceId;
    public int chapterIndex;
    public String chapterType;

    // 0 未下载, 1 下载中, 2 已下载, 6 下载失败
    private int downloadState;

    public ChapterInfo() {
    }

    public ChapterInfo(String vid, int index, int isc, String volumeName) {
        this.vid = vid;
        this.index = index;
        this.isc = isc;
        this.volumeName = volumeName;
        this.indexText = String.valueOf(index);
    }

    public boolean isFree() {
        return isc == 0;
    }

    public boolean isDownloaded() {
        return downloadState == 2;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
