// Part of the backend stand-in: the "PatientOrder/" controller: patients' appointments with the
// doctor ("preOrders" {pkid, drid, mid, pre_type 2 phone / 3 offline / 4 video, status, expect_date,
// pre_date, createtime, close_time, closing_reason, disease_desc, location, files, medical_id, zx,
// video_duration, unread}). Status: 0 awaiting review, 1 accepted (awaiting payment), 2 paid
// (awaiting service), 3 closed, 4 finished, 5 rated, 6 refunded. The doctor reviews (0 -> 1 or 3)
// and ends a consultation (2 -> 4); payment, rating and refunds are the patient's side.
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Appointments {

    private Appointments() {
    }

    static void routes(Router r) {
        r.get("PatientOrder/preOrderList", Appointments::preOrderList);
        r.get("PatientOrder/redTips", Appointments::redTips);
        r.post("PatientOrder/exhale", Appointments::exhale);
        r.get("PatientOrder/orderApps", Appointments::orderApps);
        r.get("PatientOrder/appCount", Appointments::appCount);
        r.get("PatientOrder/preOrderDetail", Appointments::detail);
        r.post("PatientOrder/checkVisit", Appointments::checkVisit);
        r.get("PatientOrder/closeVisit", Appointments::closeVisit);
    }

    /** The states each schedule tab (its "status") shows; -1 = all. */
    private static boolean inTab(int tab, int status) {
        switch (tab) {
            case -1:
                return true;
            case 0:
                return status == 0 || status == 1;
            case 1:
                return status == 2;
            case 2:
                return status == 3 || status == 4 || status == 5;
            case 4:
                return status == 6;
            default:
                return false;
        }
    }

    /** The states of "my appointments" filters: 0 all, 1 succeeded, 2 in progress, 3 failed. */
    private static boolean inGroup(int group, int status) {
        switch (group) {
            case 0:
                return true;
            case 1:
                return status == 4 || status == 5;
            case 2:
                return status == 0 || status == 1 || status == 2;
            case 3:
                return status == 3 || status == 6;
            default:
                return false;
        }
    }

    private static List<JsonObject> mine(Call c) {
        List<JsonObject> list = c.store.where("preOrders", "drid", c.drid());
        list.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        return list;
    }

    private static JsonObject order(Call c, String id) {
        JsonObject o = c.store.need("preOrders", "pkid", id, "预约不存在");
        if (J.i(o, "drid") != c.drid()) {
            throw Fail.of("预约不存在");
        }
        return o;
    }

    private static JsonObject patient(Call c, JsonObject o) {
        JsonObject p = c.store.one("patients", "mid", J.s(o, "mid"));
        return p == null ? new JsonObject() : p;
    }

    /** The agreed time once accepted, the patient's wish before. */
    private static String serviceDate(JsonObject o) {
        int st = J.i(o, "status");
        return st == 0 || st == 3 || J.s(o, "pre_date").isEmpty() ? J.s(o, "expect_date") : J.s(o, "pre_date");
    }

    static Object preOrderList(Call c) {
        int tab = c.intv("status", -1);
        int type = c.intv("pre_type", 0);
        String from = c.str("st_dt");
        String to = c.str("ed_dt");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mine(c)) {
            String date = serviceDate(o);
            String day = date.length() >= 10 ? date.substring(0, 10) : date;
            if (!inTab(tab, J.i(o, "status")) || (type > 0 && J.i(o, "pre_type") != type)
                    || (!from.isEmpty() && day.compareTo(from.length() > 10 ? from.substring(0, 10) : from) < 0)
                    || (!to.isEmpty() && day.compareTo(to.length() > 10 ? to.substring(0, 10) : to) > 0)) {
                continue;
            }
            JsonObject p = patient(c, o);
            out.add(J.o("pkid", J.i(o, "pkid"), "mid", J.i(o, "mid"), "medical_id", J.i(o, "medical_id"),
                    "zx", J.s(o, "zx"), "patientName", J.s(p, "name"), "patientHead", J.s(p, "head"),
                    "patient_mobile", J.s(p, "mobile"), "hz_hx_userid", J.s(p, "hxId"),
                    "video_duration", J.i(o, "video_duration"), "serviceDate", date, "preType", J.i(o, "pre_type"),
                    "status", J.i(o, "status"), "isPrescription", J.i(o, "medical_id") > 0,
                    "deleted", J.b(p, "loggedOut"), "unread", J.b(o, "unread")));
        }
        return Page.of(c, out);
    }

    /** checkTips: an appointment awaits review; serverTips: an unread one has ended. */
    static Object redTips(Call c) {
        boolean check = false;
        boolean served = false;
        for (JsonObject o : mine(c)) {
            int st = J.i(o, "status");
            check |= st == 0;
            served |= inTab(2, st) && J.b(o, "unread");
        }
        return J.o("checkTips", check, "serverTips", served);
    }

    /** The platform rings the patient of a paid phone appointment and puts the doctor through. */
    static Object exhale(Call c) {
        JsonObject o = order(c, c.need("id", "缺少预约"));
        if (J.i(o, "pre_type") != 2) {
            throw Fail.of("该预约不是电话咨询");
        }
        if (J.i(o, "status") != 2) {
            throw Fail.of("当前预约不能呼叫");
        }
        Patient.followed(c, J.s(o, "mid"));
        String mobile = c.str("mobile");
        if (mobile.isEmpty()) {
            mobile = J.s(patient(c, o), "mobile");
        }
        if (mobile.isEmpty()) {
            throw Fail.of("患者电话为空");
        }
        System.out.println("[call] " + J.s(c.me(), "mobile") + " -> " + mobile + " (预约 " + J.s(o, "pkid") + ")");
        c.store.add("calls", "pkid", J.o("drid", c.drid(), "orderId", J.i(o, "pkid"), "mobile", mobile,
                "createtime", Store.now()));
        return Reply.done("呼叫成功");
    }

    private static JsonObject out(Call c, JsonObject o) {
        JsonObject p = patient(c, o);
        JsonObject x = J.o("pkid", J.s(o, "pkid"), "mid", J.s(o, "mid"), "name", J.s(p, "name"),
                "head", J.s(p, "head"), "gender", J.s(p, "gender"), "age", J.i(p, "age"), "mobile", J.s(p, "mobile"),
                "hz_hx_userid", J.s(p, "hxId"), "patient_is_deleted", J.b(p, "loggedOut"));
        J.merge(x, o, "pre_type", "status", "pre_date", "expect_date", "createtime", "close_time", "closing_reason",
                "disease_desc", "location", "medical_id", "zx", "video_duration");
        x.add("files", J.arr(o, "files").deepCopy());
        return x;
    }

    static Object orderApps(Call c) {
        int type = c.intv("pre_type", 0);
        int group = c.intv("status", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : mine(c)) {
            if ((type <= 0 || J.i(o, "pre_type") == type) && inGroup(group, J.i(o, "status"))) {
                list.add(out(c, o));
            }
        }
        return Page.of(c, list);
    }

    static Object appCount(Call c) {
        int type = c.intv("pre_type", 0);
        int[] n = new int[4];
        for (JsonObject o : mine(c)) {
            if (type > 0 && J.i(o, "pre_type") != type) {
                continue;
            }
            for (int g = 1; g <= 3; g++) {
                if (inGroup(g, J.i(o, "status"))) {
                    n[g]++;
                }
            }
        }
        return J.o("success_num", n[1], "pend_num", n[2], "fail_num", n[3]);
    }

    static Object detail(Call c) {
        JsonObject o = order(c, c.need("id", "缺少预约"));
        o.addProperty("unread", false);
        return out(c, o);
    }

    /** {appid, pre_type, is_check, reason, pre_date, location}: accepts (0 -> 1) or refuses (0 -> 3). */
    static Object checkVisit(Call c) {
        JsonObject o = order(c, c.need("appid", "缺少预约"));
        if (J.i(o, "status") != 0) {
            throw Fail.of("该预约已审核");
        }
        Patient.followed(c, J.s(o, "mid"));
        if (c.bool("is_check")) {
            String date = c.need("pre_date", "请选择预约时间");
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setLenient(false);
                if (f.parse(date).before(new Date())) {
                    throw Fail.of("当前预约日期已过期，不能进行审核通过");
                }
            } catch (ParseException e) {
                throw Fail.of("预约时间格式不正确");
            }
            String location = c.str("location").trim();
            if (J.i(o, "pre_type") == 3 && location.isEmpty()) {
                throw Fail.of("出诊地点不能为空");
            }
            o.addProperty("status", 1);
            o.addProperty("pre_date", date);
            o.addProperty("location", location);
        } else {
            String reason = c.need("reason", "请填写拒绝原因").trim();
            if (reason.isEmpty()) {
                throw Fail.of("请填写拒绝原因");
            }
            o.addProperty("status", 3);
            o.addProperty("closing_reason", reason);
            o.addProperty("close_time", Store.now());
        }
        o.addProperty("checkTime", Store.now());
        return Reply.done("审核成功");
    }

    /** Ends a consultation in service (2 -> 4). */
    static Object closeVisit(Call c) {
        JsonObject o = order(c, c.need("id", "缺少预约"));
        if (J.i(o, "status") != 2) {
            throw Fail.of("当前预约不在服务中，不能结束");
        }
        Patient.followed(c, J.s(o, "mid"));
        o.addProperty("status", 4);
        o.addProperty("close_time", Store.now());
        o.addProperty("closing_reason", "医生已结束本次咨询");
        return Reply.done("咨询已结束");
    }
}
