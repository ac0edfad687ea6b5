// Stand-in for the app's backend: the paths that the core part's jobs call (start: splash config, adverts, the
// main screen's first tab), and the placeholder images every part's URLs point at.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoreHandler implements Handler {

    /** the ad group of the start screen's advert (the welcome advert service asks for the same group) */
    private static final String SPLASH_AD_GROUP = "159";
    /** the adverts shown where an ad group has none of its own */
    private static final String DEFAULT_AD_GROUP = "0";
    /** how many books each recommendation list holds at most */
    private static final int RECOMMEND_COUNT = 6;

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (isImage(path)) {
            response.bytes("image/png", data.image(path.substring(path.lastIndexOf('/') + 1)));
            return true;
        }
        if (path.endsWith("/getproad") || path.endsWith("/comic/welcomead")) {
            // adverts of one ad group, as {"adlistjson": "<JSON text of the list>"} (the "...json" fields of this
            // backend hold JSON text)
            JsonObject info = new JsonObject();
            info.addProperty("adgroupid", request.param("adgroupid", ""));
            info.addProperty("adlistjson", adverts(data, request).toString());
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/enterappad") || path.endsWith("/comic/ad") || path.endsWith("/comic/adgroup")
                || path.endsWith("/comic/adurl") || path.endsWith("/comic/banner")) {
            // adverts of one ad group as the list itself
            response.ok(adverts(data, request));
            return true;
        }
        if (path.endsWith("/comic/config")) {
            // the app's settings, fetched at every start: a list of {"key", "content"} entries (ConfigStore keeps each)
            response.ok(data.list("config"));
            return true;
        }
        if (path.endsWith("/comic/skintab")) {
            response.ok(data.object("skintab"));
            return true;
        }
        if (path.endsWith("/advert/splash")) {
            // the start screen's adverts (the welcome ad group), in the advert module's own fields
            JsonArray adverts = new JsonArray();
            for (JsonElement element : Data.where(data.list("adverts"), "adgroupid", SPLASH_AD_GROUP)) {
                JsonObject advert = element.getAsJsonObject();
                JsonObject bean = new JsonObject();
                bean.add("id", advert.get("id"));
                bean.add("title", advert.get("title"));
                bean.add("coverUrl", advert.get("imageurl"));
                bean.addProperty("linkUrl", "");
                adverts.add(bean);
            }
            response.ok(adverts);
            return true;
        }
        if (path.endsWith("/advert/report")) {
            // a show or click of an advert: counted on the advert, once per advert and event when asked so
            JsonObject advert = data.find("adverts", "id", request.param("id"));
            if (advert == null) {
                response.fail(404, "no such advert");
                return true;
            }
            String event = request.param("event", "SHOW").toLowerCase();
            boolean first = !data.marked("advert_" + event, advert.get("id").getAsString());
            data.mark("advert_" + event, advert.get("id").getAsString(), true);
            if (first || !"1".equals(request.param("once"))) {
                data.increment(advert, event + "count", 1);
            }
            JsonObject info = new JsonObject();
            info.add(event + "count", advert.get(event + "count"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/freetime")) {
            // when the user's account was made (new users read free for a while)
            JsonObject user = data.find("users", "uid", request.param("id"));
            if (user == null) {
                response.fail(404, "no such user");
                return true;
            }
            JsonObject info = new JsonObject();
            info.add("id", user.get("uid"));
            info.add("newusertime", user.get("newusertime"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/uploadclicks")) {
            // the clicks counted on the device since the last upload: added to the comics' click counts
            int counted = 0;
            if (request.param("logs") != null) {
                for (JsonElement log : JsonParser.parseString(request.param("logs")).getAsJsonArray()) {
                    JsonObject comic = data.find("comics", "bigbookid", Data.text(log.getAsJsonObject(), "tagid"));
                    if (comic != null) {
                        data.increment(comic, "clickcount", Data.number(log.getAsJsonObject(), "clicknum", 0));
                        counted++;
                    }
                }
            }
            response.ok(String.valueOf(counted));
            return true;
        }
        if (path.endsWith("/comic/bigbookbybookid_v2")) {
            // old single-source book ids (kept on the device from earlier versions) to their comics
            JsonArray found = new JsonArray();
            if (request.param("bookids") != null) {
                for (JsonElement bookId : JsonParser.parseString(request.param("bookids")).getAsJsonArray()) {
                    JsonObject comic = data.find("comics", "bookid", bookId.getAsString());
                    if (comic != null) {
                        JsonObject pair = new JsonObject();
                        pair.add("bigbook_id", comic.get("bigbookid"));
                        pair.add("book_id", comic.get("bookid"));
                        found.add(pair);
                    }
                }
            }
            JsonObject info = new JsonObject();
            info.add("comic", found);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/gltj_v2")) {
            response.ok(recommendations(data, request));
            return true;
        }
        if (path.endsWith("/getalbumlist")) {
            response.ok(albums(data));
            return true;
        }
        if (path.endsWith("/comic/sorttypelist")) {
            JsonObject info = new JsonObject();
            info.add("subjectList", data.list("subjects"));
            info.add("scoreList", data.list("scores"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/comicslist")) {
            JsonObject info = new JsonObject();
            info.add("comicsList", comicsList(data, request));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/comicsupdateinfo")) {
            // the collected comics (a JSON array of {bookid, updatetime}) updated after the time the device holds
            JsonArray books = new JsonArray();
            for (JsonElement element : request.bodyArray()) {
                JsonObject held = element.getAsJsonObject();
                String bookId = held.has("bookid") ? held.get("bookid").getAsString() : "";
                JsonObject comic = data.comic(bookId);
                String since = held.has("updatetime") && !held.get("updatetime").isJsonNull() ? held.get("updatetime").getAsString() : "";
                if (comic != null && Data.text(comic, "updatetime").compareTo(since) > 0) {
                    JsonObject book = new JsonObject();
                    book.addProperty("bookid", bookId);
                    book.add("bookname", comic.get("name"));
                    book.add("updatetime", comic.get("updatetime"));
                    books.add(book);
                }
            }
            JsonObject info = new JsonObject();
            info.add("books", books);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/requestupdateinfo")) {
            // the newest release of the app (core_version.json); an empty type would mean there is none newer
            response.ok(data.object("core_version"));
            return true;
        }
        if (path.contains("/comic/logupload/")) {
            // an error log of a device (/comic/logupload/<type>/<platform>/<channel>/<version>): kept, and 10000 says so
            JsonObject log = new JsonObject();
            log.addProperty("path", path);
            log.addProperty("content", request.body);
            data.list("core_logs").add(log);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "10000");
            response.json(answer);
            return true;
        }
        if (path.endsWith("/comic/requestuserinfo")) {
            // the start screen refreshes the signed-in user (uid; empty when nobody is signed in)
            JsonObject user = data.find("users", "uid", request.param("uid", ""));
            if (user == null) {
                response.fail(404, "no such user");
            } else {
                JsonObject info = user.deepCopy();
                info.remove("password");
                response.ok(info);
            }
            return true;
        }
        if (path.startsWith("/app/") && path.endsWith(".apk")) {
            // the package of the newest release (core_version.json's packageurl), downloaded by the update service
            response.bytes("application/vnd.android.package-archive",
                    ("Comics Reader " + Data.text(data.object("core_version"), "versionnumber")).getBytes("UTF-8"));
            return true;
        }
        if (path.endsWith("/comic/pushmessage")) {
            // the message of the day pushed to every device (core_push.json), {} when there is none
            response.ok(data.object("core_push"));
            return true;
        }
        if (path.endsWith("/comic/updatelist")) {
            // the comics updated on one weekday (0 Sunday .. 6 Saturday), for the update calendar
            JsonArray books = new JsonArray();
            String weekday = request.param("weekday", "");
            for (JsonElement element : data.list("comics")) {
                JsonObject comic = element.getAsJsonObject();
                String date = Data.text(comic, "updatetime");
                if (date.length() >= 10 && weekday.equals(String.valueOf(
                        java.time.LocalDate.parse(date.substring(0, 10)).getDayOfWeek().getValue() % 7))) {
                    JsonObject book = new JsonObject();
                    book.add("bigbookid", comic.get("bigbookid"));
                    book.add("bigbookname", comic.get("name"));
                    book.add("lastpartname", comic.get("lastpartname"));
                    books.add(book);
                }
            }
            response.ok(books);
            return true;
        }
        return false;
    }

    /**
     * One page of the comics library, filtered by subject (id), progress and score (id of scores.json), ordered by
     * sort (1 most read, 2 newest, 3 best rated, 4 by name), in the fields the library list reads.
     */
    private static JsonArray comicsList(Data data, Request request) {
        JsonArray comics = Data.where(data.list("comics"), "subjectid", request.param("subject"));
        comics = Data.where(comics, "progresstype", request.param("progresstype"));
        JsonObject score = data.find("scores", "score_id", request.param("score"));
        if (score != null) {
            JsonArray rated = new JsonArray();
            for (JsonElement comic : comics) {
                if (Double.parseDouble(Data.text(comic.getAsJsonObject(), "gradescore")) >= score.get("min").getAsDouble()) {
                    rated.add(comic);
                }
            }
            comics = rated;
        }
        String sort = request.param("sort", "1");
        comics = "2".equals(sort) ? Data.sortBy(comics, "updatetime", true)
                : "3".equals(sort) ? Data.sortBy(comics, "gradescore", true)
                : "4".equals(sort) ? Data.sortBy(comics, "name", false)
                : Data.sortBy(comics, "clickcount", true);
        JsonArray page = new JsonArray();
        for (JsonElement element : Data.page(comics, request, 10)) {
            JsonObject comic = element.getAsJsonObject();
            JsonObject book = new JsonObject();
            book.add("bigbook_id", comic.get("bigbookid"));
            book.add("bigbook_name", comic.get("name"));
            book.add("bigbook_author", comic.get("author"));
            book.add("coverurl", comic.get("coverurl"));
            book.add("key_name", comic.get("lastpartname"));
            book.add("subject_name", comic.get("subject"));
            book.add("bigbookview", comic.get("clickcount"));
            book.add("progresstype", comic.get("progresstype"));
            // the same book under the names the library's list rows read (BookListItemAdapter)
            book.add("book_id", comic.get("bookid"));
            book.add("book_name", comic.get("name"));
            book.add("book_author", comic.get("author"));
            book.add("gradescore", comic.get("gradescore"));
            book.add("totalpart", comic.get("totalpart"));
            book.add("lastpartname", comic.get("lastpartname"));
            page.add(book);
        }
        return page;
    }

    /**
     * The adverts of the asked ad group (the default group "0" when the group has none), leaving out those whose
     * target method is above maxtargetmethod.
     */
    private static JsonArray adverts(Data data, Request request) {
        JsonArray adverts = Data.where(data.list("adverts"), "adgroupid", request.param("adgroupid", DEFAULT_AD_GROUP));
        if (adverts.size() == 0) {
            adverts = Data.where(data.list("adverts"), "adgroupid", DEFAULT_AD_GROUP);
        }
        int maxTargetMethod = request.intParam("maxtargetmethod", Integer.MAX_VALUE);
        JsonArray shown = new JsonArray();
        for (JsonElement advert : adverts) {
            if (Data.number(advert.getAsJsonObject(), "targetmethod", 0) <= maxTargetMethod) {
                shown.add(advert);
            }
        }
        return shown;
    }

    /**
     * Books the reader may like, given the books read or collected (bookid / bigbookid: lists of comic ids) and
     * optionally author and subject names: other comics of the same subjects, of the same authors, and the most
     * read comics.
     */
    private static JsonObject recommendations(Data data, Request request) {
        Set<String> given = new HashSet<String>();
        Set<String> subjects = new HashSet<String>(texts(request.param("subjectname")));
        Set<String> authors = new HashSet<String>(texts(request.param("authorname")));
        for (String field : new String[] {"bookid", "bigbookid"}) {
            for (String id : texts(request.param(field))) {
                JsonObject comic = data.find("comics", "bigbookid", id);
                if (comic != null) {
                    given.add(id);
                    subjects.add(Data.text(comic, "subject"));
                    authors.add(Data.text(comic, "author"));
                }
            }
        }
        JsonArray bySubject = new JsonArray();
        JsonArray byAuthor = new JsonArray();
        JsonArray top = new JsonArray();
        for (JsonElement element : Data.sortBy(data.list("comics"), "clickcount", true)) {
            JsonObject comic = element.getAsJsonObject();
            JsonObject book = new JsonObject();
            book.add("bigbook_id", comic.get("bigbookid"));
            book.add("bigbook_name", comic.get("name"));
            book.add("coverurl", comic.get("coverurl"));
            if (top.size() < RECOMMEND_COUNT) {
                top.add(book);
            }
            if (given.contains(Data.text(comic, "bigbookid"))) {
                continue;
            }
            if (subjects.contains(Data.text(comic, "subject")) && bySubject.size() < RECOMMEND_COUNT) {
                bySubject.add(book);
            }
            if (authors.contains(Data.text(comic, "author")) && byAuthor.size() < RECOMMEND_COUNT) {
                byAuthor.add(book);
            }
        }
        JsonObject info = new JsonObject();
        info.add("subjectBigBooks", bySubject);
        info.add("authorBigBooks", byAuthor);
        info.add("topBigBooks", top);
        return info;
    }

    /** The texts of a parameter that holds a JSON list (or one plain value); empty when missing. */
    private static List<String> texts(String value) {
        List<String> texts = new ArrayList<String>();
        if (value == null || value.isEmpty()) {
            return texts;
        }
        if (value.startsWith("[")) {
            for (JsonElement element : JsonParser.parseString(value).getAsJsonArray()) {
                if (!element.isJsonNull()) {
                    texts.add(element.getAsString());
                }
            }
        } else {
            texts.add(value);
        }
        return texts;
    }

    /** The bookshop's groups: each with its books as a JSON text in "bigbooksjson". */
    private static JsonArray albums(Data data) {
        JsonArray albums = new JsonArray();
        for (JsonElement element : data.list("albums")) {
            JsonObject album = element.getAsJsonObject();
            JsonArray books = new JsonArray();
            for (JsonElement comic : data.albumComics(album)) {
                books.add(Data.pick(comic.getAsJsonObject(), "bigbookid", "name", "coverurl", "progresstype", "lastpartname"));
            }
            JsonObject group = new JsonObject();
            group.add("name", album.get("name"));
            group.add("targetmethod", album.get("targetmethod"));
            group.add("targetargument", album.get("targetargument"));
            group.addProperty("bigbooksjson", books.toString());
            albums.add(group);
        }
        return albums;
    }

    private static boolean isImage(String path) {
        String lower = path.toLowerCase();
        return lower.startsWith("/img/") || lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
    }
}
