// Stand-in for the app's backend: the paths that the novel part's jobs call (the novel host's categories, lists, special lists,
// search, book, chapter lists and chapter texts; the user's bought chapters and novel shelf; novel chapter
// pricing (a range's paid chapters, free without any, its chapters' files served) and purchase, which always answers
// unpaid; bubble stories; the light novel list, detail, chapters
// and part texts; the partner reader's book list).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class NovelHandler implements Handler {

    /** The novel host's answers: {"code":200,"msg":"ok","data":<data>}. */
    private static void data(Response response, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        response.json(answer);
    }

    private static void refuse(Response response, int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        response.json(answer);
    }

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path.toLowerCase();
        JsonArray novels = data.list("novels");
        if (path.endsWith("/api/book/getgroupcategorys")) {
            // the categories the novels are in; a group name keeps the categories of the novels in that group
            String group = request.param("category", "");
            JsonArray inGroup = new JsonArray();
            for (JsonElement novel : novels) {
                JsonElement groups = novel.getAsJsonObject().get("groups");
                if (group.isEmpty() || groups != null && groups.getAsJsonArray().contains(new JsonPrimitive(group))) {
                    inGroup.add(novel);
                }
            }
            JsonArray categories = new JsonArray();
            for (Map.Entry<String, Integer> category : categories(inGroup).entrySet()) {
                categories.add(category(category.getKey(), category.getValue()));
            }
            data(response, categories);
            return true;
        }
        if (path.endsWith("/api/book/getcategory")) {
            String cv = request.param("cv", "");
            Integer count = categories(novels).get(cv);
            if (count == null) {
                refuse(response, 404, "no such category");
            } else {
                data(response, category(cv, count));
            }
            return true;
        }
        if (path.endsWith("/api/book/getbooksbycategory")) {
            // one page (pi from 1) of the category's novels, all novels for an empty cv; sort 0 puts the newest first,
            // 1 the most read
            JsonArray books = Data.sortBy(Data.where(novels, "category", request.param("cv", "")),
                    request.intParam("sort", 0) == 0 ? "updatetime" : "followers", true);
            JsonArray page = new JsonArray();
            for (JsonElement novel : Data.page(books, request.intParam("pi", 1), request.intParam("ps", 20))) {
                page.add(book(novel.getAsJsonObject()));
            }
            JsonObject result = new JsonObject();
            result.add("data", page);
            result.addProperty("totalcount", books.size());
            data(response, result);
            return true;
        }
        if (path.endsWith("/api/book/getbookbyid")) {
            JsonObject novel = data.find("novels", "id", request.param("bid", ""));
            if (novel == null) {
                refuse(response, 404, "no such novel");
            } else {
                data(response, story(novel, chapters(data, Data.text(novel, "id")).size()));
            }
            return true;
        }
        if (path.endsWith("/api/book/getvolumesnofilename")) {
            // count chapters of the novel from order number oid on
            String bid = request.param("bid", "");
            JsonArray chapters = chapters(data, bid);
            int from = request.intParam("oid", 1);
            int count = request.intParam("count", chapters.size());
            JsonArray parts = new JsonArray();
            for (JsonElement element : chapters) {
                JsonObject chapter = element.getAsJsonObject();
                int oid = Data.number(chapter, "index", 0);
                if (oid >= from && parts.size() < count) {
                    parts.add(part(chapter, oid == chapters.size()));
                }
            }
            data(response, parts);
            return true;
        }
        boolean chapterFile = path.matches("/\\d+/file/\\d+");
        if (path.endsWith("/api/book/getvolumefilename") || chapterFile) {
            // a chapter's text, by bid and oid or as the file that a price's chapter entry names (/<bid>/file/<chapter
            // id>); the last chapter of a novel is paid and nobody has bought it
            String[] file = path.split("/");
            String bid = chapterFile ? file[1] : request.param("bid", "");
            JsonArray chapters = chapters(data, bid);
            int oid = request.intParam("oid", 0);
            JsonObject chapter = null;
            for (JsonElement element : chapters) {
                if (chapterFile ? file[3].equals(Data.text(element.getAsJsonObject(), "id"))
                        : Data.number(element.getAsJsonObject(), "index", 0) == oid) {
                    chapter = element.getAsJsonObject();
                }
            }
            if (chapter == null) {
                response.status(404).text("no such chapter");
            } else if (Data.number(chapter, "index", 0) == chapters.size()) {
                response.status(402).text("unpaid");
            } else {
                response.bytes("text/plain; charset=utf-8", Data.text(chapter, "content").getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        if (path.endsWith("/api/book/searchbookthink")) {
            JsonArray names = new JsonArray();
            for (JsonElement novel : Data.slice(Data.search(novels, request.param("keyword", ""), "name", "author"), 0,
                    request.intParam("ps", 10))) {
                names.add(Data.text(novel.getAsJsonObject(), "name"));
            }
            data(response, names);
            return true;
        }
        if (path.endsWith("/api/book/searchbook")) {
            // exact: the novels named as the keyword (first page only); blur: one page of the others that hold it
            String keyword = request.param("keyword", "").trim();
            JsonArray exact = new JsonArray();
            JsonArray others = new JsonArray();
            if (!keyword.isEmpty()) {
                for (JsonElement novel : Data.search(novels, keyword, "name", "author")) {
                    (keyword.equals(Data.text(novel.getAsJsonObject(), "name")) ? exact : others).add(novel);
                }
            }
            int pageIndex = request.intParam("pi", 1);
            JsonObject found = new JsonObject();
            found.add("exact", books(pageIndex <= 1 ? exact : new JsonArray()));
            found.add("blur", books(Data.page(others, pageIndex, request.intParam("ps", 20))));
            JsonObject result = new JsonObject();
            result.add("data", found);
            data(response, result);
            return true;
        }
        if (path.endsWith("/api/user/adduserbookshelf")) {
            String uid = request.param("user_id", "");
            String bid = request.param("book_id", "");
            if (uid.isEmpty() || data.find("novels", "id", bid) == null) {
                refuse(response, 400, "no such user or novel");
            } else {
                data.mark("novel_shelf", uid + ":" + bid, true);
                data(response, Data.value("ok"));
            }
            return true;
        }
        if (path.endsWith("/usernovelorder/getusernovelchapters")) {
            // the chapters the user has bought: none, purchases always answer unpaid
            JsonObject info = new JsonObject();
            info.add("chapters", new JsonArray());
            data(response, info);
            return true;
        }
        if (path.endsWith("/comic/gettopicbooks")) {
            // count novels of a special list from the startindex-th on (from 1)
            JsonArray inSpecial = Data.where(novels, "specialid", request.param("specialid", "-"));
            JsonArray books = new JsonArray();
            for (JsonElement element : Data.slice(inSpecial, request.intParam("startindex", 1) - 1, request.intParam("count", 10))) {
                JsonObject novel = element.getAsJsonObject();
                JsonObject book = specialBook(novel);
                book.add("summary", novel.get("brief"));
                book.addProperty("words", Data.number(novel, "wordcount", 0));
                books.add(book);
            }
            response.ok(books);
            return true;
        }
        if (path.endsWith("/comic/getspeciallist")) {
            // a page (pageno from 1) of the novels of a special list: novelid, name, author, coverurl
            JsonArray books = new JsonArray();
            for (JsonElement element : Data.page(Data.where(novels, "specialid", request.param("specialid", "-")), request, 10)) {
                books.add(specialBook(element.getAsJsonObject()));
            }
            response.ok(books);
            return true;
        }
        if (path.endsWith("/api/bubble/categories")) {
            data(response, data.list("novel_bubble_categories"));
            return true;
        }
        if (path.endsWith("/api/bubble/list")) {
            // the bubble stories of a category, else of a special list
            String category = request.param("categoryid", "");
            JsonArray stories = category.isEmpty() ? Data.where(data.list("novel_bubbles"), "specialid", request.param("specialid", ""))
                    : Data.where(data.list("novel_bubbles"), "categoryid", category);
            data(response, stories);
            return true;
        }
        if (path.endsWith("/comic/lightbooklist")) {
            // the light novels, pageno from 1
            JsonArray books = new JsonArray();
            for (JsonElement element : Data.page(novels, request, 20)) {
                JsonObject novel = element.getAsJsonObject();
                JsonObject book = lightBook(novel);
                book.addProperty("lastchaptername", lastChapterName(chapters(data, Data.text(novel, "id"))));
                books.add(book);
            }
            response.ok(books);
            return true;
        }
        if (path.endsWith("/comic/lightbookinfo")) {
            JsonObject novel = data.find("novels", "id", request.param("lightbookid", ""));
            if (novel == null) {
                response.fail(404, "no such novel");
                return true;
            }
            JsonArray chapters = chapters(data, Data.text(novel, "id"));
            JsonObject info = lightBook(novel);
            info.addProperty("description", Data.text(novel, "brief"));
            info.addProperty("updatetime", Data.text(novel, "updatetime"));
            info.addProperty("totalchapter", String.valueOf(chapters.size()));
            info.addProperty("lastchaptername", lastChapterName(chapters));
            info.addProperty("progresstype", "1".equals(Data.text(novel, "status")) ? "1" : "0");
            info.addProperty("score", "4.5");
            info.addProperty("bestdiscuss", "");
            info.addProperty("adgroupid", "");
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/lightchapterlist")) {
            // the chapters (one part each, its text at /comic/lightpart); sort 1 puts the last chapter first
            String bid = request.param("lightbookid", "");
            JsonArray chapters = chapters(data, bid);
            if ("1".equals(request.param("sort", "0"))) {
                chapters = Data.sortBy(chapters, "index", true);
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : chapters) {
                JsonObject chapter = element.getAsJsonObject();
                JsonObject part = new JsonObject();
                part.addProperty("partid", Data.text(chapter, "id"));
                part.addProperty("partname", Data.text(chapter, "name"));
                part.addProperty("partindex", "1");
                part.addProperty("lightfileurl", "http://novel-api.example/comic/lightpart?id=" + Data.text(chapter, "id"));
                JsonArray parts = new JsonArray();
                parts.add(part);
                JsonObject item = new JsonObject();
                item.addProperty("chapterid", Data.text(chapter, "id"));
                item.addProperty("chaptername", Data.text(chapter, "name"));
                item.addProperty("chapterindex", Data.text(chapter, "index"));
                item.add("partList", parts);
                list.add(item);
            }
            response.ok(list);
            return true;
        }
        if (path.endsWith("/comic/lightpart")) {
            // a part's content: a bare array of rows, one a paragraph; the last chapter of a novel is paid and
            // nobody has bought it
            JsonObject chapter = data.find("novel_chapters", "id", request.param("id", ""));
            if (chapter != null && Data.number(chapter, "index", 0) == chapters(data, Data.text(chapter, "bookid")).size()) {
                response.status(402).text("unpaid");
                return true;
            }
            JsonArray rows = new JsonArray();
            if (chapter != null) {
                for (String paragraph : Data.text(chapter, "content").split("\n")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("text", paragraph);
                    rows.add(row);
                }
            }
            response.json(rows);
            return true;
        }
        if (path.endsWith("/comic/requestprecalc")) {
            // the price of the chosen chapters (partsize of them from oid on): one coin a paid chapter (the last one), the
            // range free when none is paid; with the chapters and their files (served at /<bid>/file/<chapter id>)
            String bid = request.param("bid", "");
            JsonArray chapters = chapters(data, bid);
            int from = request.intParam("oid", 1);
            int to = from + Math.max(1, request.intParam("partsize", 1)) - 1;
            int paid = 0;
            JsonArray parts = new JsonArray();
            for (JsonElement element : chapters) {
                JsonObject chapter = element.getAsJsonObject();
                int oid = Data.number(chapter, "index", 0);
                if (oid >= from && oid <= to) {
                    paid += oid == chapters.size() ? 1 : 0;
                    JsonObject part = new JsonObject();
                    part.addProperty("cid", Data.text(chapter, "id"));
                    part.addProperty("coid", String.valueOf(oid));
                    part.addProperty("cname", Data.text(chapter, "name"));
                    part.addProperty("price", oid == chapters.size() ? "1" : "0");
                    part.addProperty("file", Data.text(chapter, "id"));
                    parts.add(part);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("bookid", bid);
            info.addProperty("host", "novel-api.example");
            info.addProperty("ismonthly", "0");
            info.addProperty("amount", String.valueOf(paid));
            info.addProperty("calculatedamount", String.valueOf(paid));
            info.addProperty("vipdiscount", "1");
            info.addProperty("isfree", paid == 0 ? 1 : 0);
            info.add("chapters", parts);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/requestpayconfig")) {
            // the purchase rules the pay sheet explains (key PurchaseConfig), with the other settings
            response.ok(data.list("config"));
            return true;
        }
        if (path.endsWith("/comic/buypart")) {
            // the stand-in billing: the purchase is refused (status 2), nothing is bought
            JsonObject info = new JsonObject();
            info.addProperty("status", "2");
            info.addProperty("bookid", request.param("bid", ""));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/outside/book-list")) {
            // the partner reader's book list: {"ok":true,"books":[{_id, title, shortIntro, latelyFollower, cover}]}
            JsonArray books = new JsonArray();
            for (JsonElement element : novels) {
                JsonObject novel = element.getAsJsonObject();
                JsonObject book = new JsonObject();
                book.add("_id", novel.get("id"));
                book.add("title", novel.get("name"));
                book.add("shortIntro", novel.get("brief"));
                book.add("latelyFollower", novel.get("followers"));
                book.add("cover", novel.get("coverurl"));
                books.add(book);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ok", true);
            answer.add("books", books);
            response.json(answer);
            return true;
        }
        return false;
    }

    /** Each category name with how many novels are in it, in order of first appearance. */
    private static Map<String, Integer> categories(JsonArray novels) {
        Map<String, Integer> categories = new LinkedHashMap<String, Integer>();
        for (JsonElement novel : novels) {
            String name = Data.text(novel.getAsJsonObject(), "category");
            categories.put(name, categories.getOrDefault(name, 0) + 1);
        }
        return categories;
    }

    /** A light novel: id, name, author, coverurl. */
    private static JsonObject lightBook(JsonObject novel) {
        JsonObject book = new JsonObject();
        book.addProperty("id", Data.text(novel, "id"));
        book.addProperty("name", Data.text(novel, "name"));
        book.addProperty("author", Data.text(novel, "author"));
        book.addProperty("coverurl", Data.text(novel, "coverurl"));
        return book;
    }

    /** The name of the last of a novel's chapters, "" when it has none. */
    private static String lastChapterName(JsonArray chapters) {
        return chapters.size() == 0 ? "" : Data.text(chapters.get(chapters.size() - 1).getAsJsonObject(), "name");
    }

    /** A novel of a special list: novelid, name, author, coverurl. */
    private static JsonObject specialBook(JsonObject novel) {
        JsonObject book = new JsonObject();
        book.add("novelid", novel.get("id"));
        book.add("name", novel.get("name"));
        book.add("author", novel.get("author"));
        book.add("coverurl", novel.get("coverurl"));
        return book;
    }

    private static JsonObject category(String name, int count) {
        JsonObject category = new JsonObject();
        category.addProperty("cv", name);
        category.addProperty("cn", name);
        category.addProperty("bc", count);
        return category;
    }

    private static JsonArray chapters(Data data, String bid) {
        return Data.sortBy(Data.where(data.list("novel_chapters"), "bookid", bid), "index", false);
    }

    private static JsonArray books(JsonArray novels) {
        JsonArray books = new JsonArray();
        for (JsonElement novel : novels) {
            books.add(book(novel.getAsJsonObject()));
        }
        return books;
    }

    /** A novel in a list: bid, bn (name), au, fm (cover), sm (summary), bt (category). */
    private static JsonObject book(JsonObject novel) {
        JsonObject book = new JsonObject();
        book.addProperty("bid", Data.number(novel, "id", 0));
        book.addProperty("bn", Data.text(novel, "name"));
        book.addProperty("au", Data.text(novel, "author"));
        book.addProperty("fm", Data.text(novel, "coverurl"));
        book.addProperty("sm", Data.text(novel, "brief"));
        book.addProperty("bt", Data.text(novel, "category"));
        book.addProperty("lvct", Data.number(novel, "totalchapter", 0));
        return book;
    }

    /** A novel's detail: the list fields and its word count, state and chapter count (ibvo); paid by chapter. */
    private static JsonObject story(JsonObject novel, int chapterCount) {
        JsonObject story = book(novel);
        story.addProperty("bid", Data.text(novel, "id"));
        story.addProperty("ws", Data.number(novel, "wordcount", 0));
        story.addProperty("bs", Data.number(novel, "status", 0));
        story.addProperty("es", "1".equals(Data.text(novel, "status")) ? "e" : "s");
        story.addProperty("ibvo", chapterCount);
        story.addProperty("vlut", Data.text(novel, "updatetime"));
        story.addProperty("uat", "chapter");
        story.addProperty("ivippay", 1);
        story.addProperty("iamtpay", 0);
        return story;
    }

    /** A chapter in a chapter list; isc 1 marks the paid one. */
    private static JsonObject part(JsonObject chapter, boolean paid) {
        JsonObject part = new JsonObject();
        part.addProperty("vid", Data.number(chapter, "id", 0));
        part.addProperty("bid", Data.number(chapter, "bookid", 0));
        part.addProperty("vn", Data.text(chapter, "name"));
        part.addProperty("oid", Data.number(chapter, "index", 0));
        part.addProperty("ws", Data.text(chapter, "content").length());
        part.addProperty("isc", paid ? 1 : 0);
        part.addProperty("ivippay", "1");
        part.addProperty("iamtpay", "0");
        return part;
    }
}
