// Stand-in for the app's backend: the paths that the shop part's jobs call (search, hot words, the comic lists
// behind categories, filters and subjects, recommended authors and booklists; the feedback users send).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ShopHandler implements Handler {

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (path.endsWith("/comic/hotsearch") || path.endsWith("/comic/hotwords")) {
            // the hot search words (the post search screen asks for them as hotwords)
            JsonObject info = new JsonObject();
            info.add("hotWordsList", data.list("shop_hotwords"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/recommendsubject")) {
            // the subjects of the search screen's grid, each with the cover of its best read comic
            JsonArray subjects = new JsonArray();
            for (JsonElement element : data.list("subjects")) {
                JsonObject subject = element.getAsJsonObject();
                JsonArray comics = Data.sortBy(Data.where(data.list("comics"), "subjectid", Data.text(subject, "subject_id")),
                        "clickcount", true);
                JsonObject bean = new JsonObject();
                bean.add("subjectid", subject.get("subject_id"));
                bean.add("name", subject.get("subject_name"));
                bean.add("coverurl", comics.size() > 0 ? comics.get(0).getAsJsonObject().get("coverurl") : null);
                bean.add("cover2url", bean.get("coverurl"));
                subjects.add(bean);
            }
            JsonObject info = new JsonObject();
            info.add("subjects", subjects);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/searchindex") || path.endsWith("/comic/searchbookauthor")) {
            // comics whose name (type 0), author (type 1) or either (type 2, the default) holds the keyword;
            // searchindex gives the first ten as suggestions, searchbookauthor one page from pindex 0
            String type = request.param("type", "2");
            String[] fields = "0".equals(type) ? new String[] {"name"} : "1".equals(type) ? new String[] {"author"}
                    : new String[] {"name", "author", "subject"};
            String keyword = request.param("name", "");
            JsonArray found = keyword.trim().isEmpty() ? new JsonArray() : Data.search(data.list("comics"), keyword, fields);
            JsonArray page = path.endsWith("/comic/searchindex") ? Data.slice(found, 0, 10)
                    : Data.page(found, request.intParam("pindex", 0), request.intParam("psize", 10), 0);
            JsonArray items = new JsonArray();
            for (JsonElement element : page) {
                items.add(searchItem(element.getAsJsonObject()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalcount", String.valueOf(found.size()));
            result.add("items", items);
            JsonObject info = new JsonObject();
            info.add("data", result);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/comicslist_v2") || path.endsWith("/comic/specialcomics")) {
            JsonObject info = new JsonObject();
            info.add("comicsList", comicsList(data, fields(request)));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/addfeedback")) {
            // a user's feedback on the app, a book or a search (sent as URL-encoded JSON) is kept with the others
            JsonObject feedback = new JsonObject();
            for (String field : new String[] {"feedtype", "content", "version", "qq", "mobile"}) {
                feedback.addProperty(field, request.param(field, ""));
            }
            response.ok(data.add("feedbacks", "id", feedback));
            return true;
        }
        if (path.endsWith("/comic/getfirstrecommend")) {
            // the comics offered to a new user to put on the shelf: the most read ones
            JsonObject info = new JsonObject();
            info.add("list", comicsList(data, new HashMap<String, String>(java.util.Collections.singletonMap("sort", "4"))));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/bookdetail")) {
            // one book (a comic's source) by its book id, in the fields of MhdBookBean
            JsonObject comic = data.find("comics", "bookid", request.param("bookid"));
            if (comic == null) {
                response.fail(404, "no such book");
                return true;
            }
            JsonObject book = new JsonObject();
            book.add("bigbook_id", comic.get("bigbookid"));
            book.add("storeBookId", comic.get("bookid"));
            book.add("title", comic.get("name"));
            book.add("author", comic.get("author"));
            book.add("cover", comic.get("coverurl"));
            book.add("gradescore", comic.get("gradescore"));
            book.add("progresstype", comic.get("progresstype"));
            book.add("bigbookview", comic.get("clickcount"));
            book.addProperty("superscript", "");
            // its source (one here) with the last update, counted from the comic's own chapters
            JsonObject source = new JsonObject();
            source.add("_id", comic.get("bookid"));
            source.addProperty("chaptersCount", Data.where(data.list("chapters"), "bookid", Data.text(comic, "bigbookid")).size());
            source.add("updated", comic.get("updatetime"));
            source.add("updatemessage", comic.get("lastpartname"));
            JsonArray sources = new JsonArray();
            sources.add(source);
            book.add("comicssource", sources);
            response.ok(book);
            return true;
        }
        if (path.endsWith("/comic/speciallist") || path.endsWith("/comic/recommendspecial")) {
            // the booklists: the albums of the bookshop, each with the cover of its first comic; the selected
            // specials of the category screen (recommendspecial) are the same albums with a number for an id
            JsonObject info = new JsonObject();
            info.add("specials", specials(data, path.endsWith("/comic/recommendspecial")));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/specialdetail")) {
            // one booklist's header: its title, cover, description and how often it was collected
            JsonObject album = data.find("albums", "id", request.param("specialid"));
            if (album == null) {
                response.fail(404, "no such booklist");
                return true;
            }
            JsonObject detail = new JsonObject();
            detail.add("title", album.get("name"));
            detail.add("coverurl", firstCover(data, album));
            detail.add("description", album.get("name"));
            detail.addProperty("collectcount", String.valueOf(Data.number(album, "collectcount", 0)));
            detail.addProperty("screenname", "");
            detail.add("targetmethod", album.get("targetmethod"));
            detail.add("targetargument", album.get("targetargument"));
            JsonArray description = new JsonArray();
            description.add(detail);
            JsonObject info = new JsonObject();
            info.addProperty("specialdescription", description.toString());
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/searchcircle")) {
            // the circles whose name or description holds the keyword
            String keyword = request.param("name", "");
            JsonObject info = new JsonObject();
            info.add("circles", keyword.trim().isEmpty() ? new JsonArray() : Data.search(data.list("circles"), keyword, "name", "description"));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/bookstorerecommend")) {
            // the bookshop's recommend page: the bookshop banners on top, then a section per album, its style
            // taking turns (big cover, ranking, covers); the girls' page ("sex" 5) lists the albums the other way round
            JsonObject info = new JsonObject();
            JsonArray top = new JsonArray();
            for (JsonElement advert : Data.where(data.list("adverts"), "adgroupid", "7")) {
                top.add(Data.pick(advert.getAsJsonObject(), "id", "title", "imageurl", "targetmethod", "targetargument"));
            }
            info.add("top", top);
            JsonArray albums = data.list("albums");
            JsonArray sections = new JsonArray();
            String[] styles = {"5", "3", "10"};
            for (int i = 0; i < albums.size(); i++) {
                JsonObject album = albums.get("5".equals(request.param("sex")) ? albums.size() - 1 - i : i).getAsJsonObject();
                Map<String, String> special = new HashMap<String, String>();
                special.put("special", Data.text(album, "id"));
                special.put("sort", "4");
                JsonObject section = new JsonObject();
                section.add("title", album.get("name"));
                section.addProperty("style", styles[i % styles.length]);
                section.addProperty("more", true);
                section.addProperty("change", i == 0);
                section.add("books", comicsList(data, special));
                sections.add(section);
            }
            info.add("sections", sections);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/rank")) {
            // a user's level: level, experience, what each task was done today and the privileges of the levels
            JsonObject user = data.find("users", "uid", request.param("userid"));
            int level = user == null ? 0 : Data.number(user, "userlevel", 0);
            JsonObject times = new JsonObject();
            times.addProperty("signtimes", data.marked("shop_signin", Data.today(request.param("userid", ""))) ? "1" : "0");
            for (String task : new String[] {"blogtimes", "readtimes", "sharetimes", "fullinfotask", "followtask"}) {
                times.addProperty(task, "0");
            }
            JsonObject info = new JsonObject();
            info.addProperty("level", String.valueOf(level));
            info.add("exptimes", times);
            info.add("rolelist", data.list("shop_roles"));
            info.addProperty("expvalue", String.valueOf(level * 100));
            info.addProperty("nextlevel", String.valueOf(level + 1));
            info.addProperty("nextlevelexp", String.valueOf((level + 1) * 100));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/signin") && request.param("userid") != null) {
            // the day's sign-in: a present of 5 the first time that day, -1 (signed already) after that
            JsonObject user = data.find("users", "uid", request.param("userid"));
            if (user == null) {
                response.fail(404, "no such user");
                return true;
            }
            boolean first = !data.marked("shop_signin", Data.today(Data.text(user, "uid")));
            data.mark("shop_signin", Data.today(Data.text(user, "uid")), true);
            JsonObject info = new JsonObject();
            info.addProperty("present", first ? "5" : "-1");
            info.addProperty("days", "1");
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/comicssource")) {
            // the sources of a comic (one here): its book id, parts and last update
            JsonObject comic = data.find("comics", "bigbookid", fields(request).get("bigbookid"));
            if (comic == null) {
                response.fail(404, "no such comic");
                return true;
            }
            JsonObject source = new JsonObject();
            source.add("book_id", comic.get("bookid"));
            source.add("totalpart", comic.get("totalpart"));
            source.add("updatedate", comic.get("updatetime"));
            source.add("updatemessage", comic.get("lastpartname"));
            source.add("progresstype", comic.get("progresstype"));
            source.addProperty("source_name", "");
            source.addProperty("lastselect", "0");
            JsonArray sources = new JsonArray();
            sources.add(source);
            JsonObject info = new JsonObject();
            info.add("comicssource", sources);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/recommendauthor_v2")) {
            JsonArray authors = new JsonArray();
            for (JsonElement element : data.list("shop_authors")) {
                JsonObject author = element.getAsJsonObject().deepCopy();
                int works = Data.where(data.list("comics"), "author", Data.text(author, "name")).size();
                author.addProperty("totalbook", works);
                author.addProperty("totalbigbook", works);
                authors.add(author);
            }
            JsonObject info = new JsonObject();
            info.add("authors", authors);
            response.ok(info);
            return true;
        }
        return false;
    }

    /** The request's fields: query, form or JSON body, also a JSON body sent URL-encoded. */
    private static Map<String, String> fields(Request request) {
        Map<String, String> fields = new HashMap<String, String>(request.params);
        String body = request.body.trim();
        if (body.startsWith("%7B") || body.startsWith("%7b")) {
            try {
                JsonObject object = JsonParser.parseString(URLDecoder.decode(body, "UTF-8")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : object.entrySet()) {
                    fields.put(field.getKey(), field.getValue().getAsString());
                }
            } catch (Exception notJson) {
                // not an encoded JSON body: the params stand
            }
        }
        return fields;
    }

    /**
     * One page (pageno from 1) of the comics, filtered by subject (id), progresstype, keyword (in the name, author
     * or subject) and special (an album's target or id, else a subject id), sorted by sort: 0 recommended (best rated), 4 most read, 5 finished first by reads, 1/2 newest.
     */
    private static JsonArray comicsList(Data data, Map<String, String> fields) {
        JsonArray comics = data.list("comics");
        String special = fields.get("special");
        if (special != null && !special.isEmpty()) {
            JsonObject album = data.find("albums", "targetargument", special);
            if (album == null) {
                album = data.find("albums", "id", special);
            }
            if (album != null) {
                comics = data.albumComics(album);
            } else {
                comics = Data.where(comics, "subjectid", special);
            }
        }
        comics = Data.where(comics, "subjectid", fields.get("subject"));
        comics = Data.where(comics, "progresstype", fields.get("progresstype"));
        comics = Data.search(comics, fields.get("keyword"), "name", "author", "subject");
        String sort = fields.get("sort") == null ? "0" : fields.get("sort");
        comics = "4".equals(sort) || "5".equals(sort) ? Data.sortBy(comics, "clickcount", true)
                : "1".equals(sort) || "2".equals(sort) ? Data.sortBy(comics, "updatetime", true)
                : Data.sortBy(comics, "gradescore", true);
        int pageNo = Data.number(fields.get("pageno"), 1);
        int pageSize = Data.number(fields.get("pagesize"), 10);
        JsonArray page = new JsonArray();
        for (JsonElement element : Data.page(comics, pageNo, pageSize)) {
            JsonObject comic = element.getAsJsonObject();
            JsonObject book = new JsonObject();
            book.add("bigbook_id", comic.get("bigbookid"));
            book.add("bookstore_id", comic.get("bookid"));
            book.add("book_id", comic.get("bookid"));
            book.add("bigbook_name", comic.get("name"));
            book.add("book_name", comic.get("name"));
            book.add("bigbook_author", comic.get("author"));
            book.add("book_author", comic.get("author"));
            book.add("coverurl", comic.get("coverurl"));
            book.add("key_name", comic.get("lastpartname"));
            book.add("lastpartname", comic.get("lastpartname"));
            book.add("subject_name", comic.get("subject"));
            book.add("bigbookview", comic.get("clickcount"));
            book.add("progresstype", comic.get("progresstype"));
            book.add("gradescore", comic.get("gradescore"));
            book.add("totalpart", comic.get("totalpart"));
            book.add("brief", comic.get("brief"));
            page.add(book);
        }
        return page;
    }

    /** A comic in the fields of a search hit (HistorySearchBean). */
    private static JsonObject searchItem(JsonObject comic) {
        JsonObject item = new JsonObject();
        item.add("id", comic.get("bigbookid"));
        item.add("name", comic.get("name"));
        item.add("author", comic.get("author"));
        item.add("coverurl", comic.get("coverurl"));
        item.add("progresstype", comic.get("progresstype"));
        item.add("partnumber", comic.get("totalpart"));
        item.add("gradescore", comic.get("gradescore"));
        item.add("key_name", comic.get("lastpartname"));
        item.add("subject_name", comic.get("subject"));
        item.add("bigbookview", comic.get("clickcount"));
        item.add("updatedate", comic.get("updatetime"));
        item.addProperty("isbook", "1");
        return item;
    }

    /** The albums as booklists: specialid (a number when numberedIds), name and the cover of the first comic. */
    private static JsonArray specials(Data data, boolean numberedIds) {
        JsonArray specials = new JsonArray();
        for (JsonElement element : data.list("albums")) {
            JsonObject album = element.getAsJsonObject();
            JsonObject special = new JsonObject();
            if (numberedIds) {
                special.addProperty("specialid", Data.number(album, "id", 0));
            } else {
                special.add("specialid", album.get("id"));
            }
            special.add("name", album.get("name"));
            special.add("coverurl", firstCover(data, album));
            specials.add(special);
        }
        return specials;
    }

    private static JsonElement firstCover(Data data, JsonObject album) {
        JsonArray bookIds = album.getAsJsonArray("bookids");
        JsonObject comic = bookIds == null || bookIds.size() == 0 ? null : data.find("comics", "bigbookid", bookIds.get(0).getAsString());
        return comic == null ? null : comic.get("coverurl");
    }
}
