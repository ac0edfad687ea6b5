// Stand-in for the app's backend: the paths that the discuss part's jobs call (book discussions and their
// replies, the list of all books' discussions with its filters, the collected comics' discussions, a book's
// comments, a user's own discussions, follows and fans, a book's deliveries, the chat partner's name, topic kinds,
// bullet comments, the book search of the discussion screens).
// Data: stubs/data/discuss_*.json with users.json and comics.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;

public class DiscussHandler implements Handler {

    private static final String DISCUSSIONS = "discuss_book";
    private static final String REPLIES = "discuss_replies";
    private static final String FOLLOWS = "discuss_follows";
    private static final String DELIVERIES = "discuss_deliveries";
    private static final String TOPIC_TYPES = "discuss_topic_types";
    private static final String DANMU = "discuss_danmu";
    /** the list types of the follow list: the users one follows, one's fans */
    private static final String FOLLOW_LIST = "1";
    private static final String FANS_LIST = "2";

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (path.endsWith("/comic/search") && request.param("isblog") != null) {
            // the book search of the discussion screens (isblog): the comics whose name or author holds the keyword
            // (name), a page (pageno, pagesize) of them as the matching books, no related books
            JsonArray books = new JsonArray();
            for (JsonElement element : Data.page(Data.search(data.list("comics"), request.param("name"), "name", "author"),
                    request, 20)) {
                JsonObject book = Data.pick(element.getAsJsonObject(), "name", "author", "coverurl", "lastpartname");
                book.add("id", element.getAsJsonObject().get("bigbookid"));
                books.add(book);
            }
            JsonObject info = new JsonObject();
            info.add("matchbook", books);
            info.add("relationbook", new JsonArray());
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/getdiscusslist")) {
            // a book's discussions, newest first, each with its author's name and picture
            JsonArray book = Data.sortBy(Data.where(data.list(DISCUSSIONS), "bigbookid", request.param("bigbookid", "-")),
                    "createtime", true);
            response.ok(withAuthors(data, Data.page(book, request, 20)));
            return true;
        }
        if (isBookDiscussionList(request)) {
            bookDiscussionList(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/bookrackdiscuss")) {
            // the collected comics (bigBookids) with their newest discussion's title and how many they have
            JsonArray rows = new JsonArray();
            for (JsonElement id : JsonParser.parseString(request.param("bigBookids", "[]")).getAsJsonArray()) {
                JsonObject comic = data.find("comics", "bigbookid", id.getAsString());
                if (comic != null) {
                    JsonArray about = Data.sortBy(Data.where(data.list(DISCUSSIONS), "bigbookid", id.getAsString()),
                            "createtime", true);
                    JsonObject row = Data.pick(comic, "name", "coverurl");
                    row.add("id", comic.get("bigbookid"));
                    row.addProperty("title", about.size() > 0 ? Data.text(about.get(0).getAsJsonObject(), "title") : "");
                    row.addProperty("discusscount", String.valueOf(about.size()));
                    rows.add(row);
                }
            }
            response.ok(rows);
            return true;
        }
        if (path.endsWith("/comic/getuserdiscusslist")) {
            // a user's own discussions with the book each is about
            JsonArray own = Data.sortBy(Data.where(data.list(DISCUSSIONS), "userid", request.param("userid", "-")),
                    "createtime", true);
            response.ok(withBooks(data, withAuthors(data, Data.page(own, request, 20))));
            return true;
        }
        if (path.endsWith("/comic/adddiscuss")) {
            addOrDeleteDiscussion(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/getdiscussinfo")) {
            JsonObject discussion = data.find(DISCUSSIONS, "id", request.param("id"));
            if (discussion == null) {
                response.fail(404, "no such discussion");
                return true;
            }
            response.ok(withAuthor(data, discussion.deepCopy()));
            return true;
        }
        if (path.endsWith("/comic/getreplylist")) {
            // a discussion's replies in the order they were written, each numbered by its floor (position)
            JsonArray replies = Data.where(data.list(REPLIES), "discussid", request.param("discussid", "-"));
            JsonArray numbered = new JsonArray();
            for (int i = 0; i < replies.size(); i++) {
                JsonObject reply = replies.get(i).getAsJsonObject().deepCopy();
                reply.addProperty("position", String.valueOf(i + 1));
                numbered.add(reply);
            }
            response.ok(withAuthors(data, Data.page(numbered, request, 15)));
            return true;
        }
        if ((path.endsWith("/comic/addreply") || path.endsWith("/comic/reply"))
                && data.find(DISCUSSIONS, "id", request.param("discussid")) != null) {
            // the reply screen's form: isdiscussreplay "1" answers a book discussion, "0" a reply under one
            // (a wallpaper's replies are the extras part's)
            addReply(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/blogsend")) {
            sendPost(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/getbloglist") && request.param("params") != null) {
            // the posts of the user whose page is open (params.targetuserid), newest first
            String userId = Data.text(JsonParser.parseString(request.param("params")).getAsJsonObject(), "targetuserid");
            JsonArray own = Data.sortBy(Data.where(data.list("posts"), "userid", userId == null ? "-" : userId), "createtime", true);
            JsonObject info = new JsonObject();
            info.add("list", withAuthors(data, Data.page(own, request.intParam("pageindex", 1), 20)));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/fetchdiscuss")) {
            // the user's own comment on a book (its score and text), "" when there is none
            JsonObject own = null;
            for (JsonElement element : Data.where(data.list("posts"), "bookid", request.param("bookid", "-"))) {
                if (own == null && Data.text(element.getAsJsonObject(), "userid").equals(request.param("uid"))) {
                    own = element.getAsJsonObject();
                }
            }
            if (own == null) {
                response.ok("");
            } else {
                JsonObject info = new JsonObject();
                info.add("score", own.get("score"));
                info.add("content", own.get("content"));
                response.ok(info);
            }
            return true;
        }
        if (path.endsWith("/comic/discusslist")) {
            // a book's comments (the posts about it): type "10"/"13" hottest first, else newest first
            JsonArray about = Data.where(data.list("posts"), "bookid", request.param("bigbookid", "-"));
            String type = request.param("type", "11");
            about = "10".equals(type) || "13".equals(type) ? Data.sortBy(about, "praisecount", true)
                    : Data.sortBy(about, "createtime", true);
            JsonArray page = withAuthors(data, Data.page(about, request, 20));
            for (JsonElement element : page) {
                // praised by the asking user, as the community part marks a praised post
                JsonObject post = element.getAsJsonObject();
                post.addProperty("ispraised", data.marked("post_praise", request.param("userid", "") + ":" + Data.text(post, "id")) ? "1" : "0");
            }
            JsonObject info = new JsonObject();
            info.add("list", page);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/rolefunctions")) {
            // what the user may do to others' comments as a moderator: the data set has no moderators
            response.ok(new JsonArray());
            return true;
        }
        if (path.endsWith("/comic/recommendtopictype")) {
            // the kinds of topics of the topic square, as {"a": name, "b": id}
            JsonArray kinds = new JsonArray();
            for (JsonElement kind : data.list(TOPIC_TYPES)) {
                kinds.add(Data.pick(kind.getAsJsonObject(), "a", "b"));
            }
            JsonObject info = new JsonObject();
            info.add("recommendtopictypelist", kinds);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/gettopiclist")) {
            // the topics of one kind
            JsonArray topics = new JsonArray();
            JsonObject kind = data.find(TOPIC_TYPES, "b", request.param("typeid"));
            if (kind != null) {
                for (JsonElement id : kind.getAsJsonArray("topics")) {
                    JsonObject topic = data.find("topics", "id", id.getAsString());
                    if (topic != null) {
                        topics.add(topic);
                    }
                }
            }
            response.ok(topics);
            return true;
        }
        if (path.endsWith("/comic/postdanmu")) {
            // a bullet comment on a page
            String content = request.param("content", "").trim();
            if (data.find("users", "uid", request.param("userid")) == null || content.isEmpty()) {
                response.fail(400, "not logged in or empty");
                return true;
            }
            JsonObject danmu = new JsonObject();
            for (String field : new String[] {"pageid", "pagetype", "userid", "color", "fontsize", "showtype"}) {
                danmu.addProperty(field, request.param(field, ""));
            }
            danmu.addProperty("content", content);
            danmu.addProperty("createtime", now());
            data.add(DANMU, "id", danmu);
            JsonObject info = new JsonObject();
            info.add("id", danmu.get("id"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/toudilist")) {
            JsonObject info = new JsonObject();
            info.add("toudi", Data.where(data.list(DELIVERIES), "bigbookid", request.param("bigbookid", "-")));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/getuserinfo") && request.anyParam("targetuserid", "userid", "uid", "loginuserid") == null
                && request.param("id") != null) {
            // the chat screen names its partner by "id" only: answered as the account part answers the others
            JsonObject user = data.find("users", "uid", request.param("id"));
            if (user == null) {
                response.fail(404, "no such user");
            } else {
                response.ok(AccountHandler.userInfo(user));
            }
            return true;
        }
        if (path.endsWith("/comic_v2/userfollowlist")) {
            followList(data, request, response);
            return true;
        }
        if (path.endsWith("/comic_v2/userfollowadd") || path.endsWith("/comic/followuser")) {
            follow(data, request, response);
            return true;
        }
        return false;
    }

    /**
     * The discussions of all books screen's list (comic/getcommunitylist with a JSON body of communityid "2" and no
     * userid; the community's own callers always send a userid, "" when logged out, and their posts are the
     * community part's).
     */
    static boolean isBookDiscussionList(Request request) {
        return request.path.endsWith("/comic/getcommunitylist") && "2".equals(request.param("communityid"))
                && request.param("userid") == null && request.param("communityvalue") == null;
    }

    /**
     * The discussions of all books, each with its book's name, subject and cover and its author: subjectid keeps
     * those about books of that subject; sort "2" the most praised first, "4" the hottest (most replied) first,
     * otherwise ("3") the newest first, as the community's sort menu sends latest and hottest; timetype "1" those
     * written today, "2" this week (from Monday), "3" this month.
     */
    private static void bookDiscussionList(Data data, Request request, Response response) {
        String subjectId = request.param("subjectid", null);
        String since = since(request.param("timetype"));
        JsonArray kept = new JsonArray();
        for (JsonElement element : data.list(DISCUSSIONS)) {
            JsonObject discussion = element.getAsJsonObject();
            JsonObject comic = data.find("comics", "bigbookid", Data.text(discussion, "bigbookid"));
            String createTime = Data.text(discussion, "createtime");
            if (comic != null && (subjectId == null || subjectId.equals(Data.text(comic, "subjectid")))
                    && (since == null || createTime != null && createTime.compareTo(since) >= 0)) {
                kept.add(discussion);
            }
        }
        String sort = request.param("sort", "3");
        kept = Data.sortBy(kept, "createtime", true);
        if ("2".equals(sort) || "4".equals(sort)) {
            // stable: among equals the newest stays first
            kept = Data.sortBy(kept, "2".equals(sort) ? "praisecount" : "replycount", true);
        }
        JsonArray page = withBooks(data, withAuthors(data, Data.page(kept, request, 20)));
        for (JsonElement element : page) {
            JsonObject discussion = element.getAsJsonObject();
            discussion.add("praisenum", discussion.get("praisecount"));
            discussion.addProperty("communityid", "2");
        }
        response.ok(page);
    }

    /** Each discussion with the name, subject and cover of the book it is about (where that book is known). */
    private static JsonArray withBooks(Data data, JsonArray discussions) {
        for (JsonElement element : discussions) {
            JsonObject discussion = element.getAsJsonObject();
            JsonObject comic = data.find("comics", "bigbookid", Data.text(discussion, "bigbookid"));
            if (comic != null) {
                discussion.add("bookname", comic.get("name"));
                discussion.add("sujectname", comic.get("subject"));
                discussion.add("coverurl", comic.get("coverurl"));
            }
        }
        return discussions;
    }

    /** The first createtime a timetype keeps ("1" today, "2" this week from Monday, "3" this month), or null: all. */
    private static String since(String timeType) {
        LocalDate today = LocalDate.now();
        LocalDate from = "1".equals(timeType) ? today
                : "2".equals(timeType) ? today.with(DayOfWeek.MONDAY)
                : "3".equals(timeType) ? today.withDayOfMonth(1) : null;
        return from == null ? null : from + " 00:00:00";
    }

    /** type "0" adds a discussion of a book by a user; type "1" deletes one of the user's own. */
    private static void addOrDeleteDiscussion(Data data, Request request, Response response) {
        JsonObject user = data.find("users", "uid", request.param("userid"));
        if (user == null) {
            response.fail(401, "not logged in");
            return;
        }
        if ("1".equals(request.param("type"))) {
            JsonObject discussion = data.find(DISCUSSIONS, "id", request.param("discussid"));
            JsonObject info = new JsonObject();
            boolean own = discussion != null && Data.text(user, "uid").equals(Data.text(discussion, "userid"));
            if (own) {
                data.list(DISCUSSIONS).remove(discussion);
            }
            info.addProperty("affected_rows", own ? "1" : "0");
            response.ok(info);
            return;
        }
        String content = request.param("content", "").trim();
        if (content.isEmpty() || data.find("comics", "bigbookid", request.param("bigbookid")) == null) {
            response.fail(400, "empty discussion or no such book");
            return;
        }
        JsonObject discussion = new JsonObject();
        discussion.addProperty("bigbookid", request.param("bigbookid"));
        discussion.addProperty("userid", Data.text(user, "uid"));
        discussion.addProperty("title", request.param("title", content.length() > 20 ? content.substring(0, 20) : content));
        discussion.addProperty("content", content);
        discussion.addProperty("gradescore", request.param("gradescore", "0"));
        discussion.addProperty("replycount", "0");
        discussion.addProperty("praisecount", "0");
        discussion.addProperty("createtime", now());
        data.addFirst(DISCUSSIONS, "id", discussion);
        JsonObject info = new JsonObject();
        info.add("id", discussion.get("id"));
        response.ok(info);
    }

    /**
     * A post (BlogListBean as JSON, its pictures uploaded); one about a book (typetagid) is one of the book's comments.
     */
    private static void sendPost(Data data, Request request, Response response) {
        JsonObject user = data.find("users", "uid", request.param("userid"));
        String content = request.param("content", "").trim();
        if (user == null || content.isEmpty()) {
            response.fail(400, user == null ? "not logged in" : "empty post");
            return;
        }
        JsonObject post = new JsonObject();
        post.addProperty("userid", Data.text(user, "uid"));
        post.add("screenname", user.get("screenname"));
        post.addProperty("content", content);
        post.addProperty("bookid", request.param("typetagid", ""));
        post.addProperty("score", request.param("score", ""));
        post.addProperty("type", request.param("type", "0"));
        // its pictures (the addresses they were uploaded to), the users it names with @, its topics (the first
        // known one lists it on that topic's page), and the book and part a comic page's post is about
        JsonArray images = new JsonArray();
        for (JsonElement picture : JsonParser.parseString(request.param("picurls", "[]")).getAsJsonArray()) {
            JsonObject bean = picture.getAsJsonObject();
            images.add(bean.has("bigpictureurl") ? bean.get("bigpictureurl") : bean.get("bigpicture"));
        }
        post.add("images", images);
        post.add("ats", JsonParser.parseString(request.param("ats", "[]")));
        post.add("topics", JsonParser.parseString(request.param("topics", "[]")));
        for (JsonElement topic : post.getAsJsonArray("topics")) {
            String topicId = Data.text(topic.getAsJsonObject(), "topicid");
            if (!post.has("topicid") && data.find("topics", "id", topicId) != null) {
                post.addProperty("topicid", topicId);
            }
        }
        post.addProperty("storebookid", request.param("storebookid", ""));
        post.addProperty("partnum", request.param("partnum", ""));
        post.addProperty("praisecount", "0");
        post.addProperty("replycount", "0");
        post.addProperty("createtime", now());
        data.addFirst("posts", "id", post);
        JsonObject info = new JsonObject();
        info.add("id", post.get("id"));
        response.ok(info);
    }

    /** A reply to a discussion: counted on it and numbered by its floor. */
    private static void addReply(Data data, Request request, Response response) {
        JsonObject user = data.find("users", "uid", request.param("userid"));
        JsonObject discussion = data.find(DISCUSSIONS, "id", request.param("discussid"));
        String content = request.param("content", "").trim();
        if (user == null || discussion == null || content.isEmpty()) {
            response.fail(400, user == null ? "not logged in" : "empty reply or no such discussion");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("discussid", Data.text(discussion, "id"));
        reply.addProperty("userid", Data.text(user, "uid"));
        reply.addProperty("replyuserid", request.param("replyuserid", ""));
        reply.addProperty("content", content);
        reply.addProperty("createtime", now());
        data.add(REPLIES, "id", reply);
        data.increment(discussion, "replycount", 1);
        JsonObject info = new JsonObject();
        info.add("id", reply.get("id"));
        info.addProperty("position", String.valueOf(Data.where(data.list(REPLIES), "discussid", Data.text(discussion, "id")).size()));
        response.ok(info);
    }

    /** The users a user follows (type 1) or who follow the user (type 2), with whether the viewer follows them. */
    private static void followList(Data data, Request request, Response response) {
        String userId = request.param("userid", "-");
        String viewer = request.param("myselfid", userId);
        boolean fans = FANS_LIST.equals(request.param("type", FOLLOW_LIST));
        JsonArray users = new JsonArray();
        for (JsonElement element : data.list(FOLLOWS)) {
            JsonObject follow = element.getAsJsonObject();
            String other = fans ? followerOf(follow, userId) : followedBy(follow, userId);
            JsonObject user = other == null ? null : data.find("users", "uid", other);
            if (user != null) {
                JsonObject bean = new JsonObject();
                bean.add("id", user.get("uid"));
                bean.add("screenname", user.get("screenname"));
                bean.add("signature", user.get("signature"));
                bean.add("profileimageurl", user.get("profileimageurl"));
                bean.add("usertype", user.get("usertype"));
                bean.addProperty("followstatus", follows(data, userId, other) ? "1" : "0");
                bean.addProperty("myfollowstatus", follows(data, viewer, other) ? "1" : "0");
                users.add(bean);
            }
        }
        response.ok(Data.page(users, request, 20));
    }

    /** isdelete (a user's page: cancel) "0" follows a user (targetuserid), "1" stops following. */
    private static void follow(Data data, Request request, Response response) {
        String userId = request.param("userid");
        String other = request.anyParam("followuserid", "targetuserid");
        if (data.find("users", "uid", userId) == null || data.find("users", "uid", other) == null || userId.equals(other)) {
            response.fail(400, "no such user");
            return;
        }
        boolean follow = !"1".equals(request.anyParam("isdelete", "cancel"));
        JsonObject existing = null;
        for (JsonElement element : data.list(FOLLOWS)) {
            if (userId.equals(followerOf(element.getAsJsonObject(), other))) {
                existing = element.getAsJsonObject();
            }
        }
        if (follow && existing == null) {
            JsonObject relation = new JsonObject();
            relation.addProperty("userid", userId);
            relation.addProperty("followuserid", other);
            data.add(FOLLOWS, null, relation);
        } else if (!follow && existing != null) {
            data.list(FOLLOWS).remove(existing);
        }
        JsonObject info = new JsonObject();
        info.addProperty("followstatus", follow ? "1" : "0");
        response.ok(info);
    }

    static boolean follows(Data data, String userId, String other) {
        for (JsonElement element : data.list(FOLLOWS)) {
            if (userId.equals(followerOf(element.getAsJsonObject(), other))) {
                return true;
            }
        }
        return false;
    }

    /** The follower in a follow of userId, or null. */
    private static String followerOf(JsonObject follow, String userId) {
        return userId.equals(Data.text(follow, "followuserid")) ? Data.text(follow, "userid") : null;
    }

    /** The user followed in a follow by userId, or null. */
    private static String followedBy(JsonObject follow, String userId) {
        return userId.equals(Data.text(follow, "userid")) ? Data.text(follow, "followuserid") : null;
    }

    private static JsonArray withAuthors(Data data, JsonArray items) {
        for (JsonElement element : items) {
            withAuthor(data, element.getAsJsonObject());
        }
        return items;
    }

    /** Adds the author's name and picture (and the replied-to user's name) to a discussion or reply. */
    private static JsonObject withAuthor(Data data, JsonObject item) {
        JsonObject user = data.find("users", "uid", Data.text(item, "userid"));
        if (user != null) {
            item.add("screenname", user.get("screenname"));
            item.add("profileimageurl", user.get("profileimageurl"));
            item.add("userlevel", user.get("userlevel"));
        }
        JsonObject replied = data.find("users", "uid", Data.text(item, "replyuserid"));
        if (replied != null) {
            item.add("replyscreenname", replied.get("screenname"));
        }
        return item;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
