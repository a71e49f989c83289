// Part of the backend stand-in: the "Notice/" controller: system messages (by category) and
// platform notices, with their read state per doctor.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Notice {

    private Notice() {
    }

    static void routes(Router r) {
        r.get("Notice/SysMsgIndex", Notice::sysMsgIndex);
        r.get("Notice/SysMsgItems", Notice::sysMsgItems);
        r.get("Notice/SysNoticeRecords", Notice::sysNoticeRecords);
        r.get("Notice/SysNoticeDetail", Notice::sysNoticeDetail);
    }

    static boolean readBy(JsonObject m, int drid) {
        for (JsonElement e : J.arr(m, "readBy")) {
            if (J.eq(e, drid)) {
                return true;
            }
        }
        return false;
    }

    static void markRead(JsonObject m, int drid) {
        if (!readBy(m, drid)) {
            JsonArray a = J.arr(m, "readBy");
            a.add(drid);
            m.add("readBy", a);
        }
    }

    /** The system messages for a doctor ("sysMsgs" with drid 0 = everyone), newest first. */
    static List<JsonObject> messages(Call c, String category) {
        List<JsonObject> list = c.store.where("sysMsgs", m -> (J.i(m, "drid") == 0 || J.i(m, "drid") == c.drid())
                && (category == null || J.s(m, "msg_id").equals(category)));
        list.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return list;
    }

    static boolean anyUnread(Call c) {
        for (JsonObject m : messages(c, null)) {
            if (!readBy(m, c.drid())) {
                return true;
            }
        }
        for (JsonObject n : c.store.all("notices")) {
            if (!readBy(n, c.drid())) {
                return true;
            }
        }
        return false;
    }

    static Object sysMsgIndex(Call c) {
        JsonArray out = new JsonArray();
        // type 0: the platform notices ("notices"), shown by their latest title
        List<JsonObject> notices = c.store.all("notices");
        notices.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        if (!notices.isEmpty()) {
            boolean unread = false;
            for (JsonObject n : notices) {
                unread |= !readBy(n, c.drid());
            }
            out.add(J.o("pkid", 0, "type", 0, "title", J.s(notices.get(0), "title"),
                    "createTime", J.s(notices.get(0), "createTime"), "isUnread", unread));
        }
        for (JsonObject cat : c.store.all("msgCategories")) {
            List<JsonObject> msgs = messages(c, J.s(cat, "pkid"));
            boolean unread = false;
            for (JsonObject m : msgs) {
                unread |= !readBy(m, c.drid());
            }
            out.add(J.o("pkid", J.i(cat, "pkid"), "type", J.i(cat, "type"), "title", J.s(cat, "title"),
                    "createTime", msgs.isEmpty() ? "" : J.s(msgs.get(0), "createTime"), "isUnread", unread));
        }
        return out;
    }

    static Object sysMsgItems(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages(c, c.need("msg_id", "缺少消息分类"))) {
            markRead(m, c.drid());
            list.add(J.pick(m, "pkid", "type", "title", "createTime", "businessIds"));
        }
        return Page.of(c, list);
    }

    static Object sysNoticeRecords(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : c.store.all("notices")) {
            JsonObject o = J.pick(n, "pkid", "type", "title", "createUser", "createTime");
            o.addProperty("read_flag", readBy(n, c.drid()) ? "1" : "0");
            list.add(o);
        }
        list.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return Page.of(c, list);
    }

    static Object sysNoticeDetail(Call c) {
        String pkid = c.need("pkid", "缺少消息id");
        JsonObject n = c.store.one("notices", "pkid", pkid);
        if (n == null) {
            n = c.store.one("sysMsgs", "pkid", pkid);
        }
        if (n == null) {
            throw Fail.of("消息不存在");
        }
        markRead(n, c.drid());
        return J.o("title", J.s(n, "title"), "createUser", J.s(n, "createUser"), "createTime", J.s(n, "createTime"),
                "content", J.s(n, "content"));
    }

    /** Adds a system message for a doctor (used by other controllers' work). */
    static void post(Store s, int drid, int category, int type, String title, String content, String businessIds) {
        s.add("sysMsgs", "pkid", J.o("drid", drid, "msg_id", category, "type", type, "title", title,
                "content", content, "createUser", "系统", "createTime", Store.now(), "businessIds", businessIds,
                "readBy", new JsonArray()));
    }

}
