/*
 * Carries the data for one exposure point sent from the comic detail screen: book ids, list
 * position, search keyword and navigation path. Setting the navigation path, which only the
 * constructors do, also looks up the matching position id through PosIdMapper, so posId follows
 * the path given at construction. The index is stored zero-based and reported one-based.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.utils.PosIdMapper;

import java.io.Serializable;

/**
 *
 * 漫画详情上传曝光贴点bean
 */
public class BookDetailExposure implements Serializable{

    private int index;
    private String searchKeyWord;//求作品传参
    private String posId;//曝光点id
    private String bigBookId;
    private String storeBookId;
    //当前的导航路径
    private String navigationPath;
    //判读是否传递过
    private boolean setIntentAction;

    /**
     * Sets no navigation path, so both navigationPath and posId stay null and index stays 0.
     */
    public BookDetailExposure(String bigBookId){
        this.bigBookId = bigBookId;
    }

    public BookDetailExposure(String navigationPath, int index) {
        setNavigationPath(navigationPath);
        this.index = index;
    }

    public BookDetailExposure(String bigBookId,String navigationPath,int index) {
        this.bigBookId = bigBookId;
        setNavigationPath(navigationPath);
        this.index = index;
    }

    public BookDetailExposure(String bigBookId,String storeBookId,String navigationPath,int index) {
        this.bigBookId = bigBookId;
        this.storeBookId = storeBookId;
        setNavigationPath(navigationPath);
        this.index = index;
    }


    public String getStoreBookId() {
        return storeBookId;
    }


    public void setStoreBookId(String storeBookId) {
        this.storeBookId = storeBookId;
    }


    public String getBookId() {
        return bigBookId;
    }

    public void setBookId(String bookId) {
        this.bigBookId = bookId;
    }

    public String getSearchKeyWord() {
        return searchKeyWord;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    public String getNavigationPath() {
        return navigationPath;
    }

    private void setNavigationPath(String navigationPath) {
        this.navigationPath = navigationPath;
        // The position id comes from the PosIdMapper singleton keyed by the path, so path and
        // posId are always set together.
        setPosId(PosIdMapper.getInstance().getPosId(navigationPath));
    }

    public String getIndex() {
        // Reports a one-based string: index 0 gives "1", index 4 gives "5".
        return String.valueOf(index+1);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPosId() {
        return posId;
    }

    private void setPosId(String posId) {
        this.posId = posId;
    }
}
