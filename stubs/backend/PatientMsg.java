// Part of the backend stand-in: the "PatientMsg/" controller: what the doctor sends to patients
// outside the chat itself (prescriptions, purchase recommendations, group notices, SMS invitations)
// and the state of a chat (drPatients.chatClosed / chatId / isCharge). Everything sent is kept in
// "patientMessages" {pkid, drid, mid, type, content, ref, createTime}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class PatientMsg {

    private PatientMsg() {
    }

    static void routes(Router r) {
        r.get("PatientMsg/currentMsgIsClosed", c -> status(c, Patient.followed(c, c.need("mid", "缺少患者"))));
        r.post("PatientMsg/RestartMsg", c -> setClosed(c, false));
        r.post("PatientMsg/CloseMsg", c -> setClosed(c, true));
        r.get("PatientMsg/CloseChat", PatientMsg::closeChat);
        r.get("PatientMsg/SendScanShortMsgToMember", PatientMsg::sendScanShortMsg);
        r.post("PatientMsg/PrescriptionDispath_New", PatientMsg::prescriptionDispatch);
        r.post("PatientMsg/SendRecommend", PatientMsg::sendRecommend);
        r.post("PatientMsg/SendDrNotice", PatientMsg::sendDrNotice);
        r.post("PatientMsg/saveMedicalRcd", c -> J.s(Doctor.saveRecipe(c, require(c, true)), "recipe_id"));
        r.post("PatientMsg/updatePatientRecipe", c -> {
            Doctor.saveRecipe(c, require(c, false));
            return Reply.done("保存成功");
        });
    }

    static void record(Call c, String mid, String type, String content, Object ref) {
        c.store.add("patientMessages", "pkid", J.o("drid", c.drid(), "mid", Integer.parseInt(mid), "type", type,
                "content", content, "ref", ref, "createTime", Store.now()));
    }

    /** XhMessageStatus of a chat. */
    static JsonObject status(Call c, JsonObject link) {
        JsonObject p = Patient.patient(c, J.s(link, "mid"));
        if (J.i(link, "chatId") == 0) {
            link.addProperty("chatId", c.store.nextId());
        }
        return J.o("mid", J.i(p, "mid"), "bu_chat_id", J.i(link, "chatId"), "hzHxUserid", J.s(p, "hxId"),
                "hz_name", J.s(p, "name"), "hz_head", J.s(p, "head"), "labelName", Patient.labelNames(c, link),
                "isClosed", J.b(link, "chatClosed"), "is_charge", J.b(link, "isCharge"));
    }

    static Object setClosed(Call c, boolean closed) {
        JsonObject link = Patient.link(c, c.need("mid", "缺少患者"));
        link.addProperty("chatClosed", closed);
        return status(c, link);
    }

    static Object closeChat(Call c) {
        String chat = c.need("chat_id", "缺少会话");
        for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
            if (J.s(link, "chatId").equals(chat)) {
                link.addProperty("chatClosed", true);
                return Reply.done("会话已结束");
            }
        }
        throw Fail.of("会话不存在");
    }

    static Object sendScanShortMsg(Call c) {
        String mid = c.need("mid", "缺少患者");
        JsonObject p = Patient.patient(c, mid);
        Patient.link(c, mid);
        String text = J.s(c.me(), "Name") + "医生邀请您扫码关注，以便继续为您服务。";
        System.out.println("[sms] " + J.s(p, "mobile") + " (邀请关注): " + text);
        record(c, mid, "sms", text, "");
        return Reply.done("短信已发送");
    }

    /** The recipe JSON of a save: a new one (recipe_id "0") needs a patient; both need drugs or packages. */
    static JsonObject require(Call c, boolean add) {
        JsonObject b = c.body();
        if (!add && (J.s(b, "recipe_id").isEmpty() || J.s(b, "recipe_id").equals("0"))) {
            throw Fail.of("缺少处方");
        }
        if (add) {
            b.addProperty("recipe_id", "0");
        }
        if (J.arr(b, "druguse_items").size() == 0 && J.arr(b, "markets").size() == 0) {
            throw Fail.of("请添加药品");
        }
        return b;
    }

    /**
     * The recipe JSON {recipe_id ("0" = new), mid, diagnosis, druguse_items, markets...}: stores it and
     * sends the Western prescription; answers MessageDrugsBean (the legacy caller parses the envelope).
     */
    static Object prescriptionDispatch(Call c) {
        JsonObject r = Doctor.saveRecipe(c, c.body());
        if (J.arr(r, "drugs").size() == 0 && J.arr(r, "markets").size() == 0) {
            throw Fail.of("请添加药品");
        }
        if (J.arr(r, "diagnosis").size() == 0 && J.s(r, "check_result").isEmpty()) {
            throw Fail.of("请填写诊断");
        }
        if (!J.b(J.obj(c.me(), "sign"), "isOpen")) {
            throw Fail.of("您还未开通电子签名，开通后才能开具处方");
        }
        JsonObject link = Patient.followed(c, J.s(r, "mid"));
        JsonObject p = Patient.patient(c, J.s(r, "mid"));
        r.addProperty("status", "2");
        r.addProperty("pay_status", "0000");
        r.addProperty("sendTime", Store.now());
        Doctor.makeRecipeFile(c, r, "西药处方笺");
        record(c, J.s(r, "mid"), "recipe", Doctor.drugNames(r), J.i(r, "recipe_id"));
        JsonArray drugs = new JsonArray();
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            drugs.add(J.o("drugCode", J.s(row, "drug_code"), "drugName", J.s(row, "drug_name"),
                    "commoname", J.s(row, "common_name"), "standard", J.s(row, "standard"), "qty", J.s(row, "use_num")));
        }
        JsonObject status = status(c, link);
        return Reply.msg("处方已发送", J.o("to", J.s(p, "hxId"), "hzName", J.s(p, "name"), "buChatId", J.i(status, "bu_chat_id"),
                "hzHead", J.s(p, "head"), "mid", J.i(p, "mid"), "isClosed", J.b(link, "chatClosed"),
                "medicalId", J.i(r, "medical_id"), "is_charge", J.b(link, "isCharge"), "drugs", drugs));
    }

    /**
     * {type "0" drug / "1" test, drugId, qty, memerIds, checkResult...}: one recommendation per
     * patient (status "2" not ordered, payStatus "0000"); answers RPMsgBean per patient.
     */
    static Object sendRecommend(Call c) {
        JsonObject b = c.body();
        boolean test = c.str("type").equals("1");
        String drugId = c.need("drugId", test ? "请选择检测项目" : "请选择药品");
        JsonObject item;
        if (test) {
            JsonObject m = c.store.need("commodities", "drugId", drugId, "检测项目不存在");
            item = J.o("drugId", J.s(m, "drugId"), "drugName", J.s(m, "drugName"), "standard", J.s(m, "standard"),
                    "qty", "1", "price", J.s(m, "price"));
        } else {
            JsonObject d = Drug.drug(c, drugId);
            double qty = c.dbl("qty", 1);
            if (qty <= 0) {
                throw Fail.of("请输入数量");
            }
            item = J.o("drugId", J.s(d, "drug_id"), "drugName", J.s(d, "drug_name"), "standard", J.s(d, "standard"),
                    "qty", J.money(qty).replaceAll("\\.?0+$", ""), "price", J.s(d, "price"));
        }
        JsonArray mids = J.arr(b, "memerIds");
        if (mids.size() == 0) {
            throw Fail.of("请选择患者");
        }
        JsonArray out = new JsonArray();
        for (JsonElement mid : mids) {
            JsonObject link = Patient.followed(c, J.str(mid));
            JsonObject p = Patient.patient(c, J.str(mid));
            if (test) {
                for (String k : new String[]{"allergic_drugs_his", "previous_his", "surgery_his"}) {
                    if (b.has(k)) {
                        p.addProperty(k, c.str(k));
                    }
                }
            }
            String id = String.valueOf(c.store.nextId());
            c.store.add("recommendations", null, J.o("recommendationId", id, "drid", c.drid(), "memberId", J.str(mid),
                    "type", test ? "1" : "0", "drugs", J.a(item.deepCopy()), "checkResult", c.str("checkResult"),
                    "diseaseRemark", c.str("diseaseRemark"), "status", "2", "payStatus", "0000", "createTime", Store.now()));
            record(c, J.str(mid), test ? "test" : "recommend", J.s(item, "drugName"), id);
            JsonObject status = status(c, link);
            out.add(J.o("memberHxId", J.s(p, "hxId"), "memberId", J.i(p, "mid"), "hzName", J.s(p, "name"),
                    "hzHead", J.s(p, "head"), "buChatId", J.i(status, "bu_chat_id"), "closed", J.b(link, "chatClosed"),
                    "charge", J.b(link, "isCharge"), "recommendationId", id, "commodityId", J.s(item, "drugId")));
        }
        return out;
    }

    /**
     * The patients a group send reaches: recive_type 0 all, 1 the chosen labels / patients (and the
     * key patients when is_attention), 2 everyone but those.
     */
    static Set<String> recipients(Call c) {
        JsonObject b = c.body();
        int type = c.intv("recive_type", 0);
        Set<String> chosen = new LinkedHashSet<>();
        for (JsonElement m : J.arr(b, "mids")) {
            chosen.add(J.str(m));
        }
        Set<String> labels = new LinkedHashSet<>();
        for (JsonElement l : J.arr(b, "label")) {
            labels.add(J.str(l));
        }
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
            boolean picked = chosen.contains(J.s(link, "mid")) || (c.bool("is_attention") && J.b(link, "is_attention"));
            for (JsonElement l : J.arr(link, "labels")) {
                picked |= labels.contains(J.str(l));
            }
            if (type == 0 || (type == 1 && picked) || (type == 2 && !picked)) {
                out.add(J.s(link, "mid"));
            }
        }
        return out;
    }

    static int sentToday(Call c) {
        int n = 0;
        for (JsonObject g : c.store.where("drNotices", "drid", c.drid())) {
            if (J.s(g, "createtime").startsWith(Store.today())) {
                n++;
            }
        }
        return n;
    }

    static Object sendDrNotice(Call c) {
        String content = c.need("content", "请输入消息内容");
        int limit = (int) J.d(c.store.obj("config"), "groupMsgDailyLimit");
        if (limit > 0 && sentToday(c) >= limit) {
            throw Fail.of("今日群发次数已用完");
        }
        Set<String> to = recipients(c);
        if (to.isEmpty()) {
            throw Fail.of("没有符合条件的患者");
        }
        JsonObject g = c.store.add("drNotices", "pkid", J.o("drid", c.drid(), "content", content,
                "recive_type", c.intv("recive_type", 0), "createtime", Store.now(), "mids", J.arr(new java.util.ArrayList<>(
                        to.stream().map(com.google.gson.JsonPrimitive::new).collect(java.util.stream.Collectors.toList())))));
        for (String mid : to) {
            record(c, mid, "notice", content, J.i(g, "pkid"));
        }
        return Reply.done("已发送给" + to.size() + "位患者");
    }
}
