// Stand-in for the app's backend: the paths that the community part's jobs call (a topic's page and its
// posts, the topics a user follows, a post's detail, its replies, praise, collecting and deleting it, a circle's
// page and posts, the users a post names with @, applying to host a topic, pictures uploaded for posts, the
// community screen's pinned discussions).
// Data: posts.json, replies.json, topics.json, circles.json, topic_manager.json with users.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class CommunityHandler implements Handler {

    private static final String POSTS = "posts";
    private static final String REPLIES = "replies";
    private static final String TOPICS = "topics";
    /** the communities (categories of circles) with the ids of their circles (circles.json) */
    private static final String CATEGORIES = "community_categories";
    /** marks: "<userid>:<topicid>" a user follows a topic, "<userid>:<postid>" a user praised / collected a post */
    private static final String TOPIC_FOLLOW = "topic_follow";
    private static final String POST_PRAISE = "post_praise";
    private static final String POST_COLLECT = "post_collect";
    /** marks: "<userid>:<circleid>" a user collected a circle */
    private static final String CIRCLE_COLLECT = "circle_collect";
    /** the blog operation that deletes a post (operatetype "1", operatevalue "1") */
    private static final String OPERATE_DELETE = "1";

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (path.endsWith("/comic/gettopicinfo") || path.endsWith("/comic/topicinfo")) {
            JsonObject topic = data.find(TOPICS, "id", request.anyParam("topicid", "id"));
            if (topic == null) {
                response.fail(404, "no such topic");
                return true;
            }
            response.ok(topicInfo(data, topic, request.anyParam("uid", "userid")));
            return true;
        }
        if (path.endsWith("/comic/gettopicblogs")) {
            // the topic's posts, newest first
            JsonObject info = new JsonObject();
            info.add("list", blogs(data, Data.sortBy(Data.where(data.list(POSTS), "topicid", request.param("topicid", "-")),
                    "createtime", true), null));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/adddiscuss") && request.param("communityid") != null
                && "0".equals(request.param("bigbookid", "0"))) {
            // a post to a community (not about a book, those are the discuss part's): titled, with text
            addPost(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/getcommunitylist") && !DiscussHandler.isBookDiscussionList(request)) {
            // a community's posts (the book discussions' list is the discuss part's): one circle's when
            // communityvalue names one, else all of them; sort "2" the most praised first, "3" those in the topics
            // the user follows, otherwise the newest first
            JsonArray posts = data.find("circles", "id", request.param("communityvalue")) != null
                    ? Data.where(data.list(POSTS), "circleid", request.param("communityvalue")) : data.list(POSTS);
            String sort = request.param("sort", "1");
            if ("3".equals(sort)) {
                JsonArray followed = new JsonArray();
                for (JsonElement post : posts) {
                    if (data.marked(TOPIC_FOLLOW, request.param("userid", "") + ":" + Data.text(post.getAsJsonObject(), "topicid"))) {
                        followed.add(post);
                    }
                }
                posts = followed;
            }
            posts = "2".equals(sort) ? Data.sortBy(posts, "praisecount", true) : Data.sortBy(posts, "createtime", true);
            response.ok(blogs(data, Data.page(posts, request, 20), request.param("userid")));
            return true;
        }
        if (path.endsWith("/comic/recommenduser")) {
            // the users the community search recommends: every user but the one asking
            JsonArray users = new JsonArray();
            for (JsonElement element : data.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if (!Data.text(user, "uid").equals(request.param("userid"))) {
                    users.add(userBean(user));
                }
            }
            JsonObject info = new JsonObject();
            info.add("recommenduserlist", users);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/topic") || path.endsWith("/comic/hottopic")) {
            // the hot topics, the most posted in first, each with how many posts joined it
            JsonArray topics = new JsonArray();
            for (JsonElement element : data.list(TOPICS)) {
                JsonObject topic = element.getAsJsonObject();
                JsonObject bean = new JsonObject();
                bean.add("id", topic.get("id"));
                bean.addProperty("content", "#" + Data.text(topic, "name") + "#");
                bean.addProperty("blogcount", Data.where(data.list(POSTS), "topicid", Data.text(topic, "id")).size());
                topics.add(bean);
            }
            if ("1".equals(request.param("type"))) {
                // type 1: the topics whose name holds the searched text
                topics = Data.search(topics, request.param("topic"), "content");
            }
            response.ok(Data.page(Data.sortBy(topics, "blogcount", true), request, 20));
            return true;
        }
        if (path.endsWith("/comic/bloglist")) {
            // the community's posts, newest first; type 6: those whose title or text holds the searched text;
            // forwardsourceid: the reposts of that post
            JsonArray posts = Data.sortBy(data.list(POSTS), "createtime", true);
            if ("6".equals(request.param("type"))) {
                posts = Data.search(posts, request.param("searchcontent"), "title", "content");
            }
            if (request.param("forwardsourceid") != null) {
                // the posts that repost one post
                posts = Data.where(posts, "forwardsourceid", request.param("forwardsourceid"));
            }
            // the list sits under info.list (the post search reads it there)
            JsonObject info = new JsonObject();
            info.add("list", blogs(data, Data.page(posts, request, 20), request.param("userid")));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/usersearch")) {
            // the users whose screen name holds the searched text
            JsonArray users = new JsonArray();
            for (JsonElement user : Data.search(data.list("users"), request.param("username"), "screenname")) {
                users.add(userBean(user.getAsJsonObject()));
            }
            response.ok(Data.page(users, request, 20));
            return true;
        }
        if (path.endsWith("/comic/topiclist")) {
            // type 5: the topics the user follows; otherwise every topic
            JsonArray topics = new JsonArray();
            String userId = request.param("userid", "");
            for (JsonElement element : data.list(TOPICS)) {
                JsonObject topic = element.getAsJsonObject();
                if (!"5".equals(request.param("type")) || data.marked(TOPIC_FOLLOW, userId + ":" + Data.text(topic, "id"))) {
                    JsonObject bean = new JsonObject();
                    bean.add("id", topic.get("id"));
                    bean.addProperty("content", "#" + Data.text(topic, "name") + "#");
                    topics.add(bean);
                }
            }
            response.ok(Data.page(topics, request, 20));
            return true;
        }
        if (path.endsWith("/comic/concerntopic")) {
            // follows the topic, or stops following it when it is followed already
            String key = request.param("uid", "") + ":" + request.param("topicid", "");
            if (data.find(TOPICS, "id", request.param("topicid")) == null || data.find("users", "uid", request.param("uid")) == null) {
                response.fail(404, "no such topic or user");
                return true;
            }
            boolean follows = data.mark(TOPIC_FOLLOW, key, !data.marked(TOPIC_FOLLOW, key));
            response.ok(follows ? "1" : "0");
            return true;
        }
        if (path.endsWith("/comic/getweibodetail")) {
            // a post that is gone comes back without an id (the screen then says it was deleted)
            JsonObject post = data.find(POSTS, "id", request.param("blogid"));
            response.ok(post == null ? new JsonObject() : blog(data, post, request.anyParam("userid", "uid")));
            return true;
        }
        if (path.endsWith("/comic/getreplylist") && request.param("blogid") != null) {
            // a post's replies (a discussion's replies, asked for by discussid, are the discuss part's)
            JsonArray replies = new JsonArray();
            for (JsonElement element : Data.page(Data.where(data.list(REPLIES), "postid", request.param("blogid", "-")),
                    request.intParam("page", 1), 20)) {
                JsonObject reply = element.getAsJsonObject();
                JsonObject user = data.find("users", "uid", Data.text(reply, "userid"));
                reply.add("profileimageurl", user == null ? null : user.get("profileimageurl"));
                replies.add(reply);
            }
            response.ok(replies);
            return true;
        }
        if (path.endsWith("/comic/postblogreply")) {
            reply(data, JsonParser.parseString(request.param("obj", "{}")).getAsJsonObject(), response);
            return true;
        }
        if (path.endsWith("/comic/atlist") || path.endsWith("/comic/searchat")) {
            // the users a post may name with @: every user but the one asking; searchat those whose screen name
            // holds the searched text
            JsonArray users = new JsonArray();
            for (JsonElement element : Data.search(data.list("users"), request.param("username"), "screenname")) {
                JsonObject user = element.getAsJsonObject();
                if (!Data.text(user, "uid").equals(request.param("userid"))) {
                    users.add(userBean(user));
                }
            }
            int size = request.intParam("psize", request.intParam("pagesize", 20));
            response.ok(Data.page(users, request.intParam("pageno", 1), size));
            return true;
        }
        if (path.endsWith("/comic/praise")) {
            praise(data, request, response);
            return true;
        }
        if (path.endsWith("/comic/blogoperate")) {
            JsonObject post = data.find(POSTS, "id", request.param("id"));
            if (post == null) {
                response.fail(404, "no such post");
                return true;
            }
            if (!Data.text(post, "userid").equals(request.param("userid"))) {
                response.fail(403, "not your post");
                return true;
            }
            if (OPERATE_DELETE.equals(request.param("operatetype"))) {
                data.list(POSTS).remove(post);
            }
            response.ok("");
            return true;
        }
        if (path.endsWith("/comic/collectblog")) {
            String key = request.param("userid", "") + ":" + request.param("collecttagid", "");
            response.ok(data.mark(POST_COLLECT, key, !data.marked(POST_COLLECT, key)) ? "1" : "0");
            return true;
        }
        if (path.endsWith("/comic/collectlist")) {
            // the ids of the posts the user collected, as numbers under blogs
            JsonArray collected = new JsonArray();
            String prefix = request.param("userid", "") + ":";
            for (String key : data.marks(POST_COLLECT)) {
                JsonObject post = key.startsWith(prefix) ? data.find(POSTS, "id", key.substring(prefix.length())) : null;
                if (post != null) {
                    collected.add(Data.number(post, "id", 0));
                }
            }
            JsonObject info = new JsonObject();
            info.add("blogs", collected);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/getcommunity") && "comics.example".equals(request.host)) {
            // the community screen's two pinned discussions: the most replied posts, each with its first picture
            JsonArray pinned = new JsonArray();
            for (JsonElement element : Data.slice(Data.sortBy(data.list(POSTS), "replycount", true), 0, 2)) {
                JsonObject post = element.getAsJsonObject();
                JsonObject discussion = Data.pick(post, "title");
                JsonArray images = post.has("images") ? post.getAsJsonArray("images") : new JsonArray();
                discussion.add("coverurl", images.size() > 0 ? images.get(0) : null);
                discussion.add("discusscount", post.get("replycount"));
                pinned.add(discussion);
            }
            response.ok(pinned);
            return true;
        }
        if (path.endsWith("/comic/getcommunity")) {
            JsonArray categories = new JsonArray();
            for (JsonElement category : data.list(CATEGORIES)) {
                categories.add(Data.pick(category.getAsJsonObject(), "id", "title"));
            }
            response.ok(categories);
            return true;
        }
        if (path.endsWith("/comic/communitysectionlist")) {
            // the circles of one community, each with today's posts, its members and whether the user collected it
            JsonObject category = data.find(CATEGORIES, "id", request.param("communityid"));
            JsonArray circles = new JsonArray();
            for (JsonElement id : category == null ? new JsonArray() : category.getAsJsonArray("circles")) {
                JsonObject circle = data.find("circles", "id", id.getAsString());
                if (circle != null) {
                    circles.add(section(data, circle, Data.text(category, "id"), request.param("userid", "")));
                }
            }
            response.ok(Data.page(circles, request, 20));
            return true;
        }
        if (path.endsWith("/comic/communitysectioncollect")) {
            // type is the circle's state as the user sees it: "0" (not collected) collects it, "1" drops it
            JsonObject circle = data.find("circles", "id", request.param("communitysectionid"));
            if (circle == null || data.find("users", "uid", request.param("userid")) == null) {
                response.fail(404, "no such circle or user");
                return true;
            }
            boolean collected = !"1".equals(request.param("type"));
            String key = request.param("userid") + ":" + Data.text(circle, "id");
            if (collected != data.marked(CIRCLE_COLLECT, key)) {
                data.mark(CIRCLE_COLLECT, key, collected);
                data.increment(circle, "membercount", collected ? 1 : -1);
            }
            response.ok(collected ? "1" : "0");
            return true;
        }
        if (path.endsWith("/comic/sectioninfo")) {
            // the head of a circle's page: its name, counts and whether the user collected it
            JsonObject circle = data.find("circles", "id", request.param("id"));
            if (circle == null) {
                response.fail(404, "no such circle");
                return true;
            }
            String communityId = "";
            for (JsonElement category : data.list(CATEGORIES)) {
                if (category.getAsJsonObject().getAsJsonArray("circles").contains(circle.get("id"))) {
                    communityId = Data.text(category.getAsJsonObject(), "id");
                }
            }
            response.ok(section(data, circle, communityId, request.param("userid", "")));
            return true;
        }
        if (path.endsWith("/comic/discusslist") && request.param("communitysectionid") != null) {
            // a circle's posts (a book's comments, asked for by bigbookid, are the discuss part's): sort "4" the
            // most replied first, otherwise the newest first
            JsonArray posts = Data.sortBy(Data.where(data.list(POSTS), "circleid", request.param("communitysectionid")),
                    "4".equals(request.param("sort")) ? "replycount" : "createtime", true);
            JsonArray discussions = blogs(data, Data.page(posts, request, 20), request.param("userid"));
            for (JsonElement discussion : discussions) {
                // a post of the circle, opened on the circle's post screen
                discussion.getAsJsonObject().addProperty("communityid", request.param("communityid", ""));
                discussion.getAsJsonObject().addProperty("discusstype", "0");
                discussion.getAsJsonObject().add("praisenum", discussion.getAsJsonObject().get("praisecount"));
            }
            response.ok(discussions);
            return true;
        }
        if (path.endsWith("/comic/uploadimage")) {
            // a picture, the file part ("image") of a multipart form: kept, and answered with the address it is served at
            byte[] picture = request.files.get("image");
            if (picture == null) {
                response.fail(400, "no picture");
                return true;
            }
            String url = "http://img.example/img/" + data.keepImage(picture);
            JsonObject info = new JsonObject();
            info.addProperty("bigpicture", url);
            info.addProperty("smallpicture", url);
            info.addProperty("size", String.valueOf(picture.length));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/gettopicmanagerinfo")) {
            // what a topic's host (master) and its helpers (admins) need and may do
            response.ok(data.object("topic_manager"));
            return true;
        }
        if (path.endsWith("/comic/applytopicmanager")) {
            // an application to host (applytype "1") or help host ("2") a topic, kept with the others
            JsonObject application = new JsonObject();
            for (String field : new String[] {"qq", "topicname", "time", "applytype"}) {
                application.addProperty(field, request.param(field, ""));
            }
            response.ok(data.add("topic_applications", "id", application));
            return true;
        }
        if (path.endsWith("/comic/getrolefunctions") || path.endsWith("/comic/getrolelist")) {
            // no user holds a role (master, admin) in the community here
            response.ok(new JsonArray());
            return true;
        }
        return false;
    }

    /**
     * Praises a post, or takes the praise back: the post as praisetagid (isdelete "1" takes it back), or as
     * content when value1 is "0" (replyid then says whether it is praised already).
     */
    private void praise(Data data, Request request, Response response) {
        String postId = request.param("praisetagid") != null ? request.param("praisetagid")
                : "0".equals(request.param("value1")) ? request.param("content") : request.param("replyid");
        JsonObject post = data.find(POSTS, "id", postId);
        if (post == null) {
            response.fail(404, "no such post");
            return;
        }
        String key = request.param("userid", "") + ":" + postId;
        boolean praised = request.param("isdelete") != null ? !"1".equals(request.param("isdelete"))
                : "0".equals(request.param("value1")) ? !"1".equals(request.param("replyid")) : !data.marked(POST_PRAISE, key);
        if (praised != data.marked(POST_PRAISE, key)) {
            data.mark(POST_PRAISE, key, praised);
            data.increment(post, "praisecount", praised ? 1 : -1);
        }
        JsonObject info = new JsonObject();
        info.add("praisecount", post.get("praisecount"));
        info.addProperty("ispraised", praised ? "1" : "0");
        response.ok(info);
    }

    /** A reply to a post (the reply screen's fields): kept under the post, which counts it. */
    private static void reply(Data data, JsonObject form, Response response) {
        JsonObject post = data.find(POSTS, "id", Data.text(form, "blogid"));
        JsonObject user = data.find("users", "uid", Data.text(form, "userid"));
        String content = form.has("content") ? Data.text(form, "content").trim() : "";
        if (post == null || user == null || content.isEmpty()) {
            response.fail(400, user == null ? "not logged in" : "empty reply or no such post");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("postid", Data.text(post, "id"));
        reply.addProperty("userid", Data.text(user, "uid"));
        reply.add("screenname", user.get("screenname"));
        reply.addProperty("content", content);
        reply.addProperty("createtime", DiscussHandler.now());
        data.add(REPLIES, "id", reply);
        data.increment(post, "replycount", 1);
        JsonObject info = new JsonObject();
        info.add("id", reply.get("id"));
        response.ok(info);
    }

    private static void addPost(Data data, Request request, Response response) {
        JsonObject user = data.find("users", "uid", request.param("userid"));
        if (user == null) {
            response.fail(401, "not logged in");
            return;
        }
        String title = request.param("title", "").trim();
        String content = request.param("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) {
            response.fail(400, "a post needs a title and a text");
            return;
        }
        JsonObject post = new JsonObject();
        post.addProperty("userid", Data.text(user, "uid"));
        post.add("screenname", user.get("screenname"));
        post.addProperty("circleid", request.param("communityid"));
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.add("images", new JsonArray());
        post.addProperty("praisecount", "0");
        post.addProperty("replycount", "0");
        post.addProperty("createtime", DiscussHandler.now());
        data.addFirst(POSTS, "id", post);
        JsonObject info = new JsonObject();
        info.add("id", post.get("id"));
        response.ok(info);
    }

    /** A user in a list of users: id, screen name and picture. */
    private static JsonObject userBean(JsonObject user) {
        JsonObject bean = new JsonObject();
        bean.add("id", user.get("uid"));
        bean.add("screenname", user.get("screenname"));
        bean.add("profileimageurl", user.get("profileimageurl"));
        return bean;
    }

    private static JsonObject section(Data data, JsonObject circle, String communityId, String userId) {
        JsonObject section = new JsonObject();
        section.add("id", circle.get("id"));
        section.addProperty("communityid", communityId);
        section.add("sectiontitle", circle.get("name"));
        section.add("sectionimage", circle.get("coverurl"));
        section.addProperty("todaycount", Data.where(data.list(POSTS), "circleid", Data.text(circle, "id")).size());
        section.add("collectnum", circle.get("membercount"));
        section.addProperty("iscollected", data.marked(CIRCLE_COLLECT, userId + ":" + Data.text(circle, "id")) ? "1" : "0");
        section.addProperty("iscommunity", "0");
        return section;
    }

    private static JsonObject topicInfo(Data data, JsonObject topic, String userId) {
        JsonObject info = new JsonObject();
        info.add("id", topic.get("id"));
        info.addProperty("content", "#" + Data.text(topic, "name") + "#");
        info.add("coverurl", topic.get("coverurl"));
        info.add("discription", topic.get("description"));
        info.addProperty("blogcount", Data.where(data.list(POSTS), "topicid", Data.text(topic, "id")).size());
        info.add("totalreadcount", topic.get("followcount"));
        info.addProperty("iscollected", data.marked(TOPIC_FOLLOW, userId + ":" + Data.text(topic, "id")) ? "1" : "0");
        info.addProperty("ispause", "0");
        info.addProperty("bigbookid", "0");
        info.add("admin", new JsonArray());
        return info;
    }

    private static JsonArray blogs(Data data, JsonArray posts, String userId) {
        JsonArray blogs = new JsonArray();
        for (JsonElement element : posts) {
            blogs.add(blog(data, element.getAsJsonObject(), userId));
        }
        return blogs;
    }

    /** A post in the fields the app's post beans read: its author, text, pictures and counts. */
    private static JsonObject blog(Data data, JsonObject post, String userId) {
        JsonObject blog = post.deepCopy();
        blog.addProperty("type", "1");
        JsonObject user = data.find("users", "uid", Data.text(post, "userid"));
        if (user != null) {
            blog.add("profileimageurl", user.get("profileimageurl"));
            blog.add("userlevel", user.get("userlevel"));
            blog.add("usertype", user.get("usertype"));
        }
        JsonArray pictures = new JsonArray();
        if (post.has("images")) {
            for (JsonElement image : post.getAsJsonArray("images")) {
                JsonObject picture = new JsonObject();
                picture.add("blogid", post.get("id"));
                picture.add("smallpictureurl", image);
                picture.add("bigpictureurl", image);
                // as a circle's posts name them
                picture.add("smallpicture", image);
                picture.add("bigpicture", image);
                pictures.add(picture);
            }
        }
        blog.add("picurls", pictures);
        blog.addProperty("ispraised", data.marked(POST_PRAISE, userId + ":" + Data.text(post, "id")) ? "1" : "0");
        blog.addProperty("forwardcount", "0");
        return blog;
    }
}
