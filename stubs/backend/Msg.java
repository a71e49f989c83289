// Part of the backend stand-in: the "Msg/" controller: the home page summary and the patients'
// message records.
package backend;

import com.google.gson.JsonObject;

final class Msg {

    private Msg() {
    }

    static void routes(Router r) {
        r.get("Msg/IndexInfo", Msg::indexInfo);
        r.get("Msg/PushImproveInfoNotifyToMem", Msg::pushImproveInfo);
    }

    /** Reminds the patient (mid) to complete his record: the push to him is kept as his notice. */
    static Object pushImproveInfo(Call c) {
        int mid = c.needInt("mid", "缺少患者");
        c.store.need("patients", "mid", mid, "患者不存在");
        c.store.add("memberNotices", "pkid", J.o("mid", mid, "drid", c.drid(), "type", c.intv("type", 0),
                "createtime", Store.now()));
        return Reply.done("推送成功");
    }

    /** Home summary, for both readers: is_sign/isSign, drinfo with DoctorInfo keys and name/head. */
    static Object indexInfo(Call c) {
        JsonObject me = c.me();
        int drid = c.drid();
        boolean signed = c.store.one("signs", "key", drid + "@" + Store.today()) != null;
        boolean orderUnread = !c.store.where("orders", o -> J.i(o, "drid") == drid && J.b(o, "unread")).isEmpty();
        JsonObject drinfo = User.info(me);
        drinfo.addProperty("name", J.s(me, "Name"));
        drinfo.addProperty("head", J.s(me, "Head"));
        return J.o("is_sign", signed, "isSign", signed,
                "patientNum", c.store.where("drPatients", "drid", drid).size(),
                "orderUnread", orderUnread, "indexUnread", Notice.anyUnread(c),
                "evaluateNum", c.store.where("evaluates", "drid", drid).size(),
                "drinfo", drinfo);
    }
}
