// Stand-in for the app's backend: the paths that the reader part's jobs call (a comic's detail, its sources, a
// source's part list, a part's pages; the detail and read-record calls of the newer reader; the update checks of the
// bookrack and of the cloud shelf; the user's collection and cloud shelf; the update times of the bookrack's
// downloaded books; the newer reader's part pages, and the price and purchase of a paid part, which always answer
// unpaid).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReaderHandler implements Handler {

    /** the cloud shelf entries (CloudBookBean) of the collect marks, by "<uid>:<bigbookid>" */
    private static final String CLOUD_BOOKS = "reader_cloudbooks";

    @Override
    public boolean handle(Request request, Response response) throws IOException {
        Data data = Data.get();
        String path = request.path;
        if (path.endsWith("/comic/comicsdetail_v2")) {
            // a big book's detail: info.comicsdetail is a list holding the one book
            JsonObject comic = data.find("comics", "bigbookid", request.param("bigbookid", ""));
            if (comic == null) {
                response.fail(404, "no such comic");
                return true;
            }
            JsonArray details = new JsonArray();
            details.add(bigBook(comic));
            JsonObject info = new JsonObject();
            info.add("comicsdetail", details);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/bigbooksource_v3")) {
            // the sources of a big book (here one: the comic's own source book)
            JsonObject comic = data.find("comics", "bigbookid", request.param("bigbookid", ""));
            JsonArray sources = new JsonArray();
            if (comic != null) {
                sources.add(source(comic, data));
            }
            JsonObject info = new JsonObject();
            info.add("comicssource", sources);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/downloadcomicsview_v3")) {
            // a source book's parts, last part first (the readers look the next part up toward index 0)
            JsonObject comic = data.find("comics", "bookid", request.param("bookid", ""));
            if (comic == null) {
                response.fail(404, "no such book");
                return true;
            }
            JsonArray parts = new JsonArray();
            for (JsonElement element : Data.sortBy(chapters(data, comic), "partnumber", true)) {
                parts.add(part(element.getAsJsonObject(), comic));
            }
            JsonObject info = new JsonObject();
            info.addProperty("partVersion", "1");
            info.add("bookPartList", parts);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/comicsread_v3")) {
            // the pages of one part (partid is the chapter id the part list gave)
            JsonObject chapter = data.find("chapters", "id", request.param("partid", ""));
            if (chapter == null) {
                response.fail(404, "no such part");
                return true;
            }
            JsonArray pages = new JsonArray();
            int index = 1;
            for (JsonElement url : chapter.getAsJsonArray("pages")) {
                JsonObject page = new JsonObject();
                page.addProperty("pid", String.valueOf(index++));
                page.add("imgurl", url);
                page.addProperty("referer", "");
                pages.add(page);
            }
            response.ok(pages);
            return true;
        }
        if (path.endsWith("/comic/getchapterimages")) {
            // the newer reader's part pages, asked at the link of its table of contents (partid in the link):
            // {ok, chapter: {id, title, images}} with the page addresses in one comma-separated text
            String link = request.param("link", "");
            String partId = link.contains("partid=") ? link.substring(link.indexOf("partid=") + 7) : request.param("partid", "");
            JsonObject chapter = data.find("chapters", "id", partId);
            JsonObject answer = new JsonObject();
            answer.addProperty("ok", chapter != null && Data.text(chapter, "price") == null);
            if (chapter == null) {
                answer.addProperty("message", "no such part");
            } else if (Data.text(chapter, "price") != null) {
                // a paid part's pages are never given: it is never bought
                answer.addProperty("message", "part not bought");
            } else {
                StringBuilder images = new StringBuilder();
                for (JsonElement url : chapter.getAsJsonArray("pages")) {
                    images.append(images.length() == 0 ? "" : ",").append(url.getAsString());
                }
                JsonObject part = new JsonObject();
                part.addProperty("id", partId);
                part.addProperty("title", Data.text(chapter, "name"));
                part.addProperty("images", images.toString());
                answer.add("chapter", part);
            }
            response.json(answer);
            return true;
        }
        if (path.endsWith("/comic/getbookdetail") || path.endsWith("/comic/refreshbookdetail")) {
            // the newer reader's book: its source book id (bookid) or big book id
            JsonObject comic = data.comic(request.anyParam("bookid", "storebookid", "bigbookid"));
            if (comic == null) {
                response.fail(404, "no such comic");
                return true;
            }
            response.ok(mhdBook(comic, data));
            return true;
        }
        if (path.endsWith("/comic/getbooktoc") || path.endsWith("/comic/requestbooktoc")
                || path.endsWith("/comic/requestbooktocforolduser") || path.endsWith("/comic/getpartlist")
                || path.endsWith("/comic/getpartlistforolduser")) {
            // the newer reader's table of contents, first part first (the chapter list asks by cid); the reader's
            // own (getbooktoc) last part first, as it turns the list round to read it first part first
            JsonObject comic = data.comic(request.anyParam("bookid", "storebookid", "bigbookid", "cid"));
            if (comic == null) {
                response.fail(404, "no such comic");
                return true;
            }
            JsonArray parts = new JsonArray();
            for (JsonElement element : Data.sortBy(chapters(data, comic), "partnumber", path.endsWith("/comic/getbooktoc"))) {
                JsonObject chapter = element.getAsJsonObject();
                JsonObject part = new JsonObject();
                part.addProperty("partnumber", Data.text(chapter, "partnumber"));
                part.addProperty("name", Data.text(chapter, "name"));
                part.addProperty("link", "http://api.example/comic/getchapterimages?partid=" + Data.text(chapter, "id"));
                part.addProperty("totalpage", String.valueOf(chapter.getAsJsonArray("pages").size()));
                // a part with a price is paid and never bought (payments always answer unpaid)
                String price = Data.text(chapter, "price");
                part.addProperty("buy", price == null ? "1" : "0");
                part.addProperty("currentprice", price == null ? "0" : price);
                parts.add(part);
            }
            JsonObject toc = new JsonObject();
            toc.addProperty("_id", Data.text(comic, "bookid"));
            toc.addProperty("updated", Data.text(comic, "updatetime"));
            toc.addProperty("totalpart", String.valueOf(parts.size()));
            toc.addProperty("lastChapter", Data.text(comic, "lastpartname"));
            toc.add("bookPartList", parts);
            response.ok(toc);
            return true;
        }
        if (path.endsWith("/comic/getpartprice")) {
            // the price of the parts to buy (parts: a list holding their partnumber), no discount
            JsonObject comic = data.comic(request.param("storebookid", ""));
            double amount = 0;
            for (JsonElement asked : JsonParser.parseString(request.param("parts", "[]")).getAsJsonArray()) {
                String number = Data.text(asked.getAsJsonObject(), "partnumber");
                for (JsonElement element : comic == null ? new JsonArray() : chapters(data, comic)) {
                    JsonObject chapter = element.getAsJsonObject();
                    if (Objects.equals(Data.text(chapter, "partnumber"), number) && Data.text(chapter, "price") != null) {
                        amount += Double.parseDouble(Data.text(chapter, "price"));
                    }
                }
            }
            JsonObject user = data.find("users", "uid", request.param("uid", ""));
            JsonObject info = new JsonObject();
            info.addProperty("amount", String.valueOf(amount));
            info.addProperty("vipdiscount", "1");
            info.addProperty("totaldiscount", "1");
            info.addProperty("isvip", user != null && "1".equals(Data.text(user, "isvip")) ? "1" : "0");
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/buyparts")) {
            // buying parts: always unpaid, answered as a balance too low (status 2)
            JsonObject info = new JsonObject();
            info.addProperty("status", "2");
            info.add("orderkeys", new JsonArray());
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/getrecommendbooks")) {
            // the reader's end page: the other comics, offered as info.subjectBigBooks
            JsonArray books = new JsonArray();
            for (JsonElement element : data.list("comics")) {
                JsonObject comic = element.getAsJsonObject();
                if (!Data.text(comic, "bigbookid").equals(request.param("bigbook_id", ""))) {
                    JsonObject book = new JsonObject();
                    book.addProperty("bigbook_id", Data.text(comic, "bigbookid"));
                    book.addProperty("bigbook_name", Data.text(comic, "name"));
                    book.addProperty("coverurl", Data.text(comic, "coverurl"));
                    book.addProperty("bookstore_id", Data.text(comic, "bookid"));
                    books.add(book);
                }
            }
            JsonObject info = new JsonObject();
            info.add("subjectBigBooks", books);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/addbook")) {
            // collecting a book (kept as a mark of the signed-in user's collection) and the part read
            collect(data, request.param("uid", ""), request.param("bookid", ""), request.param("partnum"), true);
            response.ok("");
            return true;
        }
        if (path.endsWith("/comic/synccollection")) {
            // the user's collection kept here, the same marks as addbook: a big book collected (type 1) or dropped
            // (type 0); answers the collection as it now stands
            String uid = request.param("userid", "");
            if (request.param("bigbookid") != null) {
                collect(data, uid, request.param("bigbookid"), null, "1".equals(request.param("type")));
            }
            JsonArray collection = new JsonArray();
            for (String id : collected(data, uid)) {
                JsonObject book = new JsonObject();
                book.addProperty("bigbookid", id);
                collection.add(book);
            }
            response.ok(collection);
            return true;
        }
        if (path.endsWith("/comic/getcloudcollection")) {
            // the cloud shelf of a user: the big books of the collection, as entries (when each was collected and the
            // part read, where kept) and as ids
            JsonArray books = new JsonArray();
            JsonArray ids = new JsonArray();
            String uid = request.param("uid", "");
            for (String id : collected(data, uid)) {
                JsonObject book = new JsonObject();
                book.addProperty("bigbookid", id);
                JsonObject kept = data.object(CLOUD_BOOKS).getAsJsonObject(uid + ":" + id);
                books.add(kept == null ? book : kept);
                ids.add(id);
            }
            JsonObject info = new JsonObject();
            info.add("cloudbook", books);
            info.add("bigbookids", ids);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/readlog")) {
            // the read log of a user (or of a machine when signed out): the chapter of a book read that day
            String reader = request.param("userid", "").isEmpty() ? request.param("machineid", "") : request.param("userid", "");
            data.mark("reader_log", Data.today(reader) + ":" + request.param("storebookid", "") + ":" + request.param("chapternum", ""), true);
            response.ok("");
            return true;
        }
        if (path.endsWith("/comic/commitreadchapter")) {
            // a part read: answers the ids of all parts of the book read so far
            String key = request.param("uid", "") + ":" + request.param("bookid", "");
            data.mark("reader_read", key + ":" + request.param("partid", ""), true);
            response.ok(readParts(data, key));
            return true;
        }
        if (path.endsWith("/comic/getreadchapterlist")) {
            String key = request.param("uid", "") + ":" + request.param("bookid", "");
            JsonObject info = new JsonObject();
            info.addProperty("list", readParts(data, key));
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/fetchupdateinfo") || path.endsWith("/comic/getcollectupdates")) {
            // the bookrack's update check and the cloud shelf's: how far each big book asked for (bid or ids, a
            // list of big book ids) is updated
            String ids = request.anyParam("bid", "ids");
            JsonArray list = new JsonArray();
            for (JsonElement id : JsonParser.parseString(ids == null ? "[]" : ids).getAsJsonArray()) {
                JsonObject comic = data.find("comics", "bigbookid", id.getAsString());
                if (comic != null) {
                    JsonObject update = new JsonObject();
                    update.addProperty("bigbookid", Data.text(comic, "bigbookid"));
                    update.addProperty("bookstore_id", Data.text(comic, "bookid"));
                    update.addProperty("totalpart", String.valueOf(chapters(data, comic).size()));
                    update.addProperty("lastpartname", Data.text(comic, "lastpartname"));
                    update.addProperty("updatedate", Data.text(comic, "updatetime"));
                    list.add(update);
                }
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            response.ok(info);
            return true;
        }
        if (path.endsWith("/comic/updatetime")) {
            // the bookrack's downloaded books (a JSON array of {bookid, updatetime}): each whose update time here
            // differs, with the time here
            JsonArray books = new JsonArray();
            for (JsonElement element : request.bodyArray()) {
                JsonObject held = element.getAsJsonObject();
                JsonObject comic = data.comic(Data.text(held, "bookid"));
                if (comic != null && !Objects.equals(Data.text(comic, "updatetime"), Data.text(held, "updatetime"))) {
                    JsonObject book = new JsonObject();
                    book.add("bookid", held.get("bookid"));
                    book.add("updatetime", comic.get("updatetime"));
                    books.add(book);
                }
            }
            JsonObject info = new JsonObject();
            info.add("books", books);
            response.ok(info);
            return true;
        }
        return false;
    }

    /**
     * Collects a big book for a user (a "reader_collect" mark "<uid>:<bigbookid>") with its cloud shelf entry (when,
     * and the part read when sent), or drops both.
     */
    private static void collect(Data data, String uid, String bigBookId, String partNum, boolean on) {
        String key = uid + ":" + bigBookId;
        data.mark("reader_collect", key, on);
        if (on) {
            JsonObject book = new JsonObject();
            book.addProperty("bigbookid", bigBookId);
            book.addProperty("uploadtime", String.valueOf(System.currentTimeMillis() / 1000));
            book.addProperty("partnum", partNum);
            data.object(CLOUD_BOOKS).add(key, book);
        } else {
            data.object(CLOUD_BOOKS).remove(key);
        }
    }

    /** The big book ids that a user collected (addbook and synccollection), in the order collected. */
    private static List<String> collected(Data data, String uid) {
        List<String> ids = new ArrayList<String>();
        for (String mark : data.marks("reader_collect")) {
            if (mark.startsWith(uid + ":")) {
                ids.add(mark.substring(uid.length() + 1));
            }
        }
        return ids;
    }

    private static String readParts(Data data, String key) {
        StringBuilder parts = new StringBuilder();
        for (String mark : data.marks("reader_read")) {
            if (mark.startsWith(key + ":")) {
                parts.append(parts.length() == 0 ? "" : ",").append(mark.substring(key.length() + 1));
            }
        }
        return parts.toString();
    }

    private static JsonObject mhdBook(JsonObject comic, Data data) {
        JsonObject book = new JsonObject();
        book.addProperty("bigbook_id", Data.text(comic, "bigbookid"));
        book.addProperty("storeBookId", Data.text(comic, "bookid"));
        book.addProperty("title", Data.text(comic, "name"));
        book.addProperty("author", Data.text(comic, "author"));
        book.addProperty("cover", Data.text(comic, "coverurl"));
        book.addProperty("gradescore", Data.text(comic, "gradescore"));
        book.addProperty("progresstype", Data.text(comic, "progresstype"));
        book.addProperty("shortIntro", Data.text(comic, "brief"));
        book.addProperty("chargetype", "0");
        book.addProperty("lastChapter", Data.text(comic, "lastpartname"));
        JsonArray sources = new JsonArray();
        JsonObject source = new JsonObject();
        source.addProperty("_id", Data.text(comic, "bookid"));
        source.addProperty("chaptersCount", chapters(data, comic).size());
        source.addProperty("lastChapter", Data.text(comic, "lastpartname"));
        source.addProperty("updated", Data.text(comic, "updatetime"));
        source.addProperty("updatemessage", Data.text(comic, "lastpartname"));
        sources.add(source);
        book.add("comicssource", sources);
        return book;
    }

    private static JsonArray chapters(Data data, JsonObject comic) {
        return Data.where(data.list("chapters"), "bookid", Data.text(comic, "bigbookid"));
    }

    private static JsonObject bigBook(JsonObject comic) {
        JsonObject book = new JsonObject();
        book.addProperty("bigbook_id", Data.text(comic, "bigbookid"));
        book.addProperty("bigbook_name", Data.text(comic, "name"));
        book.addProperty("bigbook_author", Data.text(comic, "author"));
        book.addProperty("bigbook_brief", Data.text(comic, "brief"));
        book.addProperty("gradescore", Data.text(comic, "gradescore"));
        book.addProperty("discusscount", Data.text(comic, "discusscount"));
        book.addProperty("coverurl", Data.text(comic, "coverurl"));
        book.addProperty("key_name", Data.text(comic, "subject"));
        book.addProperty("subject_name", Data.text(comic, "subject"));
        return book;
    }

    private static JsonObject source(JsonObject comic, Data data) {
        JsonObject source = new JsonObject();
        source.addProperty("book_id", Data.text(comic, "bookid"));
        source.addProperty("source_name", Data.text(comic, "name"));
        source.addProperty("totalpart", String.valueOf(chapters(data, comic).size()));
        source.addProperty("updatedate", Data.text(comic, "updatetime"));
        source.addProperty("updatemessage", Data.text(comic, "lastpartname"));
        // 0 finished, 1 still updating
        source.addProperty("progresstype", Data.text(comic, "progresstype"));
        return source;
    }

    private static JsonObject part(JsonObject chapter, JsonObject comic) {
        JsonObject part = new JsonObject();
        part.addProperty("part_id", Data.text(chapter, "id"));
        part.addProperty("name", Data.text(chapter, "name"));
        part.addProperty("partnumber", Data.text(chapter, "partnumber"));
        part.addProperty("part_num", Data.text(chapter, "partnumber"));
        part.addProperty("partsize", String.valueOf(chapter.getAsJsonArray("pages").size()));
        part.addProperty("totalpage", String.valueOf(chapter.getAsJsonArray("pages").size()));
        part.addProperty("sourceparturl", "");
        part.addProperty("bookId", Data.text(comic, "bookid"));
        return part;
    }
}
