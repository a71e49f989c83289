// Part of the backend stand-in: the "news/" controller: patient-education articles ("news":
// the doctor's own, type 0, and the platform's, type 1, drid 0).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class News {

    private News() {
    }

    static void routes(Router r) {
        r.get("news/NewsList", News::newsList);
    }

    static final String[] LIST_KEYS = {"pkid", "drid", "type", "thumbnailPath", "NewsTitle", "NewsSTitle",
            "newsType", "clike", "Sclike", "createOn", "UpOn", "Tags", "ReleaseOn", "status", "isDelete"};

    /** status 0 drafts, 1 published; showArticle 1 = the home page's list (published). */
    static Object newsList(Call c) {
        String title = c.str("NewsTitle");
        String status = c.str("status");
        String category = c.str("categoryId");
        String start = c.str("startDate");
        String end = c.str("endDate");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : c.store.all("news")) {
            int owner = J.i(n, "drid");
            if (J.b(n, "isDelete") || (owner != c.drid() && !(owner == 0 && J.i(n, "status") == 1))) {
                continue;
            }
            String day = J.s(n, "createOn");
            if (!J.like(J.s(n, "NewsTitle"), title)
                    || (!status.isEmpty() && !status.equals(J.s(n, "status")))
                    || (!category.isEmpty() && !category.equals(J.s(n, "categoryId")))
                    || (!start.isEmpty() && day.compareTo(start) < 0)
                    || (!end.isEmpty() && day.substring(0, Math.min(10, day.length())).compareTo(end) > 0)) {
                continue;
            }
            JsonObject o = J.pick(n, LIST_KEYS);
            o.addProperty("read", Notice.readBy(n, c.drid()) ? 1 : 0);
            list.add(o);
        }
        list.sort((a, b) -> J.s(b, "createOn").compareTo(J.s(a, "createOn")));
        return Page.of(c, list);
    }
}
