/*
 * Holds the server address, the request paths and the whole request addresses built on it, a few
 * fixed key strings, and the shared signed-in user with some screen state kept beside it. The user
 * fields all point at one User object, and setUser keeps it that way by copying a new user's
 * public fields into that object instead of replacing it. Paths are bare strings for callers to
 * join to SERVER_URL, while the whole addresses already have it joined. Every String here is a
 * compile-time constant, so callers get its value inlined when they are built.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.User;

import java.util.List;

/**
 * The app's server addresses, request paths and shared state. Every address is on SERVER_URL's host; a path is
 * "comic/" and its name in lower case, so that the names that stand for one request (praiseUrl, praisePath,
 * PRAISE_PATH) name one path.
 */
public class AppConfig {

    public static final String SERVER_URL = "http://api.example/";
    /**
     * These four names copy SERVER_URL's value, so changing SERVER_URL changes all of them, and
     * none of them can point elsewhere without editing its own line.
     */
    public static final String BASE_URL = SERVER_URL;
    public static final String HOST = SERVER_URL;
    public static final String baseUrl = SERVER_URL;
    public static final String serverUrl = SERVER_URL;

    /** The signed-in user: one object under each name the screens use. */
    public static User userInfo = new User();
    /**
     * Each of these four copies the userInfo reference once, when the class loads; assigning a new
     * object to userInfo later would leave them on the old one, which is why setUser and its null
     * case change the object in place.
     */
    public static User UserInfo2 = userInfo;
    public static User currentUser = userInfo;
    public static User user = userInfo;
    public static User loginUser = userInfo;

    /** Makes user the signed-in user under every name: its fields go into the one shared object. */
    public static void setUser(User user) {
        // A null user signs out: the shared object is cleared through cleanUser instead of being
        // set to null, so no alias is turned into null here.
        if (user == null) {
            userInfo.cleanUser();
            return;
        }
        // getFields lists only public fields, inherited ones included; private or protected fields
        // of User keep whatever the shared object already held.
        for (java.lang.reflect.Field field : User.class.getFields()) {
            // Static fields belong to the class rather than to a user, and final fields cannot be
            // set this way, so both kinds are left out.
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                try {
                    // Copies the value or reference as it is, null included, so a field that is
                    // null or zero in the new user overwrites the old value with null or zero.
                    field.set(userInfo, field.get(user));
                } catch (IllegalAccessException e) {
                    // A field that cannot be written is logged and skipped, and the loop goes on
                    // with the rest, so a failure leaves a mix of old and new values.
                    e.printStackTrace();
                }
            }
        }
    }

    /** Raised while an author search opened from a detail page is showing. */
    public static int authorSearchCount = 0;
    /**
     * Starts true when the class loads; nothing in this class clears it.
     */
    public static boolean firstRecommendEnabled = true;
    /**
     * Starts null and nothing in this class assigns it, so readers must expect null until other
     * code sets the list.
     */
    public static List<PartInfoBean> buyChannel;

    /**
     * Plain file and key names used as they stand; none of them is joined to SERVER_URL.
     */
    public static final String APK_NAME = "ComicsIsland.apk";
    public static final String KEY_READ_PACKET_STATE = "read_packet_state";
    /**
     * These five names hold one and the same value, so a change meant for all of them must be made
     * on each of the five lines.
     */
    public static final String IMAGE_UPLOAD_KEY = "comicsisland";
    public static final String UPLOAD_KEY_PREFIX = "comicsisland";
    public static final String keyPrefix = "comicsisland";
    public static final String secretKeyPrefix = "comicsisland";
    public static final String uploadKeyPrefix = "comicsisland";

    // paths, added to SERVER_URL by the callers
    public static final String ADD_COLLECT_URL = "comic/addcollect";
    /**
     * Sorted by name in character order, upper-case names first, which is why ADD_COLLECT_URL
     * comes before AD_PATH.
     */
    public static final String AD_PATH = "comic/ad";
    public static final String BANNER_PATH = "comic/banner";
    public static final String BIG_BOOK_URL = "comic/bigbook";
    public static final String BLOG_LIST_PATH = "comic/bloglist";
    public static final String BLOG_REPLY_PATH = "comic/blogreply";
    public static final String BOOK_INFO_URL = "comic/bookinfo";
    public static final String COMMENT_LIST_URL = "comic/commentlist";
    public static final String CONFIG_URL = "comic/config";
    public static final String DISCUSS_DETAIL_URL = "comic/discussdetail";
    /**
     * DISCUSS_MANAGE_PATH and DISCUSS_MANAGE_URL hold the same bare path; here a PATH or URL
     * ending does not mark any difference in value.
     */
    public static final String DISCUSS_MANAGE_PATH = "comic/discussmanage";
    public static final String DISCUSS_MANAGE_URL = "comic/discussmanage";
    public static final String DISCUSS_PRAISE_LIST_URL = "comic/discusspraiselist";
    public static final String DISCUSS_PRAISE_PATH = "comic/discusspraise";
    public static final String DISCUSS_PRAISE_URL = "comic/discusspraise";
    public static final String DISCUSS_REPLY_LIST_PATH = "comic/discussreplylist";
    public static final String DISCUSS_REPLY_LIST_URL = "comic/discussreplylist";
    public static final String ENTER_APP_AD_URL = "comic/enterappad";
    public static final String FEEDBACK_PATH = "comic/feedback";
    public static final String FEEDBACK_URL = "comic/feedback";
    public static final String FOLLOW_PATH = "comic/follow";
    public static final String GET_USER_INFO = "comic/getuserinfo";
    public static final String HOT_REPLY_LIST_PATH = "comic/hotreplylist";
    /**
     * PRAISE_PATH, praisePath and praiseUrl all hold "comic/praise", so a change to that request's
     * path must be made on all three lines.
     */
    public static final String PRAISE_PATH = "comic/praise";
    public static final String RECOMMEND_TOPIC_TYPE_URL = "comic/recommendtopictype";
    public static final String RING_NOTICE_URL = "comic/ringnotice";
    public static final String ROLE_FUNCTION_PATH = "comic/rolefunction";
    /**
     * SPECIAL_COMICS, SPECIAL_COMICS_URL and URL_SPECIAL_COMICS are one path under three names.
     */
    public static final String SPECIAL_COMICS = "comic/specialcomics";
    public static final String SPECIAL_COMICS_URL = "comic/specialcomics";
    public static final String SPECIAL_DETAIL_URL = "comic/specialdetail";
    public static final String SPECIAL_LIST_PATH = "comic/speciallist";
    public static final String TOPIC_LIST_URL = "comic/topiclist";
    public static final String UPDATE_TIME_PATH = "comic/updatetime";
    public static final String URL_COMICS_SOURCE = "comic/comicssource";
    public static final String URL_SPECIAL_COMICS = "comic/specialcomics";
    public static final String URL_SPECIAL_DETAIL = "comic/specialdetail";
    public static final String USER_ROLE_FUNCTION_URL = "comic/userrolefunction";
    public static final String WALLPAPER_DETAIL_PATH = "comic/wallpaperdetail";
    /**
     * The lower-case names follow in the same character order and repeat several upper-case paths,
     * e.g. bannerPath equals BANNER_PATH and feedbackUrl equals FEEDBACK_URL.
     */
    public static final String accountLogoutPath = "comic/accountlogout";
    public static final String adGroupPath = "comic/adgroup";
    public static final String adUrlPath = "comic/adurl";
    public static final String atListUrl = "comic/atlist";
    public static final String atNoticeListPath = "comic/atnoticelist";
    public static final String bannerPath = "comic/banner";
    public static final String bigBookPath = "comic/bigbook";
    public static final String bindPhoneUrl = "comic/bindphone";
    public static final String blogCollectionUrl = "comic/blogcollection";
    public static final String blogListUrl = "comic/bloglist";
    public static final String blogOperateUrl = "comic/blogoperate";
    public static final String blogReplyPath = "comic/blogreply";
    public static final String blogSendPath = "comic/blogsend";
    public static final String collectBlogUrl = "comic/collectblog";
    public static final String collectListUrl = "comic/collectlist";
    public static final String collectPath = "comic/collect";
    public static final String collectUrl = "comic/collect";
    public static final String comicsListPath = "comic/comicslist";
    public static final String commentListUrl = "comic/commentlist";
    public static final String detailPath = "comic/detail";
    public static final String discussDetailUrl = "comic/discussdetail";
    public static final String discussListPath = "comic/discusslist";
    public static final String discussListUrl = "comic/discusslist";
    public static final String discussManageUrl = "comic/discussmanage";
    public static final String editUserInfoUrl = "comic/edituserinfo";
    public static final String feedbackPath = "comic/feedback";
    public static final String feedbackUrl = "comic/feedback";
    public static final String followUrl = "comic/follow";
    public static final String freeTimeUrl = "comic/freetime";
    public static final String gameDetailUrl = "comic/gamedetail";
    public static final String hotTopicPath = "comic/hottopic";
    public static final String hotWordsUrl = "comic/hotwords";
    public static final String loginUrl = "comic/login";
    public static final String operatePath = "comic/operate";
    public static final String operateUrl = "comic/operate";
    public static final String postCommentPath = "comic/postcomment";
    public static final String postDanmuPath = "comic/postdanmu";
    public static final String praisePath = "comic/praise";
    public static final String praiseUrl = "comic/praise";
    public static final String rankUrl = "comic/rank";
    public static final String recommendUserPath = "comic/recommenduser";
    public static final String registerPath = "comic/register";
    public static final String replyListPath = "comic/replylist";
    public static final String replyListUrl = "comic/replylist";
    public static final String replyPath = "comic/reply";
    public static final String replyUrl = "comic/reply";
    public static final String ringNoticeUrl = "comic/ringnotice";
    public static final String ringOfficialUrl = "comic/ringofficial";
    public static final String roleFunctionPath = "comic/rolefunction";
    public static final String roleFunctionUrl = "comic/rolefunction";
    public static final String roleFunctionsUrl = "comic/rolefunctions";
    public static final String searchAtUrl = "comic/searchat";
    public static final String searchPath = "comic/search";
    public static final String sectionInfoPath = "comic/sectioninfo";
    public static final String sendCodeUrl = "comic/sendcode";
    public static final String sendDiscussPath = "comic/senddiscuss";
    public static final String skinTabUrl = "comic/skintab";
    public static final String sourcePath = "comic/source";
    public static final String syncCollectionPath = "comic/synccollection";
    public static final String syncCollectionUrl = "comic/synccollection";
    public static final String thirdPartyLogoutPath = "comic/thirdpartylogout";
    public static final String topicInfoPath = "comic/topicinfo";
    public static final String topicUrl = "comic/topic";
    public static final String uploadClicksUrl = "comic/uploadclicks";
    public static final String userInfoPath = "comic/userinfo";
    public static final String userInfoUrl = "comic/userinfo";
    public static final String userLoginPath = "comic/userlogin";
    public static final String userSearchUrl = "comic/usersearch";
    public static final String videoDetailUrl = "comic/videodetail";
    public static final String videoPlayListUrl = "comic/videoplaylist";
    public static final String welcomeAdUrl = "comic/welcomead";

    // whole addresses
    public static final String ALBUM_LIST_URL = SERVER_URL + "comic/albumlist";
    /**
     * Unlike the paths above, each of these is SERVER_URL already joined to its path, so callers
     * use it as it is and must not add SERVER_URL again.
     */
    public static final String ALIPAY_PAY_URL = SERVER_URL + "comic/alipaypay";
    public static final String CHARGE_URL = SERVER_URL + "comic/charge";
    public static final String CREATE_ORDER_URL = SERVER_URL + "comic/createorder";
    public static final String DAODAN_PAY_URL = SERVER_URL + "comic/daodanpay";
    public static final String EXCHANGE_CODE_URL = SERVER_URL + "comic/exchangecode";
    public static final String IMAGE_UPLOAD_URL = SERVER_URL + "comic/imageupload";
    public static final String LOG_UPLOAD_URL = SERVER_URL + "comic/logupload";
    public static final String ORDER_STATUS_URL = SERVER_URL + "comic/orderstatus";
    public static final String PAY_BOOKS_URL = SERVER_URL + "comic/paybooks";
    public static final String PAY_STATUS_URL = SERVER_URL + "comic/paystatus";
    public static final String PHONE_AREA_URL = SERVER_URL + "comic/phonearea";
    public static final String PHONE_INFO_URL = SERVER_URL + "comic/phoneinfo?tel=";
    public static final String PRODUCTS_URL = SERVER_URL + "comic/products";
    public static final String RDO_PAY_URL = SERVER_URL + "comic/rdopay";
    public static final String RDO_POST_URL = SERVER_URL + "comic/rdopost";
    public static final String READ_LOG_URL = SERVER_URL + "comic/readlog";
    public static final String SEARCH_URL = SERVER_URL + "comic/search";
    public static final String SMS_PAY_URL = SERVER_URL + "comic/smspay";
    public static final String TOP_LIST_URL = SERVER_URL + "comic/toplist";
    public static final String UPLOAD_IMAGE_URL = SERVER_URL + "comic/uploadimage";
    public static final String USER_ORDER_URL = SERVER_URL + "comic/userorder";
    public static final String VIDEO_INFO_URL = SERVER_URL + "comic/videoinfo";
    public static final String VIP_PRODUCT_URL = SERVER_URL + "comic/vipproduct";
    public static final String WEIXIN_PAY_URL = SERVER_URL + "comic/weixinpay";
    /**
     * The lower-case whole addresses repeat several upper-case ones, e.g. createOrderUrl equals
     * CREATE_ORDER_URL and phoneInfoUrl equals PHONE_INFO_URL.
     */
    public static final String changeVipUrl = SERVER_URL + "comic/changevip";
    public static final String channelActivitiesUrl = SERVER_URL + "comic/channelactivities";
    public static final String couponConfigUrl = SERVER_URL + "comic/couponconfig";
    public static final String couponUrl = SERVER_URL + "comic/coupon";
    public static final String createOrderUrl = SERVER_URL + "comic/createorder";
    public static final String daodanPayUrl = SERVER_URL + "comic/daodanpay";
    public static final String discussUrl = SERVER_URL + "comic/discuss";
    public static final String exchangeCodeUrl = SERVER_URL + "comic/exchangecode";
    public static final String payStatusUrl = SERVER_URL + "comic/paystatus";
    public static final String phoneInfoUrl = SERVER_URL + "comic/phoneinfo?tel=";
    public static final String signInUrl = SERVER_URL + "comic/signin";
    public static final String uploadAvatarUrl = SERVER_URL + "comic/uploadavatar";
    public static final String uploadPicUrl = SERVER_URL + "comic/uploadpic";
    public static final String vipConfigUrl = SERVER_URL + "comic/vipconfig";
    public static final String vipProductListUrl = SERVER_URL + "comic/vipproductlist";
}
