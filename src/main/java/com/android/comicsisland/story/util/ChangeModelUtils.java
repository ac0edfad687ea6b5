/*
 * Converts between the app's story beans and the reader library's chapter and book models, and
 * picks a run of parts to read ahead. Chapter order is a one-based oid on StoryPartBean and a
 * zero-based index on ChapterInfo and NBSChapterInfo, so each conversion adds or subtracts one,
 * and string vids become ints through NumberUtils.toInt. Null inputs to the build methods yield
 * empty objects or lists rather than null.
 */
package com.android.comicsisland.story.util;

import android.text.TextUtils;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.utils.NumberUtils;
import com.peltario.txtreaderlib.book.BookSizeParser;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.nbs.NBSBookInfo;
import com.peltario.txtreaderlib.nbs.NBSChapterInfo;
import com.peltario.txtreaderlib.nbs.NBSChapterList;
import com.peltario.txtreaderlib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeModelUtils {

    public static ChapterInfo changePartModel(StoryPartBean partBean) {
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.vid = partBean.getVid() + "";
        chapterInfo.volumeName = partBean.getVn();
        // oid 1 becomes index 0, and indexText holds that zero-based value as text, so "0" here.
        chapterInfo.index = partBean.getOid() - 1;
        chapterInfo.bs = partBean.getBs();
        chapterInfo.isc = partBean.getIsc();
        chapterInfo.iamtpay = partBean.getIamtpay();
        chapterInfo.ivippay = partBean.getIvippay();
        chapterInfo.ext = partBean.getExt();
        chapterInfo.fn = partBean.getFn();
        chapterInfo.indexText = String.valueOf(chapterInfo.index);
        return chapterInfo;
    }

    public static StoryPartBean changePartModel(ChapterInfo chapterInfo) {
        StoryPartBean partBean = new StoryPartBean();
        if (chapterInfo != null) {
            partBean.setVn(chapterInfo.volumeName);
            partBean.setVid(NumberUtils.toInt(chapterInfo.vid));
            // Inverse of the mapping above: index 0 is written back as oid 1.
            partBean.setOid(chapterInfo.index + 1);
            partBean.setExt(chapterInfo.ext);
            partBean.setFn(chapterInfo.fn);
            partBean.setIsc(chapterInfo.isc);
            partBean.setIvippay(chapterInfo.ivippay);
            partBean.setIamtpay(chapterInfo.iamtpay);
            partBean.setBs(chapterInfo.bs);
            partBean.setFn(chapterInfo.fn);
        }

        return partBean;
    }

    public static NBSBookInfo buildNBSBookInfo(StoryBean story, List<StoryPartBean> parts) {
        NBSBookInfo nbsBookInfo = new NBSBookInfo();
        if (story != null) {
            nbsBookInfo.bookId = story.bid;
            nbsBookInfo.author = story.au;
            nbsBookInfo.bookName = story.bn;
            nbsBookInfo.bookSize = BookSizeParser.parse(story.bs);
            nbsBookInfo.summary = story.sm;
            nbsBookInfo.cover = story.fm;
            nbsBookInfo.bookType = story.bt;
            // Free stories get payFlag 0 and all others 1.
            nbsBookInfo.payFlag = story.isFree() ? 0 : 1;
            // finishFlag is 0 only when es is "e" ignoring case, so "E" gives 0 while null or any
            // other value gives 1; the raw es is also kept in endState.
            nbsBookInfo.finishFlag = (story.es != null && story.es.equalsIgnoreCase("e")) ? 0 : 1;
            nbsBookInfo.channel = story.chn;
            nbsBookInfo.isor = story.isor;
            nbsBookInfo.vlut = story.vlut;
            nbsBookInfo.ibvo = story.ibvo;
            nbsBookInfo.uat = story.uat;
            nbsBookInfo.endState = story.es;
            nbsBookInfo.intro = story.sm;
        }

        // chapters is assigned only for a non-empty part list, so with null or empty parts it
        // keeps whatever a new NBSBookInfo starts with.
        if (parts != null && parts.size() > 0) {
            int len = parts.size();
            NBSChapterList items = new NBSChapterList();
            for (int i = 0; i < len; i++) {
                StoryPartBean entity = parts.get(i);
                NBSChapterInfo item = new NBSChapterInfo();
                item.volumeName = entity.getVn();
                item.ext = entity.getExt();
                item.ws = entity.getWs();
                // The byte size goes through its string form so that NumberUtils.toInt does the
                // int conversion.
                item.byteSize = NumberUtils.toInt(String.valueOf(entity.getBs()));
                item.payFlag = entity.isFree() ? 0 : 1;
                item.vid = String.valueOf(entity.getVid());
                item.index = entity.getOid() - 1;
                item.isc = entity.getIsc();
                item.iamtpay = entity.getIamtpay();
                item.ivippay = entity.getIvippay();
                item.bvt = entity.getBvt();
                items.add(item);// 添加
            }
            nbsBookInfo.chapters = items;
        }
        return nbsBookInfo;
    }

    public static StoryBean buildStoryBean(NBSBookInfo nbsBookInfo) {
        StoryBean story = new StoryBean();
        if (nbsBookInfo != null) {
            story.bid = nbsBookInfo.bookId;
            story.au = nbsBookInfo.author;
            story.bn = nbsBookInfo.bookName;
            story.sm = nbsBookInfo.summary;
            story.fm = nbsBookInfo.cover;
            story.bt = nbsBookInfo.bookType;
            story.chn = nbsBookInfo.channel;
            story.isor = nbsBookInfo.isor;
            story.vlut = nbsBookInfo.vlut;
            story.ibvo = nbsBookInfo.ibvo;
            story.uat = nbsBookInfo.uat;
            story.es = nbsBookInfo.endState;
            // putTime is formatted into the dput text with DateUtil; the book size and the pay and
            // finish flags are not carried back.
            story.dput = DateUtil.format(nbsBookInfo.putTime);
        }
        return story;
    }

    public static List<StoryPartBean> buildStoryPartList(NBSBookInfo nbsBookInfo) {
        int size;
        // A null book or chapter list leaves size at 0, so an empty, modifiable list is returned
        // rather than null.
        if (nbsBookInfo == null || nbsBookInfo.chapters == null) {
            size = 0;
        } else {
            size = nbsBookInfo.chapters.size();
        }
        List<StoryPartBean> parts = new ArrayList<>();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                NBSChapterInfo item = nbsBookInfo.chapters.get(i);
                StoryPartBean entity = new StoryPartBean();
                entity.setVn(item.volumeName);
                entity.setExt(item.ext);
                entity.setWs(item.ws);
                entity.setVid(NumberUtils.toInt(item.vid));
                entity.setOid(item.index + 1);
                entity.setIsc(item.isc);
                entity.setBvt(item.bvt);
                entity.setIamtpay(item.iamtpay);
                entity.setIvippay(item.ivippay);
                parts.add(entity);// 添加
            }
        }
        return parts;
    }

    public static List<StoryPartBean> buildPreReadParts(String beginVid, List<StoryPartBean> parts, int num) {
        List<StoryPartBean> items = new ArrayList<>();
        // An empty beginVid, null parts or num of 0 return the empty list at once.
        if (TextUtils.isEmpty(beginVid) || parts == null || num == 0) {
            return items;
        }
        int len = parts.size();
        // Once a part's vid matches beginVid the flag stays set, so each later part is taken until
        // num are collected; if no vid matches, the result is empty.
        boolean isBegin = false;
        for (int i = 0; i < len; i++) {
            StoryPartBean entity = parts.get(i);
            if (TextUtils.equals(String.valueOf(entity.getVid()), beginVid)) {
                isBegin = true;
            }
            // Example: vids 10, 11, 12, 13 with beginVid "11" and num 2 give the parts with vids
            // 11 and 12; a negative num also yields nothing, since the size check never passes.
            if (isBegin == true && items.size() < num) {
                items.add(entity);
            }
        }
        return items;
    }
}
