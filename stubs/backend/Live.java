// Part of the backend stand-in: the "Live/" controller: the doctor's live broadcasts ("lives").
package backend;

import com.google.gson.JsonObject;

import java.util.List;

final class Live {

    private Live() {
    }

    static void routes(Router r) {
        r.get("Live/LiveList", Live::liveList);
        r.get("Live/LiveDetail", c -> c.store.need("lives", "id", c.need("id", "缺少直播id"), "直播不存在"));
    }

    static Object liveList(Call c) {
        List<JsonObject> list = c.store.where("lives", "drid", c.drid());
        list.sort((a, b) -> J.s(b, "startTime").compareTo(J.s(a, "startTime")));
        return Page.of(c, list);
    }
}
