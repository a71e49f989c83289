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
        r.get("Doctor/medicationRecords", Doctor::medicationRecords);
        r.get("Doctor/DrRecipeStastics", Doctor::recipeStatistics);
        r.get("Doctor/UnSendRecipeDetail", Doctor::unSendRecipeDetail);
        r.get("Doctor/medicatinDetail", Doctor::medicatinDetail);
        r.post("Doctor/DisuseRecipe", Doctor::disuseRecipe);
        r.post("Doctor/RePrescription", Doctor::rePrescription);
        r.post("Doctor/DelPrescription", Doctor::delPrescription);
        r.get("Doctor/ActivityRecords", Doctor::activityRecords);
        r.get("Doctor/CommonRecipelist", Doctor::commonRecipeList);
        r.get("Doctor/CommonRecipeDetail", Doctor::commonRecipeDetail);
        r.post("Doctor/AddDrCommonRecipe", c -> saveCommonRecipe(c, true));
        r.post("Doctor/EditCommonRecipe", c -> saveCommonRecipe(c, false));
        r.post("Doctor/deleteCommonRecipe", Doctor::deleteCommonRecipe);
        r.post("Doctor/setCommonRecipeTop", Doctor::setCommonRecipeTop);
        r.get("Doctor/initialTmpRecipe", Doctor::initialTmpRecipe);
        r.get("Doctor/recipeDruguse", Doctor::recipeDruguse);
        r.post("Doctor/saveTmpRecipe", Doctor::saveTmpRecipe);
        r.get("Doctor/xufangItems", Doctor::xufangItems);
        r.get("Doctor/DrPatient", Doctor::drPatient);
        r.get("Doctor/drDiseaseLst", Doctor::drDiseaseLst);
        r.post("Doctor/collectDisease", Doctor::collectDisease);
        r.post("Doctor/delDrDisease", Doctor::delDrDisease);
        r.get("Doctor/DrNoticeSendCount", c -> J.o("send_count", PatientMsg.sentToday(c),
                "total", (int) J.d(c.store.obj("config"), "groupMsgDailyLimit")));
        r.get("Doctor/DrNoticeList", Doctor::drNoticeList);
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
        // the home group comes first (type 0: the "more" screen leaves it out)
        out.add(J.o("type", 0, "content", "我的应用", "list", mine));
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
            // hxIds: the members' chat ids (LabelBean, the consultation inbox's label filter)
            JsonArray hxIds = new JsonArray();
            for (JsonObject link : members(c, J.i(l, "label"))) {
                JsonObject p = c.store.one("patients", "mid", J.s(link, "mid"));
                if (p != null) {
                    hxIds.add(J.s(p, "hxId"));
                }
            }
            out.add(J.o("label", J.i(l, "label"), "name", J.s(l, "name"), "count", members(c, J.i(l, "label")).size(),
                    "hxIds", hxIds));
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

    // ---- Western prescriptions: "recipes" {recipe_id, medical_id, recipe_no, channel, drid, mid, status "0" unsent /
    // "1" void / "2" sent, not ordered / "3" ordered, pay_status "0000"/"0001", refundStatus, createtime,
    // sendTime, orderTime, finishTime, diagnosis [{id, name}], check_result, drugs [row], efileUrl,
    // deliveryList}; a drug row: {pkid, drugid, drug_code, drug_name, common_name, producer, standard,
    // unit_name, use_num (quantity), use_type, use_cycle, days, use_num_name, day_use_num, dosage, remark,
    // price} ----

    static final String[] STATUS_NAMES = {"未发送", "已作废", "未下单", "已下单"};

    static JsonObject recipe(Call c, String id) {
        JsonObject r = c.store.need("recipes", "recipe_id", id, "处方不存在");
        if (J.i(r, "drid") != c.drid() || J.b(r, "deleted")) {
            throw Fail.of("处方不存在");
        }
        return r;
    }

    static JsonObject recipeByMedical(Call c, String medicalId) {
        JsonObject r = c.store.need("recipes", "medical_id", medicalId, "处方不存在");
        if (J.b(r, "deleted")) {
            throw Fail.of("处方不存在");
        }
        return r;
    }

    /** A stored drug row from what the app sends (drugid/drugId + usage), priced from the catalogue. */
    static JsonObject drugRow(Call c, JsonObject in) {
        String id = J.s(in, "drugid").isEmpty() ? J.s(in, "drugId").isEmpty() ? J.s(in, "drug_id") : J.s(in, "drugId")
                : J.s(in, "drugid");
        JsonObject d = Drug.drug(c, id);
        JsonObject u = J.obj(d, "usage");
        String qty = J.s(in, "use_num").isEmpty() ? J.s(in, "qty").isEmpty() ? "1" : J.s(in, "qty") : J.s(in, "use_num");
        String numName = J.s(in, "use_num_name").isEmpty() ? J.s(in, "day_use") : J.s(in, "use_num_name");
        return J.o("pkid", J.i(in, "pkid") > 0 ? J.i(in, "pkid") : c.store.nextId(), "drugid", J.i(d, "drug_id"),
                "drug_code", J.s(d, "drug_code"), "drug_name", J.s(d, "drug_name"), "common_name", J.s(d, "common_name"),
                "producer", J.s(d, "producer"), "standard", J.s(d, "standard"),
                "unit_name", or(J.s(in, "unit_name"), or(J.s(in, "use_unit"), J.s(u, "unit"))),
                "use_num", qty, "use_type", or(J.s(in, "use_type"), J.s(u, "use_type")),
                "use_cycle", or(J.s(in, "use_cycle"), J.s(u, "frequency_num") + J.s(u, "frequency_cycle")),
                "days", J.s(in, "days"), "use_num_name", or(numName, J.s(u, "use_num_name")),
                "day_use_num", or(J.s(in, "day_use_num"), J.s(u, "use_dosage")), "dosage", J.s(u, "use_dosage"),
                "remark", J.s(in, "remark"), "price", J.s(d, "price"));
    }

    static String or(String a, String b) {
        return a == null || a.isEmpty() ? b : a;
    }

    /** A drug row with the keys every reader wants (legacy names, stock, qty). */
    static JsonObject drugOut(Call c, JsonObject row) {
        JsonObject o = row.deepCopy();
        o.addProperty("drug_id", J.s(row, "drugid"));
        o.addProperty("qty", J.s(row, "use_num"));
        o.addProperty("use_unit", J.s(row, "unit_name"));
        o.addProperty("unit_price", J.s(row, "price"));
        o.addProperty("spec", J.s(row, "standard"));
        o.addProperty("day_use", J.s(row, "use_num_name"));
        JsonObject d = c.store.one("drugs", "drug_id", J.s(row, "drugid"));
        if (d != null) {
            o.addProperty("status", J.i(d, "status"));
            Drug.stockKeys(d, o);
        }
        return o;
    }

    static JsonArray drugsOut(Call c, JsonObject r) {
        JsonArray a = new JsonArray();
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            a.add(drugOut(c, row));
        }
        return a;
    }

    /** Drugs (price x quantity) plus packages (marketPrice x num). */
    static double total(JsonObject r) {
        double t = 0;
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            t += J.d(row, "price") * J.d(row, "use_num");
        }
        for (JsonObject m : J.objects(J.arr(r, "markets"))) {
            t += J.d(m, "marketPrice") * J.d(m, "num");
        }
        return t;
    }

    /** A package of a prescription: {id, num, marketPrice, marketDrugs:[drug rows]} from what the app sends. */
    static JsonObject marketIn(Call c, JsonObject in) {
        JsonObject m = c.store.need("markets", "id", J.s(in, "id"), "套餐不存在");
        JsonArray drugs = new JsonArray();
        for (JsonObject d : J.objects(J.arr(in, "marketDrugs"))) {
            drugs.add(drugRow(c, d));
        }
        if (drugs.size() == 0) {
            for (JsonObject d : J.objects(J.arr(m, "drugs"))) {
                drugs.add(drugRow(c, J.o("drugid", J.s(d, "drugId"), "use_num", J.s(d, "num"))));
            }
        }
        return J.o("id", J.s(m, "id"), "name", J.s(m, "name"), "num", Math.max(1, J.i(in, "num")),
                "marketPrice", J.s(m, "marketPrice"), "marketDrugs", drugs);
    }

    static JsonArray marketsOut(Call c, JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(J.arr(r, "markets"))) {
            JsonObject o = m.deepCopy();
            JsonArray drugs = new JsonArray();
            for (JsonObject d : J.objects(J.arr(m, "marketDrugs"))) {
                drugs.add(drugOut(c, d));
            }
            o.add("marketDrugs", drugs);
            out.add(o);
        }
        return out;
    }

    /**
     * Creates (recipe_id "0"/absent) or updates an unsent Western prescription from the app's recipe
     * JSON {recipe_id, mid, visitId, code, diagnosis, druguse_items, markets, check_result}.
     */
    static JsonObject saveRecipe(Call c, JsonObject b) {
        String rid = J.s(b, "recipe_id");
        JsonObject r;
        if (rid.isEmpty() || rid.equals("0")) {
            String mid = J.s(b, "mid");
            if (mid.isEmpty() || mid.equals("0")) {
                throw Fail.of("请选择患者");
            }
            Patient.link(c, mid);
            int id = c.store.nextId();
            r = c.store.add("recipes", null, J.o("recipe_id", id, "medical_id", c.store.nextId(),
                    "recipe_no", J.s(b, "code").isEmpty() ? "XY" + id : J.s(b, "code"), "drid", c.drid(),
                    "mid", Integer.parseInt(mid), "status", "0", "pay_status", "", "createtime", Store.now(),
                    "diagnosis", new JsonArray(), "drugs", new JsonArray(), "markets", new JsonArray()));
        } else {
            r = recipe(c, rid);
            String st = J.s(r, "status");
            if (st.equals("1") || st.equals("3")) {
                throw Fail.of(st.equals("1") ? "处方已作废" : "患者已下单");
            }
        }
        if (b.has("druguse_items")) {
            JsonArray drugs = new JsonArray();
            for (JsonObject d : J.objects(J.arr(b, "druguse_items"))) {
                drugs.add(drugRow(c, d));
            }
            r.add("drugs", drugs);
        }
        if (b.has("markets")) {
            JsonArray markets = new JsonArray();
            for (JsonObject m : J.objects(J.arr(b, "markets"))) {
                markets.add(marketIn(c, m));
            }
            r.add("markets", markets);
        }
        if (b.has("diagnosis")) {
            r.add("diagnosis", J.arr(b, "diagnosis"));
        }
        J.merge(r, b, "check_result", "visitId");
        return r;
    }

    static String diagnosisText(JsonObject r) {
        StringBuilder b = new StringBuilder();
        for (JsonObject d : J.objects(J.arr(r, "diagnosis"))) {
            b.append(b.length() == 0 ? "" : "，").append(J.s(d, "name"));
        }
        return b.length() == 0 ? J.s(r, "check_result") : b.toString();
    }

    static String drugNames(JsonObject r) {
        StringBuilder b = new StringBuilder();
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            b.append(b.length() == 0 ? "" : "、").append(J.s(row, "drug_name"));
        }
        return b.toString();
    }

    /** Makes the prescription's PDF and stores its URL in efileUrl. */
    static void makeRecipeFile(Call c, JsonObject r, String kind) {
        JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
        JsonObject me = c.me();
        List<String> lines = new ArrayList<>();
        lines.add("处方编号: " + J.s(r, "recipe_no") + "    日期: " + J.s(r, "createtime"));
        lines.add("患者: " + (p == null ? J.s(r, "memberName") : J.s(p, "name") + "  " + J.s(p, "gender") + "  " + J.s(p, "age") + "岁"));
        lines.add("诊断: " + or(diagnosisText(r), J.s(r, "checkResults")));
        lines.add("Rp.");
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            lines.add(J.s(row, "drug_name") + " " + J.s(row, "standard") + " x" + J.s(row, "use_num") + "  "
                    + J.s(row, "use_type") + " " + J.s(row, "use_num_name") + " " + J.s(row, "day_use_num"));
        }
        for (JsonObject m : J.objects(J.arr(r, "mediclines"))) {
            lines.add(J.s(m, "medicineName") + " " + J.s(m, "dosage") + J.s(m, "dosageUnit"));
        }
        lines.add("医师: " + J.s(me, "Name") + "    医院: " + J.s(me, "HospitalName"));
        byte[] pdf = Pdf.make(c.store.config("internetHospitalName") + kind, lines.toArray(new String[0]));
        r.addProperty("efileUrl", FileStore.url(c.base(), c.store.files.save("recipe.pdf", pdf)));
    }

    /** type (tab) 0 all, 1 unsent, 2 sent and not ordered, 3 ordered; Western and Chinese together. */
    static Object medicationRecords(Call c) {
        String key = c.str("key");
        int tab = c.intv("type", 0);
        String[] want = {null, "0", "2", "3"};
        List<JsonObject> rows = new ArrayList<>();
        for (String kind : new String[]{"recipes", "cmRecipes"}) {
            for (JsonObject r : c.store.where(kind, "drid", c.drid())) {
                if (J.b(r, "deleted") || (tab > 0 && tab < 4 && !J.s(r, "status").equals(want[tab]))) {
                    continue;
                }
                JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
                String name = p == null ? J.s(r, "memberName") : J.s(p, "name");
                String drugs = kind.equals("recipes") ? drugNames(r) : Cm.medicineNames(r);
                if (!J.like(name, key) && !J.like(drugs, key) && !J.like(J.s(r, "recipe_no"), key)) {
                    continue;
                }
                rows.add(J.o("recipe_id", J.s(r, "recipe_id"), "recipe_no", J.s(r, "recipe_no"), "status", J.s(r, "status"),
                        "pay_status", J.s(r, "pay_status"), "payStatus", J.s(r, "pay_status"), "payType", J.s(r, "payType"),
                        "is_allbuy", J.b(r, "is_allbuy"), "head", p == null ? "" : J.s(p, "head"), "patient_name", name,
                        "patient_gender", p == null ? J.s(r, "gender") : J.s(p, "gender"),
                        "patient_age", p == null ? J.i(r, "age") : J.i(p, "age"), "drug_names", drugs,
                        "createtime", J.s(r, "createtime"), "refundStatus", J.s(r, "refundStatus"),
                        "efileUrl", J.s(r, "efileUrl"), "zx", kind.equals("recipes") ? "X" : "Z"));
            }
        }
        rows.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        return Page.of(c, rows);
    }

    /** Counts and amounts of the prescriptions sent between beginDate and endDate (days, inclusive). */
    static Object recipeStatistics(Call c) {
        String from = c.str("beginDate");
        String to = c.str("endDate");
        int total = 0, noPurchase = 0, purchased = 0, received = 0;
        double kf = 0, gm = 0;
        for (String kind : new String[]{"recipes", "cmRecipes"}) {
            for (JsonObject r : c.store.where(kind, "drid", c.drid())) {
                String day = J.s(r, "createtime").length() >= 10 ? J.s(r, "createtime").substring(0, 10) : "";
                String st = J.s(r, "status");
                if (J.b(r, "deleted") || st.equals("0") || st.equals("1")
                        || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) {
                    continue;
                }
                double amount = kind.equals("recipes") ? total(r) : J.d(r, "totalAmount");
                total++;
                kf += amount;
                if (st.equals("2")) {
                    noPurchase++;
                } else {
                    purchased++;
                    gm += amount;
                    if (!J.s(r, "finishTime").isEmpty()) {
                        received++;
                    }
                }
            }
        }
        return J.o("total", total, "nopurchase_count", noPurchase, "purchased_count", purchased,
                "received_count", received, "kfAmount", Math.round(kf * 100) / 100.0, "gmAmount", Math.round(gm * 100) / 100.0);
    }

    static Object unSendRecipeDetail(Call c) {
        JsonObject r = recipe(c, c.need("recipe_id", "缺少处方"));
        JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
        return J.o("code", J.s(r, "recipe_no"), "createtime", J.s(r, "createtime"),
                "name", p == null ? "" : J.s(p, "name"), "gender", p == null ? "" : J.s(p, "gender"),
                "age", p == null ? 0 : J.i(p, "age"), "chargeable", !J.s(r, "status").equals("1"),
                "area", p == null ? "" : J.s(p, "addr"), "mid", J.s(r, "mid"), "channel", J.i(r, "channel"),
                "check_id", J.i(r, "medical_id"), "check_result", diagnosisText(r), "diagnosis", J.arr(r, "diagnosis"),
                "druguses", drugsOut(c, r), "markets", marketsOut(c, r), "efileUrl", J.s(r, "efileUrl"),
                "status", J.s(r, "status"), "totalPrice", J.money(total(r)));
    }

    /** MedicatinDetailBean: the prescription, its order and deliveries. */
    static Object medicatinDetail(Call c) {
        JsonObject r = recipe(c, c.need("recipe_id", "缺少处方"));
        JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
        JsonArray drugs = new JsonArray();
        for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
            drugs.add(J.o("drugName", J.s(row, "drug_name"), "commonName", J.s(row, "common_name"),
                    "standard", J.s(row, "standard"), "qty", J.s(row, "use_num"), "price", J.s(row, "price"),
                    "useTypeNum", J.s(row, "use_type") + " " + J.s(row, "use_num_name") + " " + J.s(row, "day_use_num"),
                    "buyRemark", J.s(row, "remark")));
        }
        int st = J.i(r, "status");
        return J.o("head", p == null ? "" : J.s(p, "head"), "patientName", p == null ? "" : J.s(p, "name"),
                "patientAge", p == null ? 0 : J.i(p, "age"), "patientGender", p == null ? "" : J.s(p, "gender"),
                "cfCreateTime", J.s(r, "createtime"), "cfCheckResult", diagnosisText(r), "cfTotalPrice", J.money(total(r)),
                "cfDrugs", drugs, "deliveryList", J.arr(r, "deliveryList"),
                "mainOrderStuats", st >= 0 && st < 4 ? STATUS_NAMES[st] : "", "createTime", J.s(r, "orderTime"),
                "finishTime", J.s(r, "finishTime"));
    }

    /** {recipe_id} (legacy) or {medical_record_id}: voids a prescription not yet ordered. */
    static Object disuseRecipe(Call c) {
        JsonObject r = c.has("recipe_id") ? recipe(c, c.str("recipe_id"))
                : recipeByMedical(c, c.need("medical_record_id", "缺少处方"));
        if (J.i(r, "drid") != c.drid()) {
            throw Fail.of("处方不存在");
        }
        String st = J.s(r, "status");
        if (st.equals("1")) {
            throw Fail.of("处方已作废");
        }
        if (st.equals("3")) {
            throw Fail.of("患者已下单，不能作废");
        }
        r.addProperty("status", "1");
        r.addProperty("disuseTime", Store.now());
        return Reply.done("处方已作废");
    }

    /** A new unsent copy of a (voided) prescription; answers its recipe_id. */
    static Object rePrescription(Call c) {
        JsonObject old = recipe(c, c.need("recipe_id", "缺少处方"));
        JsonObject r = old.deepCopy();
        int id = c.store.nextId();
        r.addProperty("recipe_id", id);
        r.addProperty("medical_id", c.store.nextId());
        r.addProperty("recipe_no", "XY" + id);
        r.addProperty("status", "0");
        r.addProperty("pay_status", "");
        r.addProperty("createtime", Store.now());
        r.addProperty("efileUrl", "");
        r.add("deliveryList", new JsonArray());
        for (String k : new String[]{"sendTime", "orderTime", "finishTime", "disuseTime", "refundStatus"}) {
            r.remove(k);
        }
        c.store.arr("recipes").add(r);
        return Reply.msg("已生成新处方", J.o("recipe_id", id));
    }

    static Object delPrescription(Call c) {
        JsonObject r = recipe(c, c.need("recipe_id", "缺少处方"));
        if (!J.s(r, "status").equals("0")) {
            throw Fail.of("只能删除未发送的处方");
        }
        c.store.remove("recipes", "recipe_id", J.s(r, "recipe_id"));
        return Reply.done("删除成功");
    }

    /** Prescriptions issued between st_dt and ed_dt; status = delivery_status filter (0 pending, 1 shipped, 2 received). */
    static Object activityRecords(Call c) {
        String from = c.str("st_dt");
        String to = c.str("ed_dt");
        String status = c.str("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where("recipes", "drid", c.drid())) {
            String day = J.s(r, "createtime").length() >= 10 ? J.s(r, "createtime").substring(0, 10) : "";
            if (J.b(r, "deleted") || J.i(r, "status") < 2 || (!from.isEmpty() && day.compareTo(from) < 0)
                    || (!to.isEmpty() && day.compareTo(to) > 0)) {
                continue;
            }
            int delivery = !J.s(r, "finishTime").isEmpty() ? 2 : J.arr(r, "deliveryList").size() > 0 ? 1 : 0;
            if (!status.isEmpty() && !status.equals(String.valueOf(delivery))) {
                continue;
            }
            double qty = 0;
            for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
                qty += J.d(row, "use_num");
            }
            rows.add(J.o("medical_id", J.i(r, "medical_id"), "issue_time", J.s(r, "createtime"),
                    "recipe_no", J.s(r, "recipe_no"), "amount", J.money(total(r)),
                    "quantity", J.money(qty).replaceAll("\\.?0+$", ""), "delivery_status", delivery));
        }
        rows.sort((a, b) -> J.s(b, "issue_time").compareTo(J.s(a, "issue_time")));
        return Page.of(c, rows);
    }

    // ---- common (template) Western prescriptions: "commonRecipes" {recipelist_id, drid, diagnosis,
    // check_result, drugs, createtime, setTop} ----

    static JsonObject commonRecipe(Call c, String id) {
        JsonObject r = c.store.need("commonRecipes", "recipelist_id", id, "常用处方不存在");
        if (J.i(r, "drid") != c.drid()) {
            throw Fail.of("常用处方不存在");
        }
        return r;
    }

    static JsonObject commonOut(Call c, JsonObject r) {
        JsonArray drugs = drugsOut(c, r);
        return J.o("recipelist_id", J.i(r, "recipelist_id"), "id", J.i(r, "recipelist_id"), "medical_id", J.i(r, "recipelist_id"),
                "check_id", J.i(r, "recipelist_id"), "check_result", diagnosisText(r), "diagnosis", J.arr(r, "diagnosis"),
                "createtime", J.s(r, "createtime"), "setTop", J.b(r, "setTop"), "drug_use_items", drugs, "drugs", drugs);
    }

    static Object commonRecipeList(Call c) {
        String key = c.str("key");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : c.store.where("commonRecipes", "drid", c.drid())) {
            if (J.like(diagnosisText(r), key) || J.like(drugNames(r), key)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> J.b(a, "setTop") != J.b(b, "setTop") ? (J.b(a, "setTop") ? -1 : 1)
                : J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : list) {
            rows.add(commonOut(c, r));
        }
        return Page.of(c, rows);
    }

    static Object commonRecipeDetail(Call c) {
        return commonOut(c, commonRecipe(c, c.need("recipe_id", "缺少处方")));
    }

    /**
     * Add: {recipe_id (0, or the prescription copied), diagnosis, drugs}. Edit: {recipe_id, diagnosis,
     * drugs}, or {pkid} alone to take one drug row out.
     */
    static Object saveCommonRecipe(Call c, boolean add) {
        JsonObject b = c.body();
        if (!add && !b.has("drugs") && b.has("pkid")) {
            String row = c.str("pkid");
            for (JsonObject r : c.store.where("commonRecipes", "drid", c.drid())) {
                JsonArray drugs = J.arr(r, "drugs");
                for (int i = drugs.size() - 1; i >= 0; i--) {
                    if (J.s(drugs.get(i).getAsJsonObject(), "pkid").equals(row)) {
                        drugs.remove(i);
                        return Reply.done("删除成功");
                    }
                }
            }
            throw Fail.of("药品不存在");
        }
        JsonArray in = J.arr(b, "drugs");
        if (in.size() == 0) {
            throw Fail.of("请添加药品");
        }
        JsonArray drugs = new JsonArray();
        for (JsonObject d : J.objects(in)) {
            drugs.add(drugRow(c, d));
        }
        JsonObject r = add ? c.store.add("commonRecipes", "recipelist_id", J.o("drid", c.drid(), "createtime", Store.now(),
                "setTop", false)) : commonRecipe(c, c.need("recipe_id", "缺少处方"));
        r.add("drugs", drugs);
        if (b.has("diagnosis")) {
            r.add("diagnosis", J.arr(b, "diagnosis"));
        }
        if (b.has("check_result")) {
            r.addProperty("check_result", c.str("check_result"));
        }
        return Reply.done(add ? "已保存为常用处方" : "保存成功");
    }

    static Object deleteCommonRecipe(Call c) {
        JsonArray ids = J.arr(c.body(), "commonRecipeIds");
        if (ids.size() == 0) {
            throw Fail.of("请选择要删除的处方");
        }
        for (JsonElement id : ids) {
            commonRecipe(c, J.str(id));
            c.store.remove("commonRecipes", "recipelist_id", J.str(id));
        }
        return Reply.done("删除成功");
    }

    static Object setCommonRecipeTop(Call c) {
        JsonObject r = commonRecipe(c, c.need("commonRecipeId", "缺少处方"));
        r.addProperty("setTop", c.bool("setTop"));
        return Reply.done(c.bool("setTop") ? "已置顶" : "已取消置顶");
    }

    /** The pharmacy a temporary prescription starts with (the doctor's last used, else the first). */
    static Object initialTmpRecipe(Call c) {
        String last = "";
        for (JsonObject t : c.store.where("tmpRecipes", "drid", c.drid())) {
            last = J.s(t, "pharmacyId");
        }
        JsonObject ph = last.isEmpty() ? null : c.store.one("pharmacies", "pharmacyId", last);
        if (ph == null) {
            List<JsonObject> all = c.store.all("pharmacies");
            if (all.isEmpty()) {
                throw Fail.of("暂无可用药房");
            }
            ph = all.get(0);
        }
        return J.o("pharmacyId", J.i(ph, "pharmacyId"), "pharmacyName", J.s(ph, "pharmacyName"),
                "code", "LS" + c.store.nextId(), "createtime", Store.now());
    }

    /** 重新开方: a new unsent copy; answers {recipeId, sended (1 when the original had been sent)}. */
    static Object recipeDruguse(Call c) {
        JsonObject old = recipe(c, c.need("recipe_id", "缺少处方"));
        JsonObject copy = (JsonObject) ((Reply) rePrescription(c)).data;
        return J.o("recipeId", J.l(copy, "recipe_id"), "sended", J.i(old, "status") >= 2 ? 1 : 0);
    }

    /** A Western temporary prescription (R + memberName, checkIds, checkResults) for someone not yet a patient. */
    static Object saveTmpRecipe(Call c) {
        JsonObject b = c.body();
        String name = c.need("memberName", "请填写患者姓名");
        JsonArray drugs = new JsonArray();
        for (JsonObject d : J.objects(J.arr(b, "druguse_items"))) {
            drugs.add(drugRow(c, d));
        }
        JsonArray markets = new JsonArray();
        for (JsonObject m : J.objects(J.arr(b, "markets"))) {
            markets.add(marketIn(c, m));
        }
        if (drugs.size() == 0 && markets.size() == 0) {
            throw Fail.of("请添加药品");
        }
        String diag = c.str("checkResults");
        if (diag.isEmpty()) {
            diag = diagnosisText(J.o("diagnosis", J.arr(b, "diagnosis")));
        }
        if (diag.isEmpty()) {
            throw Fail.of("请填写诊断");
        }
        int id = c.store.nextId();
        JsonObject t = J.o("recipeTempId", id, "zx", "X", "drid", c.drid(), "memberName", name, "age", c.str("age"),
                "gender", c.str("gender"), "checkIds", c.str("checkIds"), "checkResults", diag,
                "doctorName", J.s(c.me(), "Name"), "createTime", Store.now(), "recipe_no", c.str("code", "LS" + id),
                "drugs", drugs, "markets", markets);
        t.addProperty("totalPrice", J.money(total(t)));
        String page = "<html><meta charset=\"utf-8\"><body><h3>" + c.store.config("internetHospitalName") + " 临时处方</h3><p>"
                + name + "，" + J.s(c.me(), "Name") + "医生为您开具了处方（" + diag + "）：" + drugNames(t)
                + "。请注册并关注医生后领取。</p></body></html>";
        String link = FileStore.url(c.base(), c.store.files.save("recipe.html", page.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        t.addProperty("link", link);
        t.addProperty("qrcode", FileStore.url(c.base(), c.store.files.save("code.png", Png.code(link))));
        c.store.add("tmpRecipes", null, t);
        return J.pick(t, RecipeTemp.OUT_KEYS);
    }

    /** The patient's sent Western prescriptions, to prescribe again (续方). */
    static Object xufangItems(Call c) {
        String mid = c.need("mid", "缺少患者");
        Patient.link(c, mid);
        String key = c.str("key");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where("recipes", "mid", mid)) {
            if (J.i(r, "drid") != c.drid() || J.i(r, "status") < 2 || J.b(r, "deleted")
                    || !(J.like(drugNames(r), key) || J.like(diagnosisText(r), key))) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonObject row : J.objects(J.arr(r, "drugs"))) {
                JsonObject o = drugOut(c, row);
                o.addProperty("qty", (int) J.d(row, "use_num"));
                items.add(o);
            }
            JsonArray marketIds = new JsonArray();
            for (JsonObject m : J.objects(J.arr(r, "markets"))) {
                marketIds.add(J.s(m, "id"));
            }
            rows.add(J.o("mid", mid, "medical_id", J.i(r, "medical_id"), "recipe_id", J.i(r, "recipe_id"),
                    "createtime", J.s(r, "createtime"), "check_result", diagnosisText(r),
                    "isHaveMarket", marketIds.size() > 0, "items", items, "marketIds", marketIds, "recommenList", new JsonArray()));
        }
        rows.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        return Page.of(c, rows);
    }

    /** All the doctor's patients grouped by initial: [{year: letter, items}] (legacy grouped list). */
    static Object drPatient(Call c) {
        List<JsonObject> list = myPatients(c, c.str("key"));
        list.sort((a, b) -> J.s(a, "initils").compareTo(J.s(b, "initils")));
        java.util.Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (JsonObject row : list) {
            String letter = J.s(row, "initils").isEmpty() ? "#" : J.s(row, "initils").substring(0, 1).toUpperCase();
            groups.computeIfAbsent(letter, k -> J.o("year", k, "items", new JsonArray())).getAsJsonArray("items").add(row);
        }
        return Page.of(c, new ArrayList<>(groups.values()));
    }

    // ---- common diseases: catalogue "diseases" {id, name, zx, drid}; the doctor's own list is
    // "drDiseases" {pkid, doctor_id, disease_id, name, zx} ----

    static JsonObject myDisease(Call c, String diseaseId) {
        for (JsonObject d : c.store.where("drDiseases", "doctor_id", c.drid())) {
            if (J.s(d, "disease_id").equals(diseaseId)) {
                return d;
            }
        }
        return null;
    }

    /** The catalogue, each row with disease_id = its id when already in the doctor's list, else 0. */
    static Object drDiseaseLst(Call c) {
        String key = c.str("key");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : c.store.all("diseases")) {
            int owner = J.i(d, "drid");
            if ((owner == 0 || owner == c.drid()) && J.like(J.s(d, "name"), key)) {
                boolean mine = myDisease(c, J.s(d, "id")) != null;
                rows.add(J.o("pkid", J.i(d, "id"), "disease_id", mine ? J.i(d, "id") : 0, "name", J.s(d, "name"),
                        "doctor_id", c.drid(), "zx", J.s(d, "zx")));
            }
        }
        return Page.of(c, rows);
    }

    /** Body: the catalogue id of the disease. */
    static Object collectDisease(Call c) {
        String id = J.str(c.json()).trim();
        JsonObject d = c.store.need("diseases", "id", id, "疾病不存在");
        if (myDisease(c, id) != null) {
            throw Fail.of("已添加为常用疾病");
        }
        c.store.add("drDiseases", "pkid", J.o("doctor_id", c.drid(), "disease_id", J.i(d, "id"), "name", J.s(d, "name"),
                "zx", J.s(d, "zx")));
        return Reply.done("添加成功");
    }

    /** Body: a JSON array of disease ids. */
    static Object delDrDisease(Call c) {
        JsonArray ids = c.array();
        if (ids.size() == 0) {
            throw Fail.of("请选择要删除的疾病");
        }
        for (JsonElement id : ids) {
            c.store.removeIf("drDiseases", d -> J.i(d, "doctor_id") == c.drid() && J.eq(d.get("disease_id"), id));
        }
        return Reply.done("删除成功");
    }

    /** The doctor's group messages ("drNotices", sent by PatientMsg/SendDrNotice), newest first. */
    static Object drNoticeList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : c.store.where("drNotices", "drid", c.drid())) {
            JsonObject o = J.pick(g, "pkid", "content", "createtime", "recive_type");
            o.addProperty("count", J.arr(g, "mids").size());
            rows.add(o);
        }
        rows.sort((a, b) -> J.s(b, "createtime").compareTo(J.s(a, "createtime")));
        return Page.of(c, rows);
    }
}
