/*
 * Builds every JSON request the same way: a method puts its arguments into a JSONObject through
 * put, which turns each value into JSON, and post sends it to the endpoint named after the method.
 * Methods that take a request code go through postForScreen, which routes the answer to a
 * BaseActivity's own answer methods. uploadImage alone sends a multipart form through a separate
 * HttpClient. Nothing here keeps state between calls; the user id some requests add is read from
 * AppConfig.userInfo at call time.
 */
package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseHandler;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.google.gson.Gson;

/**
 * The app's server requests. Each POSTs a JSON object of its arguments (named as below) to
 * AppConfig.SERVER_URL + "comic/" + the method's name in lower case, and hands the answer to the callback on
 * the main thread; the calls without a callback only report.
 */
public class ApiClient {

    private static void post(Context context, String name, JSONObject json, ResponseCallback callback) {
        // Example: "getChapterImages" becomes AppConfig.SERVER_URL + "comic/getchapterimages".
        // Locale.US keeps the lower-casing the same in every device locale (in Turkish, "I" would
        // lower to a dotless i). The report-only calls pass a null callback through.
        HttpRequest.post(context, AppConfig.SERVER_URL + "comic/" + name.toLowerCase(Locale.US), json, callback);
    }

    /**
     * A request made for a screen with a request code: its answer reaches the screen's own answer methods under
     * that code (BaseActivity), as the screen's other requests do.
     */
    private static void postForScreen(Context context, String name, JSONObject json, boolean showLoading,
            final int requestCode) {
        // A context that is not a BaseActivity has no answer methods to route to: the request is
        // still sent with no callback, and showLoading is not used.
        if (!(context instanceof BaseActivity)) {
            post(context, name, json, null);
            return;
        }
        final BaseActivity activity = (BaseActivity) context;
        if (showLoading) {
            // Shown before sending, so the dialog is up while the request runs.
            activity.showProgressDialog();
        }
        post(context, name, json, new ResponseCallback(context) {
            @Override
            public void onResponseSuc(String response) {
                // The request code lets the screen tell this answer from its other requests.
                activity.deliverAnswer(response, requestCode);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                activity.deliverFailure(error, content, requestCode);
            }
        });
    }

    /** Puts one argument: texts, numbers and JSON as they are, files by path, maps, lists and beans as JSON. */
    private static void put(JSONObject json, String key, Object value) {
        try {
            // A null value becomes an empty string, so the key is still sent.
            if (value == null) {
                json.put(key, "");
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray) {
                // These go in as JSON types, so numbers and booleans stay unquoted: autobuy true
                // gives "autobuy":true, not "true".
                json.put(key, value);
            } else if (value instanceof File) {
                json.put(key, ((File) value).getAbsolutePath());
            } else {
                // Anything else goes through Gson and is parsed back, so a List<Integer> of 3 and
                // 5 gives the array [3,5], and a bean or map gives a nested object; Gson leaves
                // out a bean's null fields.
                json.put(key, new JSONTokener(new Gson().toJson(value)).nextValue());
            }
        } catch (Exception e) {
            // A value that cannot be put is printed and its key left out, and the caller still
            // sends the request.
            e.printStackTrace();
        }
    }

    /**
     * The uid comes from AppConfig.userInfo, which must be non-null here; bookid and partnum come
     * from the arguments.
     */
    public static void addBook(Context context, String bookId, String partNum, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", AppConfig.userInfo.uid);
        put(json, "bookid", bookId);
        put(json, "partnum", partNum);
        post(context, "addBook", json, callback);
    }

    /**
     * All four values are texts, and a null one goes as "".
     */
    public static void applyTopicManager(Context context, String qq, String topicName, String time, String applyType, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "qq", qq);
        put(json, "topicname", topicName);
        put(json, "time", time);
        put(json, "applytype", applyType);
        post(context, "applyTopicManager", json, callback);
    }

    /**
     * The keys keep their argument names, value1 and value2.
     */
    public static void autoSearch(Context context, String value1, String value2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "value2", value2);
        post(context, "autoSearch", json, callback);
    }

    /**
     * Keys are the lower-cased argument names: uid, logintoken, phone, code and msgno.
     */
    public static void bindPhone(Context context, String uid, String loginToken, String phone, String code, String msgNo, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "logintoken", loginToken);
        put(json, "phone", phone);
        put(json, "code", code);
        put(json, "msgno", msgNo);
        post(context, "bindPhone", json, callback);
    }

    /**
     * Answered through postForScreen under requestCode, not through a callback; autobuy goes as a
     * JSON boolean.
     */
    public static void buyPart(Context context, String uid, String bid, String vid, String oid, String partSize, boolean autoBuy, boolean showLoading, int requestCode) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bid", bid);
        put(json, "vid", vid);
        put(json, "oid", oid);
        put(json, "partsize", partSize);
        put(json, "autobuy", autoBuy);
        postForScreen(context, "buyPart", json, showLoading, requestCode);
    }

    /**
     * parts becomes an array of MhdPartBean objects through Gson and flag a boolean; unlike
     * buyPart, the answer goes to the callback.
     */
    public static void buyParts(Context context, String uid, String ismonthly, String storeBookId, String chargetype, boolean flag, List<MhdPartBean> parts, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "ismonthly", ismonthly);
        put(json, "storebookid", storeBookId);
        put(json, "chargetype", chargetype);
        put(json, "flag", flag);
        put(json, "parts", parts);
        post(context, "buyParts", json, callback);
    }

    /**
     * Sends uid and channelid to comic/cancelautobuy.
     */
    public static void cancelAutoBuy(Context context, String uid, String channelId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "channelid", channelId);
        post(context, "cancelAutoBuy", json, callback);
    }

    /**
     * Sends the text under "account"; checkPhoneExists uses its own endpoint and the key phoneno.
     */
    public static void checkPhone(Context context, String account, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "account", account);
        post(context, "checkPhone", json, callback);
    }

    public static void checkPhoneExists(Context context, String phoneNo, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "phoneno", phoneNo);
        post(context, "checkPhoneExists", json, callback);
    }

    /**
     * bid is a list of book ids sent as a JSON array, e.g. [12,40], and number goes as a JSON
     * number.
     */
    public static void comicsExtendinfo(Context context, List<Integer> bid, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bid", bid);
        put(json, "number", number);
        post(context, "comicsExtendinfo", json, callback);
    }

    /**
     * All three ids go as texts under uid, bookid and partid.
     */
    public static void commitReadChapter(Context context, String uid, String bookId, String partId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bookid", bookId);
        put(json, "partid", partId);
        post(context, "commitReadChapter", json, callback);
    }

    /**
     * number goes as a JSON number next to the uid.
     */
    public static void completeTask(Context context, String uid, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        post(context, "completeTask", json, callback);
    }

    /**
     * isconcerned is sent as the caller's text, not as a boolean.
     */
    public static void concernTopic(Context context, String uid, String topicId, String value3, String isConcerned, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "topicid", topicId);
        put(json, "value3", value3);
        put(json, "isconcerned", isConcerned);
        post(context, "concernTopic", json, callback);
    }

    /**
     * No uid is sent; logintoken is the only user field.
     */
    public static void deleteReply(Context context, String replyId, String logintoken, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "replyid", replyId);
        put(json, "logintoken", logintoken);
        post(context, "deleteReply", json, callback);
    }

    /**
     * bookid and uid go as texts.
     */
    public static void fetchDiscuss(Context context, String bookId, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bookid", bookId);
        put(json, "uid", uid);
        post(context, "fetchDiscuss", json, callback);
    }

    /**
     * Only the list of ids: an empty list gives "bid":[] and a null list gives "bid":"".
     */
    public static void fetchUpdateInfo(Context context, List<Integer> bid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bid", bid);
        post(context, "fetchUpdateInfo", json, callback);
    }

    /**
     * Posts an empty object {}, so the endpoint name alone says what is asked.
     */
    public static void fetchVersionInfo(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "fetchVersionInfo", json, callback);
    }

    /**
     * id and flag both go as texts.
     */
    public static void follow(Context context, String id, String flag, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "id", id);
        put(json, "flag", flag);
        post(context, "follow", json, callback);
    }

    /**
     * The follower's id is read from AppConfig.userInfo (which must be non-null), not passed in,
     * and is sent as userid; cancel goes as text.
     */
    public static void followUser(Context context, String targetuserid, String cancel, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", AppConfig.userInfo.uid);
        put(json, "targetuserid", targetuserid);
        put(json, "cancel", cancel);
        post(context, "followUser", json, callback);
    }

    /**
     * One text under value1 to comic/getappconfig.
     */
    public static void getAppConfig(Context context, String value1, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        post(context, "getAppConfig", json, callback);
    }

    /**
     * Only the uid; the answer goes to the callback.
     */
    public static void getAutoBuyChannels(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getAutoBuyChannels", json, callback);
    }

    /**
     * number and number2 go as JSON numbers under those names.
     */
    public static void getAwardMessages(Context context, String uid, int number, int number2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        put(json, "number2", number2);
        post(context, "getAwardMessages", json, callback);
    }

    /**
     * Same body as getAwardTasks below, with uid alone, but a different endpoint.
     */
    public static void getAwardTaskStatus(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getAwardTaskStatus", json, callback);
    }

    /**
     * Sends uid to comic/getawardtasks.
     */
    public static void getAwardTasks(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getAwardTasks", json, callback);
    }

    /**
     * params, a map of texts, becomes a nested object, e.g. one entry a to b gives
     * "params":{"a":"b"}; pageindex goes as a number.
     */
    public static void getBlogList(Context context, int pageIndex, String value2, HashMap<String, String> params, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "pageindex", pageIndex);
        put(json, "value2", value2);
        put(json, "params", params);
        post(context, "getBlogList", json, callback);
    }

    /**
     * Both overloads post to comic/getbookdetail; this one sends storebookid, label and uid, the
     * other only value1.
     */
    public static void getBookDetail(Context context, String storeBookId, String label, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "storebookid", storeBookId);
        put(json, "label", label);
        put(json, "uid", uid);
        post(context, "getBookDetail", json, callback);
    }

    /**
     * Sends only value1, to the same endpoint as the overload above.
     */
    public static void getBookDetail(Context context, String value1, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        post(context, "getBookDetail", json, callback);
    }

    /**
     * Three texts under value1, value2 and value3.
     */
    public static void getBookToc(Context context, String value1, String value2, String value3, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "value2", value2);
        put(json, "value3", value3);
        post(context, "getBookToc", json, callback);
    }

    /**
     * The chapter link goes as given under "link".
     */
    public static void getChapterImages(Context context, String link, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "link", link);
        post(context, "getChapterImages", json, callback);
    }

    /**
     * Only the uid, to comic/getcloudcollection.
     */
    public static void getCloudCollection(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getCloudCollection", json, callback);
    }

    /**
     * ids goes as a JSON array, built through Gson as in comicsExtendinfo.
     */
    public static void getCollectUpdates(Context context, List<Integer> ids, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "ids", ids);
        post(context, "getCollectUpdates", json, callback);
    }

    /**
     * Empty body; requestConfig is a separate endpoint that is also sent with an empty body.
     */
    public static void getConfig(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getConfig", json, callback);
    }

    /**
     * categories is one text, not a list.
     */
    public static void getFirstRecommend(Context context, String categories, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "categories", categories);
        post(context, "getFirstRecommend", json, callback);
    }

    /**
     * The number goes under "phonenumber".
     */
    public static void getMsgNo(Context context, String phoneNumber, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "phonenumber", phoneNumber);
        post(context, "getMsgNo", json, callback);
    }

    /**
     * uid, storebookid and partid, the same keys as getPartPraiseInfo but another endpoint.
     */
    public static void getPartDiscussList(Context context, String uid, String storeBookId, String partId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "partid", partId);
        post(context, "getPartDiscussList", json, callback);
    }

    /**
     * Same keys as getPartListForOldUser below; only the endpoint differs.
     */
    public static void getPartList(Context context, String storeBookId, String value2, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "storebookid", storeBookId);
        put(json, "value2", value2);
        put(json, "uid", uid);
        post(context, "getPartList", json, callback);
    }

    /**
     * Posts to comic/getpartlistforolduser with storebookid, value2 and uid.
     */
    public static void getPartListForOldUser(Context context, String storeBookId, String value2, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "storebookid", storeBookId);
        put(json, "value2", value2);
        put(json, "uid", uid);
        post(context, "getPartListForOldUser", json, callback);
    }

    /**
     * Same three keys as getPartDiscussList.
     */
    public static void getPartPraiseInfo(Context context, String uid, String storeBookId, String partId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "partid", partId);
        post(context, "getPartPraiseInfo", json, callback);
    }

    /**
     * Request-code form like buyPart: the answer reaches the screen through postForScreen, and
     * parts becomes an array of objects.
     */
    public static void getPartPrice(Context context, String uid, String storeBookId, List<MhdPartBean> parts, boolean showLoading, int requestCode) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "parts", parts);
        postForScreen(context, "getPartPrice", json, showLoading, requestCode);
    }

    /**
     * number and number2 go as JSON numbers.
     */
    public static void getRankList(Context context, String value1, int number, int number2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "number", number);
        put(json, "number2", number2);
        post(context, "getRankList", json, callback);
    }

    /**
     * pageid goes as text, not as a number.
     */
    public static void getReadChapterList(Context context, String uid, String bid, String pageid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bid", bid);
        put(json, "pageid", pageid);
        post(context, "getReadChapterList", json, callback);
    }

    /**
     * The key bigbook_id keeps its underscore; majorCate is lower-cased to majorcate.
     */
    public static void getRecommendBooks(Context context, String bigbook_id, String author, String majorCate, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bigbook_id", bigbook_id);
        put(json, "author", author);
        put(json, "majorcate", majorCate);
        post(context, "getRecommendBooks", json, callback);
    }

    /**
     * page goes as a JSON number between two texts.
     */
    public static void getRecommendUsers(Context context, String value1, int page, String value3, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "page", page);
        put(json, "value3", value3);
        post(context, "getRecommendUsers", json, callback);
    }

    /**
     * blogid and value2 go as texts, page as a number.
     */
    public static void getReplyList(Context context, String blogId, String value2, int page, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "blogid", blogId);
        put(json, "value2", value2);
        put(json, "page", page);
        post(context, "getReplyList", json, callback);
    }

    /**
     * Empty body, like getRoleList below.
     */
    public static void getRoleFunctions(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getRoleFunctions", json, callback);
    }

    /**
     * Empty body to comic/getrolelist.
     */
    public static void getRoleList(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getRoleList", json, callback);
    }

    /**
     * token and bigbookid go as texts.
     */
    public static void getShareInfo(Context context, String token, String bigBookId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "token", token);
        put(json, "bigbookid", bigBookId);
        post(context, "getShareInfo", json, callback);
    }

    /**
     * This overload sends page and pagesize; the other sends number and value4 to the same
     * endpoint.
     */
    public static void getShareList(Context context, String uid, int page, int pageSize, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "page", page);
        put(json, "pagesize", pageSize);
        post(context, "getShareList", json, callback);
    }

    /**
     * The same endpoint as the overload above, with number and value4 in place of pagesize.
     */
    public static void getShareList(Context context, String uid, int page, int number, String value4, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "page", page);
        put(json, "number", number);
        put(json, "value4", value4);
        post(context, "getShareList", json, callback);
    }

    /**
     * Empty body; no user id is sent.
     */
    public static void getShareRemainCount(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getShareRemainCount", json, callback);
    }

    /**
     * uid and value2, the same keys as sign and signIn, to a third endpoint.
     */
    public static void getSignInfo(Context context, String uid, String value2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "value2", value2);
        post(context, "getSignInfo", json, callback);
    }

    /**
     * specialid, pageno and pagesize all go as JSON numbers.
     */
    public static void getSpecialList(Context context, int specialid, int pageno, int pagesize, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "specialid", specialid);
        put(json, "pageno", pageno);
        put(json, "pagesize", pagesize);
        post(context, "getSpecialList", json, callback);
    }

    /**
     * Only the uid; getTaskStatus below sends the same body to another endpoint.
     */
    public static void getTaskList(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getTaskList", json, callback);
    }

    /**
     * Sends uid to comic/gettaskstatus.
     */
    public static void getTaskStatus(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getTaskStatus", json, callback);
    }

    /**
     * Only topicid, as text.
     */
    public static void getTopicBlogs(Context context, String topicId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "topicid", topicId);
        post(context, "getTopicBlogs", json, callback);
    }

    /**
     * specialid goes as text here, while getSpecialList sends it as a number.
     */
    public static void getTopicBooks(Context context, String specialId, int startIndex, int count, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "specialid", specialId);
        put(json, "startindex", startIndex);
        put(json, "count", count);
        post(context, "getTopicBooks", json, callback);
    }

    /**
     * The uid is read from AppConfig.userInfo, which must be non-null.
     */
    public static void getTopicInfo(Context context, String topicId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "topicid", topicId);
        put(json, "uid", AppConfig.userInfo.uid);
        post(context, "getTopicInfo", json, callback);
    }

    /**
     * This overload sends type, complexid, pageno and value4; the other sends only value1 to the
     * same endpoint.
     */
    public static void getTopicList(Context context, String type, String complexId, int pageNo, String value4, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "type", type);
        put(json, "complexid", complexId);
        put(json, "pageno", pageNo);
        put(json, "value4", value4);
        post(context, "getTopicList", json, callback);
    }

    /**
     * Sends only value1, to the same endpoint as the overload above.
     */
    public static void getTopicList(Context context, String value1, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        post(context, "getTopicList", json, callback);
    }

    /**
     * Empty body to comic/gettopicmanagerinfo.
     */
    public static void getTopicManagerInfo(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getTopicManagerInfo", json, callback);
    }

    /**
     * userid goes as text here.
     */
    public static void getUserAccount(Context context, String userid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userid);
        post(context, "getUserAccount", json, callback);
    }

    /**
     * userid goes as a JSON number, unlike getUserAccount's text.
     */
    public static void getUserGrade(Context context, int userId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        post(context, "getUserGrade", json, callback);
    }

    /**
     * This overload sends both targetuserid and loginuserid; the other sends userid alone to the
     * same endpoint.
     */
    public static void getUserInfo(Context context, String targetUserId, String loginUserId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "targetuserid", targetUserId);
        put(json, "loginuserid", loginUserId);
        post(context, "getUserInfo", json, callback);
    }

    /**
     * Sends userid alone, to the same endpoint as the overload above.
     */
    public static void getUserInfo(Context context, String userId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        post(context, "getUserInfo", json, callback);
    }

    /**
     * Empty body, like getVipPriviledges below.
     */
    public static void getVipConfig(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getVipConfig", json, callback);
    }

    /**
     * Empty body to comic/getvippriviledges.
     */
    public static void getVipPriviledges(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "getVipPriviledges", json, callback);
    }

    /**
     * uid and storebookid go as texts.
     */
    public static void getVoucherAmount(Context context, String uid, String storeBookId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        post(context, "getVoucherAmount", json, callback);
    }

    /**
     * Only the uid, to comic/getvoucherlist.
     */
    public static void getVoucherList(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "getVoucherList", json, callback);
    }

    /**
     * The userid is read from AppConfig.userInfo, which must be non-null.
     */
    public static void getWeiboDetail(Context context, String blogId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "blogid", blogId);
        put(json, "userid", AppConfig.userInfo.uid);
        post(context, "getWeiboDetail", json, callback);
    }

    /**
     * uid, storebookid, partid and label; praisePart sends type in place of label.
     */
    public static void likeChapter(Context context, String uid, String storeBookId, String partId, String label, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "partid", partId);
        put(json, "label", label);
        post(context, "likeChapter", json, callback);
    }

    /**
     * Each of the nine texts goes under its lower-cased argument name, and a null one as "".
     */
    public static void login(Context context, String value1, String postBox, String value3, String password, String value5, String value6, String promoteId, String deviceName, String systemVersion, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "postbox", postBox);
        put(json, "value3", value3);
        put(json, "password", password);
        put(json, "value5", value5);
        put(json, "value6", value6);
        put(json, "promoteid", promoteId);
        put(json, "devicename", deviceName);
        put(json, "systemversion", systemVersion);
        post(context, "login", json, callback);
    }

    /**
     * Nine texts, e.g. payNumber under "paynumber" and androidId under "androidid".
     */
    public static void loginByCode(Context context, String value1, String payNumber, String payNumber2, String value4, String dm, String pTime, String channel, String deviceId, String androidId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "paynumber", payNumber);
        put(json, "paynumber2", payNumber2);
        put(json, "value4", value4);
        put(json, "dm", dm);
        put(json, "ptime", pTime);
        put(json, "channel", channel);
        put(json, "deviceid", deviceId);
        put(json, "androidid", androidId);
        post(context, "loginByCode", json, callback);
    }

    /**
     * Nine texts; the argument string goes under the key "string".
     */
    public static void mobileLogin(Context context, String value1, String mobile, String mobile2, String value4, String codeInput, String string, String channel, String deviceId, String deviceModel, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "mobile", mobile);
        put(json, "mobile2", mobile2);
        put(json, "value4", value4);
        put(json, "codeinput", codeInput);
        put(json, "string", string);
        put(json, "channel", channel);
        put(json, "deviceid", deviceId);
        put(json, "devicemodel", deviceModel);
        post(context, "mobileLogin", json, callback);
    }

    /**
     * Only the uid, to comic/notifylogin.
     */
    public static void notifyLogin(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "notifyLogin", json, callback);
    }

    /**
     * orderinfo is the PayOrderBean turned into a nested object by Gson.
     */
    public static void notifyPayResult(Context context, String userId, PayOrderBean orderInfo, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        put(json, "orderinfo", orderInfo);
        post(context, "notifyPayResult", json, callback);
    }

    /**
     * The caller's JSONObject is nested whole under "obj", not merged: {"obj":{...}}.
     */
    public static void postBlogReply(Context context, JSONObject obj, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "obj", obj);
        post(context, "postBlogReply", json, callback);
    }

    /**
     * The order bean becomes a nested object under "order"; submitOrder sends the same shape under
     * "bean".
     */
    public static void postPayOrder(Context context, String userId, PayOrderBean order, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        put(json, "order", order);
        post(context, "postPayOrder", json, callback);
    }

    /**
     * The userid from AppConfig.userInfo goes last; AppConfig.userInfo must be non-null here.
     */
    public static void praise(Context context, String value1, String content, String replyId, String replyName, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "content", content);
        put(json, "replyid", replyId);
        put(json, "replyname", replyName);
        put(json, "userid", AppConfig.userInfo.uid);
        post(context, "praise", json, callback);
    }

    /**
     * id goes as text here and as a JSON number in the int overload below; both post to
     * comic/praiseblog.
     */
    public static void praiseBlog(Context context, String value1, String id, String equals, String userid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "id", id);
        put(json, "equals", equals);
        put(json, "userid", userid);
        post(context, "praiseBlog", json, callback);
    }

    /**
     * Same keys as the overload above, with id as a JSON number.
     */
    public static void praiseBlog(Context context, String value1, int id, String equals, String userid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "id", id);
        put(json, "equals", equals);
        put(json, "userid", userid);
        post(context, "praiseBlog", json, callback);
    }

    /**
     * type goes as text next to uid, storebookid and partid.
     */
    public static void praisePart(Context context, String uid, String storeBookId, String partId, String type, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "partid", partId);
        put(json, "type", type);
        post(context, "praisePart", json, callback);
    }

    /**
     * Four texts, with the invitee's id and IP under inviteeid and inviteeip.
     */
    public static void receiveRecallAward(Context context, String userid, String inviteeid, String type, String inviteeip, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userid);
        put(json, "inviteeid", inviteeid);
        put(json, "type", type);
        put(json, "inviteeip", inviteeip);
        post(context, "receiveRecallAward", json, callback);
    }

    /**
     * Same three keys as the three-value getBookDetail, sent to its own endpoint.
     */
    public static void refreshBookDetail(Context context, String storeBookId, String label, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "storebookid", storeBookId);
        put(json, "label", label);
        put(json, "uid", uid);
        post(context, "refreshBookDetail", json, callback);
    }

    /**
     * text and bookid go as texts.
     */
    public static void replyAction(Context context, String text, String bookid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "text", text);
        put(json, "bookid", bookid);
        post(context, "replyAction", json, callback);
    }

    /**
     * number goes as a JSON number, as in reportReadTask.
     */
    public static void reportDailyTask(Context context, String uid, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        post(context, "reportDailyTask", json, callback);
    }

    /**
     * Three texts: uid, zid and inviteid.
     */
    public static void reportInviteId(Context context, String uid, String zid, String inviteId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "zid", zid);
        put(json, "inviteid", inviteId);
        post(context, "reportInviteId", json, callback);
    }

    /**
     * No callback: nothing here sees the answer, and the array goes in unchanged under
     * "jsonarray".
     */
    public static void reportMonthlyRead(Context context, String uid, String storeBookId, JSONArray jsonArray) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "jsonarray", jsonArray);
        post(context, "reportMonthlyRead", json, null);
    }

    /**
     * Same body as reportDailyTask, to comic/reportreadtask.
     */
    public static void reportReadTask(Context context, String uid, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        post(context, "reportReadTask", json, callback);
    }

    /**
     * startTime (int) and remainTime (long) both go as JSON numbers, and withpopup as a boolean.
     */
    public static void reportReadTime(Context context, String bookId, String uid, String chapterId, int startTime, long remainTime, boolean withPopup, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bookid", bookId);
        put(json, "uid", uid);
        put(json, "chapterid", chapterId);
        put(json, "starttime", startTime);
        put(json, "remaintime", remainTime);
        put(json, "withpopup", withPopup);
        post(context, "reportReadTime", json, callback);
    }

    /**
     * No callback, so the event is only reported; number goes as a JSON number.
     */
    public static void reportShareEvent(Context context, String uid, String bigBookId, int number) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bigbookid", bigBookId);
        put(json, "number", number);
        post(context, "reportShareEvent", json, null);
    }

    /**
     * Same first five keys as submitAwardTask and updateAwardTask; only the last, status, differs.
     */
    public static void reportTaskStatus(Context context, String uid, String id, String preTaskId, String jsonvalue, int type, String status, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "id", id);
        put(json, "pretaskid", preTaskId);
        put(json, "jsonvalue", jsonvalue);
        put(json, "type", type);
        put(json, "status", status);
        post(context, "reportTaskStatus", json, callback);
    }

    /**
     * Posts to comic/request, with page and count as numbers.
     */
    public static void request(Context context, String specialId, int page, int count, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "specialid", specialId);
        put(json, "page", page);
        put(json, "count", count);
        post(context, "request", json, callback);
    }

    /**
     * cid, value2 and uid; requestBookTocForOldUser sends bookid, label and uid.
     */
    public static void requestBookToc(Context context, String cid, String value2, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "cid", cid);
        put(json, "value2", value2);
        put(json, "uid", uid);
        post(context, "requestBookToc", json, callback);
    }

    /**
     * Empty body to comic/requestconfig.
     */
    public static void requestConfig(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "requestConfig", json, callback);
    }

    /**
     * number goes as text here, unlike the task reports.
     */
    public static void requestHongBao(Context context, String bookId, String uid, String chapterId, String number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bookid", bookId);
        put(json, "uid", uid);
        put(json, "chapterid", chapterId);
        put(json, "number", number);
        post(context, "requestHongBao", json, callback);
    }

    /**
     * number goes as a JSON number next to the uid.
     */
    public static void requestImproveInfoReward(Context context, String uid, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        post(context, "requestImproveInfoReward", json, callback);
    }

    /**
     * Only the user agent text, under "useragent".
     */
    public static void requestInviteId(Context context, String userAgent, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "useragent", userAgent);
        post(context, "requestInviteId", json, callback);
    }

    /**
     * Keys with underscores keep them: bigbook_id, book_id, part_id.
     */
    public static void requestPartRead(Context context, String uid, String bigbook_id, String book_id, String part_id, String buytype, String monthtype, String value7, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bigbook_id", bigbook_id);
        put(json, "book_id", book_id);
        put(json, "part_id", part_id);
        put(json, "buytype", buytype);
        put(json, "monthtype", monthtype);
        put(json, "value7", value7);
        post(context, "requestPartRead", json, callback);
    }

    /**
     * Request-code form with an empty body; the answer goes to the screen through postForScreen.
     */
    public static void requestPayConfig(Context context, boolean showLoading, int requestCode) {
        JSONObject json = new JSONObject();
        postForScreen(context, "requestPayConfig", json, showLoading, requestCode);
    }

    /**
     * Same keys as buyPart without autobuy, answered the same way under requestCode.
     */
    public static void requestPreCalc(Context context, String uid, String bid, String vid, String oid, String partSize, boolean showLoading, int requestCode) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "bid", bid);
        put(json, "vid", vid);
        put(json, "oid", oid);
        put(json, "partsize", partSize);
        postForScreen(context, "requestPreCalc", json, showLoading, requestCode);
    }

    /**
     * number and number2 go as JSON numbers.
     */
    public static void requestPushList(Context context, String uid, int number, int number2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "number", number);
        put(json, "number2", number2);
        post(context, "requestPushList", json, callback);
    }

    /**
     * phone and uid; sendVerifyCode sends only mobile to another endpoint.
     */
    public static void requestSmsCode(Context context, String phone, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "phone", phone);
        put(json, "uid", uid);
        post(context, "requestSmsCode", json, callback);
    }

    /**
     * Empty body to comic/requestupdateinfo.
     */
    public static void requestUpdateInfo(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "requestUpdateInfo", json, callback);
    }

    /**
     * Only the uid; requestUserInfo below differs only in endpoint.
     */
    public static void requestUserAccount(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "requestUserAccount", json, callback);
    }

    /**
     * Sends uid to comic/requestuserinfo.
     */
    public static void requestUserInfo(Context context, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        post(context, "requestUserInfo", json, callback);
    }

    /**
     * Empty body to comic/requestvipdiscount.
     */
    public static void requestVipDiscount(Context context, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        post(context, "requestVipDiscount", json, callback);
    }

    /**
     * The new password goes under "newpwd"; updatePassword uses "passwordinput".
     */
    public static void resetPassword(Context context, String loginToken, String uid, String newPwd, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "logintoken", loginToken);
        put(json, "uid", uid);
        put(json, "newpwd", newPwd);
        post(context, "resetPassword", json, callback);
    }

    /**
     * Four texts under value1 to value4.
     */
    public static void search(Context context, String value1, String value2, String value3, String value4, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "value1", value1);
        put(json, "value2", value2);
        put(json, "value3", value3);
        put(json, "value4", value4);
        post(context, "search", json, callback);
    }

    /**
     * pageNumber goes as text under "pagenumber".
     */
    public static void searchBook(Context context, String keyword, String pageNumber, String value3, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "keyword", keyword);
        put(json, "pagenumber", pageNumber);
        put(json, "value3", value3);
        post(context, "searchBook", json, callback);
    }

    /**
     * Only the number, under "mobile".
     */
    public static void sendVerifyCode(Context context, String mobile, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "mobile", mobile);
        post(context, "sendVerifyCode", json, callback);
    }

    /**
     * Five texts, e.g. newBigBookId under "newbigbookid".
     */
    public static void shareForFree(Context context, String newUserId, String uid, String value3, String newBigBookId, String newStoreBookId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "newuserid", newUserId);
        put(json, "uid", uid);
        put(json, "value3", value3);
        put(json, "newbigbookid", newBigBookId);
        put(json, "newstorebookid", newStoreBookId);
        post(context, "shareForFree", json, callback);
    }

    /**
     * Same keys as signIn; only the endpoint differs.
     */
    public static void sign(Context context, String uid, String value2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "value2", value2);
        post(context, "sign", json, callback);
    }

    /**
     * Sends uid and value2 to comic/signin.
     */
    public static void signIn(Context context, String uid, String value2, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "value2", value2);
        post(context, "signIn", json, callback);
    }

    /**
     * type goes as a JSON number, and tasktype is the one key reportTaskStatus and updateAwardTask
     * lack.
     */
    public static void submitAwardTask(Context context, String uid, String id, String preTaskId, String jsonvalue, int type, String taskType, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "id", id);
        put(json, "pretaskid", preTaskId);
        put(json, "jsonvalue", jsonvalue);
        put(json, "type", type);
        put(json, "tasktype", taskType);
        post(context, "submitAwardTask", json, callback);
    }

    /**
     * The bean becomes a nested object under "bean".
     */
    public static void submitOrder(Context context, String userId, PayOrderBean bean, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        put(json, "bean", bean);
        post(context, "submitOrder", json, callback);
    }

    /**
     * The map goes through Gson, so its nested values keep their JSON types under "userinfo".
     */
    public static void thirdPartyLogin(Context context, Map<String, Object> userInfo, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userinfo", userInfo);
        post(context, "thirdPartyLogin", json, callback);
    }

    /**
     * Same keys as submitAwardTask, with value6 last.
     */
    public static void updateAwardTask(Context context, String uid, String id, String preTaskId, String jsonvalue, int type, String value6, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "id", id);
        put(json, "pretaskid", preTaskId);
        put(json, "jsonvalue", jsonvalue);
        put(json, "type", type);
        put(json, "value6", value6);
        post(context, "updateAwardTask", json, callback);
    }

    /**
     * Three texts: topicid, type and blogid.
     */
    public static void updateBlogTopic(Context context, String topicId, String type, String blogId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "topicid", topicId);
        put(json, "type", type);
        put(json, "blogid", blogId);
        post(context, "updateBlogTopic", json, callback);
    }

    /**
     * The password goes under "passwordinput" next to logintoken and uid.
     */
    public static void updatePassword(Context context, String loginToken, String uid, String passwordInput, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "logintoken", loginToken);
        put(json, "uid", uid);
        put(json, "passwordinput", passwordInput);
        post(context, "updatePassword", json, callback);
    }

    /**
     * Three texts under id, breifdesc and coverurl.
     */
    public static void updateTopicInfo(Context context, String id, String breifDesc, String coverurl, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "id", id);
        put(json, "breifdesc", breifDesc);
        put(json, "coverurl", coverurl);
        post(context, "updateTopicInfo", json, callback);
    }

    /**
     * params, a map of texts, is nested as an object next to stringpref and uid.
     */
    public static void updateUserInfo(Context context, String stringPref, String uid, HashMap<String, String> params, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "stringpref", stringPref);
        put(json, "uid", uid);
        put(json, "params", params);
        post(context, "updateUserInfo", json, callback);
    }

    /** Uploads an image file with the signing key as a multipart form to comic/uploadimage. */
    public static void uploadImage(Context context, String keyValue, File file, String smallPicture, String bigPicture,
            final ResponseCallback callback) {
        // Not JSON: the key and the file go as form fields through a new net.HttpClient made for
        // each call.
        RequestParams params = new RequestParams();
        params.put("key", keyValue);
        params.put("image", file);
        HttpClient client = new HttpClient();
        client.post(context, AppConfig.SERVER_URL + "comic/uploadimage", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The callback may be null; the status code is dropped and only the body text is
                // passed on.
                if (callback != null) {
                    callback.onResponseSuc(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (callback != null) {
                    callback.onResponseFail(error, content);
                }
            }
        });
    }

    /**
     * Only userid, to comic/uploadlogininfo.
     */
    public static void uploadLoginInfo(Context context, String userId, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "userid", userId);
        post(context, "uploadLoginInfo", json, callback);
    }

    /**
     * No callback; orderKeys is nested unchanged under "orderkeys".
     */
    public static void uploadMonthlyParts(Context context, String uid, String storeBookId, JSONArray orderKeys) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "storebookid", storeBookId);
        put(json, "orderkeys", orderKeys);
        post(context, "uploadMonthlyParts", json, null);
    }
    /**
     * task goes as text and number as a JSON number.
     */
    public static void reportTask(Context context, String uid, String task, int number, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "uid", uid);
        put(json, "task", task);
        put(json, "number", number);
        post(context, "reportTask", json, callback);
    }

    /**
     * bookid, label and uid to comic/requestbooktocforolduser.
     */
    public static void requestBookTocForOldUser(Context context, String bookId, String label, String uid, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        put(json, "bookid", bookId);
        put(json, "label", label);
        put(json, "uid", uid);
        post(context, "requestBookTocForOldUser", json, callback);
    }
}
