// Stand-in for the app's backend: the paths that the extras part's jobs call (wallpapers and their replies, animations
// and videos, games, DIY stamp packages, reports of posts and wallpapers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ExtrasHandler implements Handler {

    private static final String WALLPAPERS = "extras_wallpapers";
    private static final String WALLPAPER_REPLIES = "extras_wallpaper_replies";
    private static final String VIDEOS = "extras_videos";
    private static final String ALBUMS = "extras_albums";
    private static final String GAMES = "extras_games";
    private static final String STAMPS = "extras_stamps";
    /** marks "<userid>:<wallpaper id>" */
    private static final String WALLPAPER_PRAISE = "extras_wallpaper_praise";

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        int pageNo = request.intParam("pageno", 1);
        int pageSize = request.intParam("pagesize", 20);
        if (request.pathEndsWith("/comic/wallpaperlist")) {
            // the wallpaper section's posts, newest first
            JsonArray wallpapers = Data.sortBy(data.list(WALLPAPERS), "createtime", true);
            response.ok(Data.page(wallpapers, pageNo, pageSize));
            return true;
        }
        if (request.pathEndsWith("/comic/wallpaperdetail")) {
            JsonObject wallpaper = data.find(WALLPAPERS, "id", request.param("id"));
            if (wallpaper == null) {
                response.fail(404, "该壁纸已被删除");
                return true;
            }
            JsonObject detail = wallpaper.deepCopy();
            detail.addProperty("ispraised",
                    data.marked(WALLPAPER_PRAISE, request.param("userid", "") + ":" + Data.text(wallpaper, "id")) ? "1" : "0");
            response.ok(detail);
            return true;
        }
        if (request.pathEndsWith("/comic/discussreplylist")) {
            JsonArray replies = Data.where(data.list(WALLPAPER_REPLIES), "discussid", request.param("discussid", "-"));
            response.ok(Data.page(Data.sortBy(replies, "createtime", true), pageNo, pageSize));
            return true;
        }
        if (request.pathEndsWith("/comic/reply") && data.find(WALLPAPERS, "id", request.param("discussid")) != null) {
            reply(data, request, response);
            return true;
        }
        if (request.pathEndsWith("/comic/hotreplylist")) {
            // the users who liked the wallpaper, for the row of avatars
            JsonArray likers = new JsonArray();
            for (String mark : data.marks(WALLPAPER_PRAISE)) {
                String[] userAndWallpaper = mark.split(":", 2);
                JsonObject user = data.find("users", "uid", userAndWallpaper[0]);
                if (userAndWallpaper[1].equals(request.param("discussid")) && user != null) {
                    JsonObject liker = new JsonObject();
                    liker.add("profileimageurl", user.get("profileimageurl"));
                    liker.add("screenname", user.get("screenname"));
                    likers.add(liker);
                }
            }
            response.ok(likers);
            return true;
        }
        if (request.pathEndsWith("/comic/discusspraise")) {
            praiseOrDownload(data, request, response);
            return true;
        }
        if (request.pathEndsWith("/comic/feedback")) {
            // a report of a post, reply or wallpaper (feedtype, feedbackdiscussid), kept with the other feedback
            JsonObject report = new JsonObject();
            for (String field : new String[] {"feedtype", "feedbackdiscussid"}) {
                report.addProperty(field, request.param(field, ""));
            }
            response.ok(data.add("feedbacks", "id", report));
            return true;
        }
        if (request.pathEndsWith("/comic/videolist")) {
            response.ok(withoutEpisodes(Data.page(data.list(VIDEOS), pageNo, pageSize)));
            return true;
        }
        if (request.pathEndsWith("/comic/detail")) {
            // an animation special ("specialid") or subject ("subjectid") and its animations
            JsonArray videos = data.list(VIDEOS);
            if (request.param("specialid") != null) {
                videos = Data.where(videos, "specialid", request.param("specialid"));
            } else if (request.param("subjectid") != null) {
                videos = Data.where(videos, "subjectid", request.param("subjectid"));
            }
            response.ok(withoutEpisodes(Data.page(videos, pageNo, pageSize)));
            return true;
        }
        if (request.pathEndsWith("/comic/videodetail")) {
            JsonObject video = data.find(VIDEOS, "id", request.param("vedioid"));
            if (video == null) {
                response.fail(404, "no such video");
            } else {
                JsonObject detail = video.deepCopy();
                detail.remove("episodes");
                response.ok(detail);
            }
            return true;
        }
        if (request.pathEndsWith("/comic/videoplaylist")) {
            JsonObject video = data.find(VIDEOS, "id", request.param("vedioid"));
            response.ok(video == null ? new JsonArray() : Data.page(video.getAsJsonArray("episodes"), pageNo, pageSize));
            return true;
        }
        if (request.pathEndsWith("/comic/albumlist") || request.pathEndsWith("/comic/toplist")
                || (request.pathEndsWith("/comic/search") && request.param("keyWord") != null)) {
            // the video partner's album lists, in its own wrapper
            JsonArray albums = data.list(ALBUMS);
            if (request.param("keyWord") != null) {
                albums = Data.search(albums, request.param("keyWord"), "albumName");
            }
            if (request.pathEndsWith("/comic/toplist")) {
                albums = Data.slice(albums, 0, request.intParam("limit", 50));
            } else {
                albums = Data.page(albums, request.intParam("pageNo", 1), request.intParam("pageSize", 20));
            }
            partnerOk(response, albums);
            return true;
        }
        if (request.pathEndsWith("/comic/videoinfo")) {
            JsonObject video = null;
            for (JsonElement element : data.list(ALBUMS)) {
                for (JsonElement tvId : element.getAsJsonObject().getAsJsonArray("tvIds")) {
                    if (tvId.getAsString().equals(request.param("tvId"))) {
                        video = element.getAsJsonObject();
                    }
                }
            }
            if (video == null) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("code", "A00001");
                response.json(wrapper);
                return true;
            }
            JsonObject info = new JsonObject();
            info.add("commonSwf", video.get("commonSwf"));
            info.add("html5PlayUrl", video.get("html5PlayUrl"));
            JsonArray controls = new JsonArray();
            JsonObject control = new JsonObject();
            control.addProperty("platformId", "15");
            control.addProperty("availableStatus", "1");
            control.addProperty("cooperationAllowed", Data.text(video, "commonSwf").isEmpty() ? "0" : "1");
            controls.add(control);
            info.add("playControls", controls);
            partnerOk(response, info);
            return true;
        }
        if (request.pathEndsWith("/comic/gamelist")) {
            response.ok(Data.page(data.list(GAMES), pageNo, pageSize));
            return true;
        }
        if (request.pathEndsWith("/comic/gamedetail")) {
            JsonObject game = data.find(GAMES, "id", request.param("id"));
            if (game == null) {
                response.fail(404, "no such game");
            } else {
                response.ok(game);
            }
            return true;
        }
        if (request.path.startsWith("/apk/") && request.pathEndsWith(".apk")) {
            // a game's apk: the one small placeholder file for every game
            response.bytes("application/vnd.android.package-archive",
                    Files.readAllBytes(new File(Data.dir(), "extras_game.apk").toPath()));
            return true;
        }
        if (request.pathEndsWith("/stamp/getpackagelist")) {
            response.ok(data.list(STAMPS));
            return true;
        }
        return false;
    }

    /** discusstype "3" counts a download; "1" likes (praisetype "0") or unlikes (praisetype "1") for userid. */
    private static void praiseOrDownload(Data data, Request request, Response response) {
        JsonObject wallpaper = data.find(WALLPAPERS, "id", request.param("discussid"));
        if (wallpaper == null) {
            response.fail(404, "该壁纸已被删除");
            return;
        }
        if ("3".equals(request.param("discusstype"))) {
            data.increment(wallpaper, "downloadnum", 1);
            response.ok("");
            return;
        }
        String userId = request.param("userid", "");
        if (userId.isEmpty()) {
            response.fail(401, "请先登录");
            return;
        }
        boolean like = !"1".equals(request.param("praisetype"));
        String key = userId + ":" + Data.text(wallpaper, "id");
        if (data.marked(WALLPAPER_PRAISE, key) != like) {
            data.mark(WALLPAPER_PRAISE, key, like);
            data.increment(wallpaper, "praisenum", like ? 1 : -1);
        }
        response.ok("");
    }

    /** A reply to a wallpaper (the reply screen's form), kept with its replies and counted on it. */
    private static void reply(Data data, Request request, Response response) {
        JsonObject wallpaper = data.find(WALLPAPERS, "id", request.param("discussid"));
        JsonObject user = data.find("users", "uid", request.param("userid"));
        String content = request.param("content", "").trim();
        if (user == null || content.isEmpty()) {
            response.fail(400, user == null ? "not logged in" : "empty reply");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("discussid", wallpaper.get("id"));
        reply.add("userid", user.get("uid"));
        reply.add("screenname", user.get("screenname"));
        reply.add("profileimageurl", user.get("profileimageurl"));
        reply.addProperty("replyuserid", request.param("replyuserid", ""));
        reply.addProperty("content", content);
        reply.addProperty("toptype", "0");
        reply.addProperty("createtime", DiscussHandler.now());
        data.add(WALLPAPER_REPLIES, "id", reply);
        data.increment(wallpaper, "replycount", 1);
        JsonObject info = new JsonObject();
        info.add("id", reply.get("id"));
        response.ok(info);
    }

    private static JsonArray withoutEpisodes(JsonArray videos) {
        for (JsonElement video : videos) {
            video.getAsJsonObject().remove("episodes");
        }
        return videos;
    }

    private static void partnerOk(Response response, JsonElement data) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("code", "A00000");
        wrapper.add("data", data);
        response.json(wrapper);
    }
}
