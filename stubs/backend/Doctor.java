// Part of the backend stand-in: the "Doctor/" controller: the doctor's own settings and
// records (home-page functions, e-signature, assistants, statistics, supplies, daily sign...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Doctor {

    private Doctor() {
    }

    static void routes(Router r) {
        r.get("Doctor/personalization", Doctor::personalization);
        r.post("Doctor/personalization", Doctor::savePersonalization);
        r.get("Doctor/signatureInfo", Doctor::signatureInfo);
        r.post("Doctor/createSignature", Doctor::createSignature);
        r.put("Doctor/defaultSignature", Doctor::defaultSignature);
        r.get("Doctor/assistList", Doctor::assistList);
        r.get("Doctor/assistInfo", Doctor::assistInfo);
        r.post("Doctor/assistDisabled", Doctor::assistDisabled);
        r.get("Doctor/unreadForNewPatients", c -> !c.store.where("drPatients",
                p -> J.i(p, "drid") == c.drid() && J.b(p, "newUnread")).isEmpty());
        r.get("Doctor/DrStatistics", Doctor::statistics);
        r.get("Doctor/MedicalSuppliesClaimInfo", Doctor::suppliesInfo);
        r.post("Doctor/SaveMedicalSuppliesClaim", Doctor::saveSuppliesClaim);
        r.get("Doctor/FrConsultWelSpeech", c -> J.s(c.me(), "welSpeech"));
        r.post("Doctor/SaveFrConsultWelSpeech", Doctor::saveWelSpeech);
        r.get("Doctor/DrPatientList", Doctor::drPatientList);
        r.get("Doctor/DrNewPatient", Doctor::drNewPatient);
        r.post("Doctor/setAttention", Doctor::setAttention);
        r.get("Doctor/LabelList", Doctor::labelList);
        r.post("Doctor/AddLabel", Doctor::addLabel);
        r.get("Doctor/LabelDetail", Doctor::labelDetail);
        r.post("Doctor/SavePatientLabel", Doctor::savePatientLabel);
        r.post("Doctor/DelPatientLabel", Doctor::delPatientLabel);
    }

    // ---- home-page functions: the catalogue "functionGroups" [{type 2, content, list:[{groupId,
    // name, iconPath}]}]; the doctor's own choice is "homeConfig" {groupIds, showArticle, showLive} ----

    static Object personalization(Call c) {
        JsonObject conf = homeConfig(c);
        Set<String> chosen = new HashSet<>();
        for (JsonElement e : J.arr(conf, "groupIds")) {
            chosen.add(J.str(e));
        }
        JsonArray mine = new JsonArray();
        JsonArray groups = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : c.store.all("functionGroups")) {
            JsonArray list = new JsonArray();
            for (JsonObject f : J.objects(J.arr(g, "list"))) {
                JsonObject item = J.pick(f, "groupId", "name", "iconPath");
                item.addProperty("type", 1);
                item.addProperty("add", chosen.contains(J.s(f, "groupId")));
                list.add(item);
                all.add(item);
            }
            groups.add(J.o("type", 2, "content", J.s(g, "content"), "list", list));
        }
        // the chosen functions, in the order the doctor chose them, form the first group
        for (JsonElement id : J.arr(conf, "groupIds")) {
            for (JsonObject f : all) {
                if (J.eq(f.get("groupId"), id)) {
                    mine.add(f.deepCopy());
                }
            }
        }
        JsonArray out = new JsonArray();
        out.add(J.o("type", 1, "content", "我的应用", "list", mine));
        out.addAll(groups);
        return J.o("showArticle", J.i(conf, "showArticle"), "showLive", J.i(conf, "showLive"), "groups", out);
    }

    private static JsonObject homeConfig(Call c) {
        JsonObject me = c.me();
        if (!me.has("homeConfig")) {
            me.add("homeConfig", c.store.obj("defaultHomeConfig").deepCopy());
        }
        return me.getAsJsonObject("homeConfig");
    }

    static Object savePersonalization(Call c) {
        JsonObject conf = homeConfig(c);
        JsonArray ids = J.arr(c.body(), "groupIds");
        Set<String> known = new HashSet<>();
        for (JsonObject g : c.store.all("functionGroups")) {
            for (JsonObject f : J.objects(J.arr(g, "list"))) {
                known.add(J.s(f, "groupId"));
            }
        }
        for (JsonElement id : ids) {
            if (!known.contains(J.str(id))) {
                throw Fail.of("未知的功能: " + J.str(id));
            }
        }
        conf.add("groupIds", ids);
        conf.addProperty("showArticle", c.intv("showArticle", J.i(conf, "showArticle")));
        conf.addProperty("showLive", c.intv("showLive", J.i(conf, "showLive")));
        return Reply.done("保存成功");
    }

    // ---- e-signature: doctor.sign {isOpen, type (0 standard, 1 handwritten), name, idCard,
    // sealUrl, sealImage, preUrl} ----

    static JsonObject sign(Call c) {
        JsonObject me = c.me();
        if (!me.has("sign")) {
            me.add("sign", J.o("isOpen", false, "type", 0));
        }
        return me.getAsJsonObject("sign");
    }

    static Object signatureInfo(Call c) {
        JsonObject s = sign(c);
        return J.o("doctorName", J.s(s, "name"), "isOpen", J.b(s, "isOpen"), "preUrl", J.s(s, "preUrl"),
                "sealImage", J.s(s, "sealImage"), "sealUrl", J.s(s, "sealUrl"), "type", J.i(s, "type"));
    }

    static Object createSignature(Call c) {
        JsonObject me = c.me();
        JsonObject s = sign(c);
        if (c.intv("type", 0) == 1) {
            if (!J.b(s, "isOpen")) {
                throw Fail.of("请先开通电子签名");
            }
            byte[] png;
            try {
                png = java.util.Base64.getMimeDecoder().decode(c.need("data", "手写签名为空"));
            } catch (IllegalArgumentException e) {
                throw Fail.of("手写签名文件损坏，请重新手写签名");
            }
            s.addProperty("sealImage", FileStore.url(c.base(), c.store.files.save("seal.png", png)));
            s.addProperty("type", 1);
        } else {
            String name = c.need("name", "请输入姓名");
            String idCard = c.need("idCard", "请输入身份证号").toUpperCase();
            if (!idCard.matches("\\d{17}[0-9X]")) {
                throw Fail.of("身份证号格式不正确");
            }
            if (!J.s(me, "Name").isEmpty() && !J.s(me, "Name").equals(name)) {
                throw Fail.of("姓名与账号实名信息不一致");
            }
            if (!J.s(me, "idCard").isEmpty() && !J.s(me, "idCard").equalsIgnoreCase(idCard)) {
                throw Fail.of("身份证号与账号实名信息不一致");
            }
            me.addProperty("idCard", idCard);
            me.addProperty("idtType", "01");
            s.addProperty("isOpen", true);
            s.addProperty("name", name);
            s.addProperty("idCard", idCard);
            s.addProperty("type", 0);
            s.addProperty("sealUrl", c.base() + "/files/" + c.store.config("standardSeal"));
            s.addProperty("openTime", Store.now());
        }
        s.addProperty("preUrl", FileStore.url(c.base(), c.store.files.save("sample.pdf", Pdf.make(
                "处方签名样本", "医生: " + J.s(s, "name"), "医院: " + J.s(me, "HospitalName"),
                "签名方式: " + (J.i(s, "type") == 1 ? "手写签名" : "标准签名"), "签名时间: " + Store.now()))));
        return signatureInfo(c);
    }

    static Object defaultSignature(Call c) {
        JsonObject s = sign(c);
        if (!J.b(s, "isOpen")) {
            throw Fail.of("请先开通电子签名");
        }
        int type = c.intv("type", 0);
        if (type == 1 && J.s(s, "sealImage").isEmpty()) {
            throw Fail.of("请先手写签名");
        }
        s.addProperty("type", type);
        return Reply.done("设置成功");
    }

    // ---- assistants: "assistants" {assistId, ownerId, assistName, mobileNo, password, disabled,
    // groupIds}; the permission tree is "assistGroups" [{groupId, name, childGroup:[...]}] ----

    static Object assistList(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject a : c.store.where("assistants", "ownerId", c.drid())) {
            // 0 disabled, 1 online, 2 offline
            int status = J.b(a, "disabled") ? 0 : c.store.auth.isOnline(c.drid(), J.i(a, "assistId")) ? 1 : 2;
            out.add(J.o("assistId", J.s(a, "assistId"), "assistName", J.s(a, "assistName"),
                    "mobileNo", J.s(a, "mobileNo"), "password", J.s(a, "password"), "status", status));
        }
        return out;
    }

    static Object assistInfo(Call c) {
        int assistId = c.intv("assistId", 0);
        Set<String> open = new HashSet<>();
        if (assistId > 0) {
            JsonObject a = c.store.need("assistants", "assistId", assistId, "子账号不存在");
            if (J.i(a, "ownerId") != c.drid()) {
                throw Fail.of("子账号不存在");
            }
            for (JsonElement e : J.arr(a, "groupIds")) {
                open.add(J.str(e));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : c.store.all("assistGroups")) {
            out.add(permission(g, open, 3));
        }
        return out;
    }

    private static JsonObject permission(JsonObject g, Set<String> open, int depth) {
        JsonObject o = J.o("groupId", J.i(g, "groupId"), "name", J.s(g, "name"),
                "open", open.contains(J.s(g, "groupId")));
        JsonArray kids = new JsonArray();
        if (depth > 1) {
            for (JsonObject k : J.objects(J.arr(g, "childGroup"))) {
                kids.add(permission(k, open, depth - 1));
            }
        }
        if (depth > 1) {
            o.add("childGroup", kids);
        }
        return o;
    }

    static Object assistDisabled(Call c) {
        JsonObject a = c.store.need("assistants", "assistId", c.needInt("assistId", "缺少子账号"), "子账号不存在");
        if (J.i(a, "ownerId") != c.drid()) {
            throw Fail.of("子账号不存在");
        }
        boolean disabled = c.bool("disabled");
        a.addProperty("disabled", disabled);
        if (disabled) {
            c.store.auth.endAll(c.drid(), J.i(a, "assistId"), null);
        }
        return Reply.done(disabled ? "已禁用" : "已启用");
    }

    // ---- statistics ----

    static Object statistics(Call c) {
        int drid = c.drid();
        int patients = c.store.where("drPatients", "drid", drid).size();
        int consults = c.store.where("consults", "drid", drid).size();
        int recipes = 0;
        int paid = 0;
        for (String kind : new String[]{"recipes", "cmRecipes"}) {
            for (JsonObject r : c.store.where(kind, "drid", drid)) {
                recipes++;
                if (J.i(r, "pay_status") == 1) {
                    paid++;
                }
            }
        }
        return J.o("reg_count", String.valueOf(patients), "zx_count", String.valueOf(consults),
                "pay_count", String.valueOf(paid), "recipe_count", String.valueOf(recipes));
    }

    // ---- medical supplies: the offer is "suppliesOffer" {tips, supplies:[{pkid, name}]}; a
    // doctor's claim is doctor.suppliesClaim ----

    static Object suppliesInfo(Call c) {
        JsonObject offer = c.store.obj("suppliesOffer");
        JsonObject claim = J.obj(c.me(), "suppliesClaim");
        JsonObject o = J.o("status", claim.size() == 0 ? 0 : J.i(claim, "status"), "tips", J.s(offer, "tips"),
                "supplies", J.arr(offer, "supplies"));
        J.merge(o, claim, "claimNo", "claimTime", "claimant", "suppliesName", "recipient", "recipientTel",
                "deliveryAddress");
        return o;
    }

    static Object saveSuppliesClaim(Call c) {
        JsonObject me = c.me();
        if (J.obj(me, "suppliesClaim").size() > 0) {
            throw Fail.of("您已申领过物资");
        }
        int suppliesId = c.needInt("supplies_id", "请选择物资");
        JsonObject item = null;
        for (JsonObject s : J.objects(J.arr(c.store.obj("suppliesOffer"), "supplies"))) {
            if (J.i(s, "pkid") == suppliesId) {
                item = s;
            }
        }
        if (item == null) {
            throw Fail.of("物资不存在");
        }
        JsonObject claim = J.o("status", 1, "claimNo", "WZ" + System.currentTimeMillis() / 1000,
                "claimTime", Store.now(), "claimant", J.s(me, "Name"), "suppliesName", J.s(item, "name"),
                "quantity", c.intv("quantity", 1),
                "recipient", c.need("recipient", "请填写收件人"),
                "recipientTel", c.need("recipient_tel", "请填写联系电话"),
                "deliveryAddress", c.need("delivery_address", "请填写收货地址"));
        me.add("suppliesClaim", claim);
        return Reply.done("申领成功");
    }

    static Object saveWelSpeech(Call c) {
        c.me().addProperty("welSpeech", c.str("content").trim());
        return Reply.done("保存成功");
    }

    // ---- patients ----

    /** A patient row (keys of PatientNewData and of the legacy list). */
    static JsonObject patientRow(Call c, JsonObject link) {
        String mid = J.s(link, "mid");
        JsonObject p = c.store.one("patients", "mid", mid);
        if (p == null) {
            return null;
        }
        String labels = Patient.labelNames(c, link);
        JsonObject o = J.o("mid", mid, "membername", J.s(p, "name"), "patient_name", J.s(p, "name"),
                "head", J.s(p, "head"), "gender", J.s(p, "gender"), "age", J.i(p, "age"), "mobile", J.s(p, "mobile"),
                "label_name", labels, "is_attention", J.b(link, "is_attention"), "createtime", J.s(link, "createtime"),
                "initils", J.s(p, "initils"), "unread", J.b(link, "newUnread"), "hxId", J.s(p, "hxId"));
        String[] keys = {"", "tw_cost", "tel_cost", "line_cost", "video_cost"};
        boolean open = false;
        for (int type = 1; type <= 4; type++) {
            double price = Visit.price(c.store, c.drid(), mid, type);
            open |= price >= 0;
            o.addProperty(keys[type], J.money(price).replaceAll("\\.?0+$", ""));
        }
        o.addProperty("is_open", open);
        o.addProperty("pay_money", (int) Math.max(0, Visit.price(c.store, c.drid(), mid, 1)));
        return o;
    }

    static List<JsonObject> myPatients(Call c, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
            JsonObject row = patientRow(c, link);
            if (row != null && (J.like(J.s(row, "membername"), key) || J.like(J.s(row, "mobile"), key))) {
                list.add(row);
            }
        }
        return list;
    }

    static Object drPatientList(Call c) {
        List<JsonObject> list = myPatients(c, c.str("key"));
        list.sort((a, b) -> J.s(a, "initils").compareTo(J.s(b, "initils")));
        return Page.of(c, list);
    }

    /** New patients, newest first, grouped by the day they came ([{year, items}]); seen once listed. */
    static Object drNewPatient(Call c) {
        List<JsonObject> list = myPatients(c, "");
        list.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        Page page = Page.of(c, list);
        java.util.Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (JsonElement e : page.items) {
            JsonObject row = e.getAsJsonObject();
            String t = J.s(row, "createtime");
            String day = t.length() >= 10 ? t.substring(0, 10) : t;
            groups.computeIfAbsent(day, d -> J.o("year", d, "items", new JsonArray()))
                    .getAsJsonArray("items").add(row);
            for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
                if (J.s(link, "mid").equals(J.s(row, "mid"))) {
                    link.addProperty("newUnread", false);
                }
            }
        }
        while (page.items.size() > 0) {
            page.items.remove(0);
        }
        groups.values().forEach(page.items::add);
        return page;
    }

    static Object setAttention(Call c) {
        JsonObject link = Patient.link(c, c.need("mid", "缺少患者"));
        link.addProperty("is_attention", c.bool("is_attention"));
        return Reply.done(c.bool("is_attention") ? "已设为重点关注" : "已取消关注");
    }

    // ---- labels (patient groups): "labels" {label, drid, name}; members are in drPatients.labels ----

    private static List<JsonObject> members(Call c, int label) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
            for (JsonElement id : J.arr(link, "labels")) {
                if (J.eq(id, label)) {
                    list.add(link);
                }
            }
        }
        return list;
    }

    static JsonObject myLabel(Call c, String id) {
        JsonObject l = c.store.need("labels", "label", id, "分组不存在");
        if (J.i(l, "drid") != c.drid()) {
            throw Fail.of("分组不存在");
        }
        return l;
    }

    static Object labelList(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : c.store.where("labels", "drid", c.drid())) {
            out.add(J.o("label", J.i(l, "label"), "name", J.s(l, "name"), "count", members(c, J.i(l, "label")).size()));
        }
        return Page.of(c, out);
    }

    private static void checkLabelName(Call c, String name, int except) {
        for (JsonObject l : c.store.where("labels", "drid", c.drid())) {
            if (J.s(l, "name").equals(name) && J.i(l, "label") != except) {
                throw Fail.of("分组名称已存在");
            }
        }
    }

    private static void addMember(JsonObject link, int label) {
        JsonArray labels = J.arr(link, "labels");
        for (JsonElement e : labels) {
            if (J.eq(e, label)) {
                return;
            }
        }
        labels.add(label);
        link.add("labels", labels);
    }

    private static void removeMember(JsonObject link, int label) {
        JsonArray labels = J.arr(link, "labels");
        for (int i = labels.size() - 1; i >= 0; i--) {
            if (J.eq(labels.get(i), label)) {
                labels.remove(i);
            }
        }
        link.add("labels", labels);
    }

    /** {label_name, mids}: a new group with these patients. */
    static Object addLabel(Call c) {
        String name = c.need("label_name", "请输入分组名称");
        checkLabelName(c, name, 0);
        JsonObject l = c.store.add("labels", "label", J.o("drid", c.drid(), "name", name));
        for (JsonElement mid : J.arr(c.body(), "mids")) {
            addMember(Patient.link(c, J.str(mid)), J.i(l, "label"));
        }
        return Reply.done("保存成功");
    }

    static Object labelDetail(Call c) {
        JsonObject l = myLabel(c, c.need("label", "缺少分组"));
        JsonArray patients = new JsonArray();
        for (JsonObject link : members(c, J.i(l, "label"))) {
            JsonObject p = c.store.one("patients", "mid", J.s(link, "mid"));
            if (p != null) {
                patients.add(J.o("mid", J.s(p, "mid"), "head", J.s(p, "head"), "patient_name", J.s(p, "name")));
            }
        }
        return J.o("label", J.i(l, "label"), "label_name", J.s(l, "name"), "patients", patients);
    }

    /** {label, label_name, add_patients, del_patients}. */
    static Object savePatientLabel(Call c) {
        JsonObject l = myLabel(c, c.need("label", "缺少分组"));
        int id = J.i(l, "label");
        if (c.has("label_name")) {
            checkLabelName(c, c.str("label_name"), id);
            l.addProperty("name", c.str("label_name"));
        }
        for (JsonElement mid : J.arr(c.body(), "del_patients")) {
            removeMember(Patient.link(c, J.str(mid)), id);
        }
        for (JsonElement mid : J.arr(c.body(), "add_patients")) {
            addMember(Patient.link(c, J.str(mid)), id);
        }
        return Reply.done("保存成功");
    }

    static Object delPatientLabel(Call c) {
        JsonObject l = myLabel(c, c.need("label", "缺少分组"));
        int id = J.i(l, "label");
        for (JsonObject link : members(c, id)) {
            removeMember(link, id);
        }
        c.store.remove("labels", "label", id);
        return Reply.done("删除成功");
    }
}
