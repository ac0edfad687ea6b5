/*
 * Checks the server for updates to collected comics and brings the local MY_COLLECTION table up to
 * date. start() passes the caller's CloudBookBean list as a parcelable extra, and onStartCommand
 * hands it to checkUpdates. checkUpdates posts all bigbookid values and copies each matching
 * caller entry's partnum and uploadtime onto the reply items. saveUpdates then records newer
 * update times for known collections and queues unknown books, or books with fewer stored chapters
 * than totalpart, for a background detail download and insert. The service stops itself on
 * failure, when nothing is queued, or after the background loop ends.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.comicsisland.bean.CloudBookBean;
import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.UpdataComicBean;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.database.CollectQuery;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.executor.TaskExecutor;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CollectUpdateService extends Service {
    public CollectUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and the default start result is returned.
        if (intent!=null){
            // checkUpdates requires this extra to be present, since it reads the list's size.
            List<CloudBookBean> datas = intent.getParcelableArrayListExtra("DATA");
            checkUpdates(datas);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void checkUpdates(final List<CloudBookBean> datas){
        List<Integer> ids = new ArrayList<Integer>();
        // Each bigbookid must parse as an int; a NumberFormatException is not caught here.
        for (int i=0;i<datas.size();i++){
            ids.add(Integer.parseInt(datas.get(i).bigbookid));
        }
        ApiClient.getCollectUpdates(this, ids, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                String respcode = CommonUtils.getJsonValue(result, "code");
                // A non-200 code, or a list that parses to null, falls through to stopSelf below.
                if (TextUtils.equals(respcode, "200")){
                    String info = JsonUtils.getValue(result, "info");
                    String list =JsonUtils.getValue(info,"list");
                    Type type = new TypeToken<List<UpdataComicBean>>() {}.getType();
                    List<UpdataComicBean> datalist = JsonUtils.parseList(list, type);
                    if (datalist!=null){
                        // Matches reply and caller entries by bigbookid, and empty values become
                        // "0". Example: caller entry 12 with an empty partnum gives reply item 12
                        // a partnum of "0".
                        for (int i=0;i<datalist.size();i++){
                            for (int j = 0; j< datas.size(); j++){
                                if (datalist.get(i).bigbookid.equals(datas.get(j).bigbookid)){
                                    datalist.get(i).partnum = (TextUtils.isEmpty(datas.get(j).partnum)?"0":datas.get(j).partnum);
                                    datalist.get(i).uploadtime = (TextUtils.isEmpty(datas.get(j).uploadtime)?"0":datas.get(j).uploadtime);
                                }
                            }
                        }
                        saveUpdates(datalist);
                        // Returns here so the service keeps running; saveUpdates decides when it
                        // stops.
                        return;
                    }
                }
                stopSelf();
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                stopSelf();
            }
        });
    }

    private void saveUpdates(List<UpdataComicBean> list){
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        db.open();
        try {
            boolean hasupdata=false;
            boolean needdownload=false;
            List<UpdataComicBean> uplist = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                // For a local collection, the stored update time is compared with uploadtime,
                // which is the caller's value copied in checkUpdates rather than the server's.
                if(CollectQuery.hasCollection(db,list.get(i).bookstore_id)){
                    String currenttmie = CollectStore.getUpdateTime(db,list.get(i).bookstore_id);
                    // Example: stored 1000 and uploadtime 1500 mark an update, and the row is
                    // rewritten with 1500 and the partnum. Stored 2000 instead puts 2000 back on
                    // the item for a later insert's readtime. A non-numeric uploadtime throws, and
                    // the outer catch stops the service.
                    if (CommonUtils.parseLong(currenttmie)<Long.valueOf(list.get(i).uploadtime)){
                        hasupdata = true;
                        CollectStore.updateCollection(db, list.get(i).bookstore_id, list.get(i).uploadtime, list.get(i).partnum);
                    } else {
                        list.get(i).uploadtime = String.valueOf(CommonUtils.parseLong(currenttmie));
                    }
                    int curcid= CollectStore.getChapterCount(db,list.get(i).bookstore_id);
                    // totalpart must parse as an int. Fewer stored chapters than totalpart queue
                    // the book for a fresh detail download.
                    if (curcid<Integer.parseInt(list.get(i).totalpart)){
                        needdownload=true;
                        uplist.add(list.get(i));
                    }
                }else {
                    // A book not collected locally is always queued for download and insert.
                    needdownload=true;
                    uplist.add(list.get(i));
                }
            }
            // The shelf refresh is posted here only when no download is pending; otherwise the
            // worker posts it after its inserts.
            if (!needdownload && hasupdata) {
                EventBus.getDefault().post("refresh_collect_shelf");
            }
            if (!uplist.isEmpty()){
                try {
                    // The loop runs on the shared executor and uses the helper already opened
                    // above, so saveUpdates returns before the inserts happen.
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                        int i=0;
                        for(i=0;i<uplist.size();i++) {
                        ContentValues values=null;
                        // Entries with an empty or "0" bookstore_id are skipped, since no detail
                        // can be loaded for them.
                        if (TextUtils.isEmpty(uplist.get(i).bookstore_id) || (TextUtils.equals(uplist.get(i).bookstore_id, "0"))) {
                            continue;
                        } else {
                            // A blocking detail load on the worker thread; the raw result is
                            // cached before it is parsed.
                            String result = BookDetailLoader.loadDetail(getApplicationContext(), uplist.get(i).bookstore_id);
                            BookDetailLoader.saveDetail(getApplicationContext(), uplist.get(i).bookstore_id, result);
                            String info = CommonUtils.getJsonValue(result, "info");
                            MhdBookBean comics = new MhdBookBean();
                            // values stays null when info is empty or does not parse, and that
                            // entry is then skipped before the insert.
                            if (info != null && !info.isEmpty()) {
                                comics = JsonUtils.parseObject(info, MhdBookBean.class);
                                if (comics != null) {
                                    values = new ContentValues();
                                    values.put("CLOUDREADPARTNUM", uplist.get(i).partnum);
                                    values.put("newprocesstype", (TextUtils.isEmpty(comics.progresstype)?"":comics.progresstype));
                                    values.put("mid", uplist.get(i).bookstore_id);
                                    values.put("bigmid", uplist.get(i).bigbookid);
                                    values.put("bigmname", comics.title);
                                    values.put("lastselect", 0);
                                    values.put("mname", comics.title);
                                    values.put("superscript", (comics.superscript==null)?"":comics.superscript);
                                    values.put("cid", 0);
                                    values.put("cname", "");
                                    values.put("cnum", 0);
                                    values.put("author", comics.author);
                                    values.put("score", comics.gradescore);
                                    values.put("logourl", comics.cover);
                                    values.put("processtype", comics.progresstype);
                                    // readtime is formatted from uploadtime, so it is either the
                                    // caller's time or the newer stored time set above.
                                    values.put("readtime", TimeUtils.formatTime(Long.valueOf(uplist.get(i).uploadtime)));
                                    values.put("upflag", 0);
                                    values.put("cate", 1);
                                    values.put("pageurl", "");
                                    values.put("first", 1);
                                    values.put("CLICKPID", 0);
                                }
                            }
                            List<ComicssourceBean> comicssourcelist = (comics == null) ? null : comics.comicssource;
                            if (comicssourcelist != null && comicssourcelist.size() > 0) {
                                // An entry without values is skipped, and later entries are still
                                // inserted before the refresh and stopSelf below.
                                if(values==null){
                                    continue;
                                }
                                // Only the first comicssource entry supplies the update message,
                                // the update time and the chapter count.
                                values.put("UPDATAPARTNAME", comicssourcelist.get(0).updatemessage);
                                values.put("LASTUPTIME", comicssourcelist.get(0).updated);
                                values.put("lastupcid", comicssourcelist.get(0).chaptersCount);
                            }
                        }
                            if(values==null){
                                continue;
                            }
                        // One MY_COLLECTION row is inserted for each entry that reached this point
                        // with values.
                        db.insert("MY_COLLECTION", values);

                        }
                        //在全部执行完毕后再通知刷新
                        EventBus.getDefault().post("refresh_collect_shelf");
                        // Stopping here, after the loop, keeps the service alive for work that
                        // outlives saveUpdates.
                        stopSelf();
                    }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // With nothing queued there is no worker, so the service stops immediately.
            if(uplist.isEmpty()){
                stopSelf();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception while comparing or queuing also ends the service.
            stopSelf();
        }

    }

    /**
     * datas must be an ArrayList. Any other List type fails the cast, which is caught and only
     * printed, so no service starts. setPackage limits the Intent to this app.
     */
    public static void start(Activity activity, List<CloudBookBean> datas){
        try {
            Intent intent = new Intent(activity, CollectUpdateService.class);
            intent.setPackage(activity.getPackageName());
            intent.putParcelableArrayListExtra("DATA", (ArrayList<? extends Parcelable>) datas);
            activity.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
