// Stand-in for the app's backend: the paths that the reader part's jobs call (a comic's detail, its sources, a
// source's part list, a part's pages; the detail and read-record calls of the newer reader).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class ReaderHandler implements Handler {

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
            // a source book's parts, first part first
            JsonObject comic = data.find("comics", "bookid", request.param("bookid", ""));
            if (comic == null) {
                response.fail(404, "no such book");
                return true;
            }
            JsonArray parts = new JsonArray();
            for (JsonElement element : Data.sortBy(chapters(data, comic), "partnumber", false)) {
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
        return false;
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
        source.addProperty("progresstype", "2".equals(Data.text(comic, "progresstype")) ? "0" : "1");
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
