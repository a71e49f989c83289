// Part of the backend stand-in: the "Visit/" controller: the doctor's paid services (visit_type
// 1 image-text, 2 phone, 3 offline clinic, 4 video) with a uniform price or individual prices
// for chosen patients ("visitSets" {drid, visit_type, is_opening, price, secondPrice, freeTimes,
// mids}), and per-patient overrides ("patientVisits" {drid, mid, visit_type, pay_money}, -1 = off).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Visit {

    private Visit() {
    }

    static final String[] NAMES = {"", "图文咨询", "电话咨询", "门诊预约", "视频问诊"};

    static void routes(Router r) {
        r.get("Visit/DrVisitSetInfo", Visit::drVisitSetInfo);
        r.post("Visit/SetVisitPayInfo", Visit::setVisitPayInfo);
        r.get("Visit/DrVisits", Visit::drVisits);
        r.get("Visit/patientVisit", Visit::patientVisit);
        r.post("Visit/setPatientVisit", Visit::setPatientVisit);
    }

    static JsonObject set(Store s, int drid, int type) {
        for (JsonObject v : s.where("visitSets", "drid", drid)) {
            if (J.i(v, "visit_type") == type) {
                return v;
            }
        }
        return s.add("visitSets", "pkid", J.o("drid", drid, "visit_type", type, "is_opening", false,
                "price", "0", "secondPrice", "0", "freeTimes", 0, "mids", new JsonArray()));
    }

    /** The price a patient pays for a service (-1 when it is closed to him). */
    static double price(Store s, int drid, String mid, int type) {
        for (JsonObject o : s.where("patientVisits", "drid", drid)) {
            if (J.s(o, "mid").equals(mid) && J.i(o, "visit_type") == type) {
                return J.d(o, "pay_money");
            }
        }
        JsonObject v = set(s, drid, type);
        if (!J.b(v, "is_opening")) {
            return -1;
        }
        return J.d(v, "price");
    }

    static Object drVisitSetInfo(Call c) {
        int type = c.intv("visit_type", 1);
        JsonObject v = set(c.store, c.drid(), type);
        boolean timed = !c.store.where("serviceTimes", "drid", c.drid()).isEmpty();
        String price = J.b(v, "is_opening") ? J.s(v, "price") : "-1";
        return J.o("isOpening", J.b(v, "is_opening"), "freeTimes", J.i(v, "freeTimes"),
                "info", J.o("count", J.arr(v, "mids").size(), "price", price, "secondPrice", J.s(v, "secondPrice"),
                        "isSettime", timed));
    }

    static Object setVisitPayInfo(Call c) {
        int type = c.needInt("visit_type", "缺少服务类型");
        if (type < 1 || type > 4) {
            throw Fail.of("服务类型不正确");
        }
        JsonObject v = set(c.store, c.drid(), type);
        boolean open = c.bool("is_opening");
        double price = c.dbl("price", 0);
        if (price < 0) {
            throw Fail.of("价格不能为负数");
        }
        double max = J.d(c.store.obj("config"), "maxVisitPrice");
        if (max > 0 && price > max) {
            throw Fail.of("咨询价格不能超过" + J.str(c.store.obj("config").get("maxVisitPrice")) + "元");
        }
        v.addProperty("is_opening", open);
        JsonArray mids = J.arr(c.body(), "mids");
        if (open && mids.size() > 0) {
            // individual pricing: the chosen patients get this price, the uniform price stays
            for (JsonElement mid : mids) {
                Patient.link(c, J.str(mid));
                setPatient(c, J.str(mid), type, price);
            }
            v.add("mids", mids);
        } else {
            v.addProperty("price", J.money(price).replaceAll("\\.?0+$", ""));
            v.add("mids", new JsonArray());
        }
        if (c.has("freeTimes")) {
            v.addProperty("freeTimes", c.intv("freeTimes", 0));
        }
        if (c.has("secondPrice")) {
            v.addProperty("secondPrice", c.str("secondPrice"));
        }
        return Reply.done("保存成功");
    }

    private static void setPatient(Call c, String mid, int type, double money) {
        c.store.removeIf("patientVisits", o -> J.i(o, "drid") == c.drid() && J.s(o, "mid").equals(mid)
                && J.i(o, "visit_type") == type);
        c.store.add("patientVisits", "pkid", J.o("drid", c.drid(), "mid", Integer.parseInt(mid),
                "visit_type", type, "pay_money", money));
    }

    static Object drVisits(Call c) {
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 4; type++) {
            JsonObject v = set(c.store, c.drid(), type);
            out.add(J.o("pkid", J.i(v, "pkid"), "visit_type", type, "is_open", J.b(v, "is_opening"),
                    "dr_pay_money", (int) J.d(v, "price"), "pay_remark", !J.b(v, "is_opening") ? "未开通"
                            : J.d(v, "price") <= 0 ? "免费" : J.s(v, "price") + "元/次"));
        }
        return out;
    }

    static Object patientVisit(Call c) {
        String mid = c.need("mid", "缺少患者");
        Patient.link(c, mid);
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 4; type++) {
            double p = price(c.store, c.drid(), mid, type);
            out.add(J.o("pkid", type, "visit_type", type, "is_open", p >= 0, "dr_pay_money", (int) Math.max(p, 0),
                    "pay_remark", NAMES[type]));
        }
        return out;
    }

    /** [{mid, visit_type, pay_money}]: the patient's own price per service, -1 = closed to him. */
    static Object setPatientVisit(Call c) {
        JsonArray items = c.array();
        if (items.size() == 0) {
            throw Fail.of("没有要保存的设置");
        }
        for (JsonObject o : J.objects(items)) {
            String mid = J.s(o, "mid");
            Patient.link(c, mid);
            int type = J.i(o, "visit_type");
            if (type < 1 || type > 4) {
                throw Fail.of("服务类型不正确");
            }
            setPatient(c, mid, type, J.d(o, "pay_money"));
        }
        return Reply.done("保存成功");
    }
}
