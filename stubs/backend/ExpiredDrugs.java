// Part of the backend stand-in: "Patient/DrugExpiredList", the patients of a 临期过期处方提醒 system
// message (its businessIds), each with the drugs of his last ordered Western prescription
// ("recipes" status "3") and the days they still last from the order.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class ExpiredDrugs {

    private ExpiredDrugs() {
    }

    static void routes(Router r) {
        r.get("Patient/DrugExpiredList", ExpiredDrugs::list);
    }

    static Object list(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (String mid : c.need("business_ids", "缺少患者").split(",")) {
            mid = mid.trim();
            JsonObject link = null;
            for (JsonObject l : c.store.where("drPatients", "drid", c.drid())) {
                if (J.s(l, "mid").equals(mid)) {
                    link = l;
                }
            }
            if (link == null) {
                continue;
            }
            JsonObject last = null;
            for (JsonObject r : c.store.where("recipes", "drid", c.drid())) {
                if (J.s(r, "mid").equals(mid) && "3".equals(J.s(r, "status"))
                        && (last == null || J.s(r, "orderTime").compareTo(J.s(last, "orderTime")) > 0)) {
                    last = r;
                }
            }
            JsonArray drugs = new JsonArray();
            if (last != null) {
                long used = daysSince(J.s(last, "orderTime"));
                for (JsonObject d : J.objects(J.arr(last, "drugs"))) {
                    long left = Math.max(0, J.l(d, "days") - used);
                    drugs.add(J.o("drugName", J.s(d, "drug_name"), "qty", J.s(d, "use_num"), "days", left));
                }
            }
            JsonObject p = Patient.patient(c, mid);
            JsonObject status = PatientMsg.status(c, link);
            rows.add(J.o("mid", J.i(p, "mid"), "buChatId", J.i(status, "bu_chat_id"), "hzName", J.s(p, "name"),
                    "hzHead", J.s(p, "head"), "hzHxuserId", J.s(p, "hxId"),
                    "orderTime", last == null ? "" : J.s(last, "orderTime"),
                    "isClosed", J.b(link, "chatClosed"), "is_charge", J.b(link, "isCharge"), "drugs", drugs));
        }
        return Page.of(c, rows);
    }

    private static long daysSince(String time) {
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return (System.currentTimeMillis() - t) / 86400000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
