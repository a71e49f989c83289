// Part of the backend stand-in: one page of a list. The envelope carries it as "data" plus
// "pageInfo" {pagesize, pageindex, total} (read by the app's hand-written APIs) and
// "pageinfo" {total, pageindex, pagesize} (read by its Retrofit beans).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

public final class Page {

    public final JsonArray items = new JsonArray();
    public final int pageindex;
    public final int pagesize;
    public final int total;
    /** Sent as the envelope's data instead of the items when set (an object that holds the page). */
    public JsonElement data;

    private Page(int pageindex, int pagesize, int total) {
        this.pageindex = pageindex;
        this.pagesize = pagesize;
        this.total = total;
    }

    /**
     * The page the call asks for (pageindex from 1, pagesize; also pageIndex/pageSize). Without
     * a pagesize the whole list is one page.
     */
    public static Page of(Call c, List<? extends JsonElement> all) {
        int size = c.intv("pagesize", 0);
        int index = Math.max(1, c.intv("pageindex", 1));
        int total = all.size();
        if (size <= 0) {
            Page p = new Page(1, 20, total);
            for (JsonElement e : all) {
                p.items.add(e);
            }
            return p;
        }
        Page p = new Page(index, size, total);
        int from = (index - 1) * size;
        for (int i = from; i < Math.min(total, from + size); i++) {
            p.items.add(all.get(i));
        }
        return p;
    }
}
