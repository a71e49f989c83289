// Part of the backend stand-in: the doctor's consultation tools and what patients give back:
// quick replies ("quickReplies" {pkid, drid, content, sort_no}), consultation switches
// (doctor.smsNotify / doctor.showIndex), thanks ("admirations" {pkid, drid, mid, type 1 mind /
// 2 flower / 3 pennant, createtime}) and reviews ("evaluates" {id, drid, mid, score, content,
// createtime, is_zs, zs_points, remark}), and the graded doctors shown for invitations.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Consult {

    private Consult() {
    }

    static void routes(Router r) {
        r.get("Doctor/quickReplys", Consult::quickReplies);
        r.post("Doctor/SaveQuickReply", Consult::saveQuickReply);
        r.post("Doctor/delQuickReply", Consult::delQuickReply);
        r.post("Doctor/saveQuickReplySort", Consult::saveQuickReplySort);
        r.get("Doctor/getDrConfigList", Consult::drConfigList);
        r.post("Doctor/saveDrConfig", Consult::saveDrConfig);
        r.get("Doctor/PatientAdmirationList", Consult::admirations);
        r.get("Doctor/AdmirationStatistics", Consult::admirationStatistics);
        r.get("Doctor/evaluates", Consult::evaluates);
        r.get("Doctor/admirationDetail", Consult::admirationDetail);
        r.get("Doctor/gradeDrList", Consult::gradeDoctors);
        r.get("Doctor/drDetail", Consult::doctorDetail);
        r.get("Msg/NoticeList", Consult::noticeList);
        r.get("Msg/NoticeDetail", Consult::noticeDetail);
    }

    // ---- quick replies ----

    private static List<JsonObject> myReplies(Call c) {
        List<JsonObject> list = c.store.where("quickReplies", "drid", c.drid());
        list.sort((a, b) -> J.i(a, "sort_no") != J.i(b, "sort_no") ? J.i(a, "sort_no") - J.i(b, "sort_no")
                : J.i(a, "pkid") - J.i(b, "pkid"));
        return list;
    }

    private static JsonObject myReply(Call c, String pkid) {
        JsonObject q = c.store.need("quickReplies", "pkid", pkid, "快捷回复不存在");
        if (J.i(q, "drid") != c.drid()) {
            throw Fail.of("快捷回复不存在");
        }
        return q;
    }

    static Object quickReplies(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : myReplies(c)) {
            out.add(J.pick(q, "pkid", "content"));
        }
        return Page.of(c, out);
    }

    /** {pkid (0 = new), content}. A new reply goes to the end of the list. */
    static Object saveQuickReply(Call c) {
        String content = c.need("content", "请输入快捷回复内容").trim();
        if (content.isEmpty()) {
            throw Fail.of("请输入快捷回复内容");
        }
        if (content.length() > 500) {
            throw Fail.of("快捷回复不能超过500字");
        }
        if (c.intv("pkid", 0) > 0) {
            myReply(c, c.str("pkid")).addProperty("content", content);
            return Reply.done("保存成功");
        }
        int last = 0;
        for (JsonObject q : myReplies(c)) {
            last = Math.max(last, J.i(q, "sort_no"));
        }
        c.store.add("quickReplies", "pkid", J.o("drid", c.drid(), "content", content, "sort_no", last + 1));
        return Reply.done("添加成功");
    }

    /** {pkids:[...]}. */
    static Object delQuickReply(Call c) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : J.arr(c.body(), "pkids")) {
            ids.add(myReply(c, J.str(e)).get("pkid").getAsString());
        }
        if (ids.isEmpty()) {
            throw Fail.of("请选择至少一项");
        }
        for (String id : ids) {
            c.store.remove("quickReplies", "pkid", id);
        }
        return Reply.done("删除成功");
    }

    /** [{pkid, sort_no}, ...]. */
    static Object saveQuickReplySort(Call c) {
        List<JsonObject> rows = J.objects(c.array());
        if (rows.isEmpty()) {
            throw Fail.of("没有要排序的快捷回复");
        }
        for (JsonObject row : rows) {
            myReply(c, J.s(row, "pkid")).addProperty("sort_no", J.i(row, "sort_no"));
        }
        return Reply.done("保存成功");
    }

    // ---- consultation switches: type 1 SMS reminders (doctor.smsNotify), type 2 the drug shelf
    // shown on the home page (doctor.showIndex, also read by MasterData/globalData) ----

    private static final String[] CONFIG_KEYS = {"", "smsNotify", "showIndex"};

    static Object drConfigList(Call c) {
        JsonObject me = c.me();
        List<JsonObject> out = new ArrayList<>();
        for (int type = 1; type < CONFIG_KEYS.length; type++) {
            String key = CONFIG_KEYS[type];
            boolean on = !me.has(key) || J.b(me, key);
            out.add(J.o("type", type, "value", on ? "1" : "0"));
        }
        return out;
    }

    /** {type, value "1"/"0"}. */
    static Object saveDrConfig(Call c) {
        int type = c.needInt("type", "缺少设置项");
        if (type < 1 || type >= CONFIG_KEYS.length) {
            throw Fail.of("未知的设置项");
        }
        String value = c.need("value", "缺少设置值");
        if (!value.equals("0") && !value.equals("1")) {
            throw Fail.of("设置值无效");
        }
        c.me().addProperty(CONFIG_KEYS[type], value.equals("1"));
        return Reply.done(value.equals("1") ? "已开启" : "已关闭");
    }

    // ---- thanks and reviews ----

    private static final String[] ADMIRATION_NAMES = {"", "心意", "鲜花", "锦旗"};

    private static JsonObject patientOf(Call c, JsonObject row) {
        JsonObject p = c.store.one("patients", "mid", J.s(row, "mid"));
        return p == null ? new JsonObject() : p;
    }

    /** type -1 all, else 1 mind / 2 flower / 3 pennant; newest first. */
    static Object admirations(Call c) {
        int type = c.intv("type", -1);
        List<JsonObject> list = c.store.where("admirations", a -> J.i(a, "drid") == c.drid()
                && (type <= 0 || J.i(a, "type") == type));
        list.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list) {
            JsonObject p = patientOf(c, a);
            int t = J.i(a, "type");
            out.add(J.o("mid", J.s(a, "mid"), "patient_head", J.s(p, "head"), "patient_name", J.s(p, "name"),
                    "createtime", J.s(a, "createtime"), "icon", c.base() + "/files/icon-" + t + ".png",
                    "typestr", t > 0 && t < ADMIRATION_NAMES.length ? ADMIRATION_NAMES[t] : ""));
        }
        return Page.of(c, out);
    }

    static Object admirationStatistics(Call c) {
        int[] n = new int[4];
        for (JsonObject a : c.store.where("admirations", "drid", c.drid())) {
            int t = J.i(a, "type");
            if (t > 0 && t < n.length) {
                n[t]++;
            }
        }
        return J.o("mind_count", n[1], "flower_count", n[2], "pennant_count", n[3]);
    }

    static Object evaluates(Call c) {
        List<JsonObject> list = c.store.where("evaluates", "drid", c.drid());
        list.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : list) {
            JsonObject p = patientOf(c, e);
            out.add(J.o("id", J.s(e, "id"), "mid", J.s(e, "mid"), "patient_head", J.s(p, "head"),
                    "patient_name", J.s(p, "name"), "score", J.i(e, "score"), "content", J.s(e, "content"),
                    "createtime", J.s(e, "createtime"), "is_zs", J.b(e, "is_zs"), "zs_points", J.i(e, "zs_points")));
        }
        return Page.of(c, out);
    }

    /** The reward a review came with. */
    static Object admirationDetail(Call c) {
        JsonObject e = c.store.need("evaluates", "id", c.need("evaluate_id", "缺少评价"), "评价不存在");
        if (J.i(e, "drid") != c.drid()) {
            throw Fail.of("评价不存在");
        }
        if (!J.b(e, "is_zs")) {
            throw Fail.of("该评价没有赠送");
        }
        return J.o("icon", c.base() + "/files/icon-" + J.i(e, "zs_type") + ".png", "point", J.i(e, "zs_points"), "remark", J.s(e, "remark"));
    }

    // ---- graded doctors (doctors with a "grade"), shown to the doctor who invites ----

    private static JsonObject doctorOut(JsonObject d) {
        return J.o("drid", J.s(d, "pkid"), "name", J.s(d, "Name"), "cust_name", J.s(d, "CustName"),
                "head", J.s(d, "Head"), "hospital_name", J.s(d, "HospitalName"), "introduction", J.s(d, "Introduction"),
                "remark", J.s(d, "Remark"), "title", J.s(d, "Title"));
    }

    static Object gradeDoctors(Call c) {
        int grade = c.intv("grade", 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : c.store.where("doctors", "grade", grade)) {
            out.add(doctorOut(d));
        }
        return Page.of(c, out);
    }

    static Object doctorDetail(Call c) {
        return doctorOut(c.store.need("doctors", "pkid", c.need("id", "缺少医生"), "医生不存在"));
    }

    // ---- the older notice screens (platform notices, "notices", in the legacy keys) ----

    private static JsonObject notice(Call c, JsonObject n) {
        return J.o("id", J.s(n, "pkid"), "title", J.s(n, "title"), "content", J.s(n, "content"),
                "createtime", J.s(n, "createTime"), "unread", !Notice.readBy(n, c.drid()));
    }

    static Object noticeList(Call c) {
        List<JsonObject> list = c.store.all("notices");
        list.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : list) {
            out.add(notice(c, n));
        }
        return Page.of(c, out);
    }

    static Object noticeDetail(Call c) {
        JsonObject n = c.store.need("notices", "pkid", c.need("id", "缺少公告"), "公告不存在");
        JsonObject out = notice(c, n);
        Notice.markRead(n, c.drid());
        return out;
    }
}
