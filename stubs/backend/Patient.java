// Part of the backend stand-in: the "Patient/" controller: the doctor's patients ("patients",
// linked to doctors by "drPatients" {drid, mid, is_attention, createtime, newUnread, labels,
// remark}), their medical records, check reports and the doctor's diagnosis notes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Patient {

    private Patient() {
    }

    static void routes(Router r) {
        r.get("Patient/loggedOutPatients", Patient::loggedOutPatients);
        r.get("Patient/Detail", Patient::detail);
        r.post("Patient/savePatientRemark", Patient::saveRemark);
        r.post("Patient/SaveLabel", Patient::saveLabel);
        r.get("Patient/IsFullInfo", c -> isFullInfo(patient(c, c.need("mid", "缺少患者"))));
        r.get("Patient/MedicalRcd", Patient::medicalRcd);
        r.get("Patient/medicalRcdDetail", Patient::medicalRcdDetail);
        r.get("Patient/allergyHis", Patient::allergyHis);
        r.get("Patient/ChkUnread", Patient::chkUnread);
        r.get("Patient/ChkTypeList", Patient::chkTypeList);
        r.get("Patient/ChkListByYear", Patient::chkListByYear);
        r.get("Patient/ChkDetail", Patient::chkDetail);
        r.get("Patient/ChkFiles", Patient::chkFiles);
        r.post("Patient/chkTrend", Patient::chkTrend);
        r.get("Patient/chkDemoItems", Patient::chkDemoItems);
        r.post("Patient/AddPatientDiagnosis", c -> saveDiagnosis(c, true));
        r.post("Patient/EditPatientDiagnosis", c -> saveDiagnosis(c, false));
        r.get("Patient/GetPatientDiagnosis", Patient::getDiagnosis);
        r.get("Patient/electronRecipeDetail", Patient::electronRecipeDetail);
        r.post("Patient/InitialRecipeInfo", Patient::initialRecipeInfo);
        r.get("Patient/recipeDruguse", Patient::recipeDruguse);
    }

    // ---- shared ----

    /** The doctor's link to a patient (fails when the patient is not his). */
    static JsonObject link(Call c, String mid) {
        for (JsonObject l : c.store.where("drPatients", "drid", c.drid())) {
            if (J.s(l, "mid").equals(mid)) {
                return l;
            }
        }
        throw Fail.of("该患者不是您的患者");
    }

    /** The link, for a call that reaches the patient (retcode 2001 when he no longer follows the doctor). */
    static JsonObject followed(Call c, String mid) {
        for (JsonObject l : c.store.where("drPatients", "drid", c.drid())) {
            if (J.s(l, "mid").equals(mid)) {
                if (J.b(l, "unfollowed")) {
                    throw new Fail(2001, "患者已取消关注您，无法发送", null, 200);
                }
                return l;
            }
        }
        throw new Fail(2001, "患者已取消关注您，无法发送", null, 200);
    }

    static JsonObject patient(Call c, String mid) {
        return c.store.need("patients", "mid", mid, "患者不存在");
    }

    /** The names of the labels (groups) the doctor gave a patient, comma separated. */
    static String labelNames(Call c, JsonObject link) {
        StringBuilder b = new StringBuilder();
        for (JsonElement id : J.arr(link, "labels")) {
            JsonObject l = c.store.one("labels", "label", J.str(id));
            if (l != null) {
                b.append(b.length() == 0 ? "" : ",").append(J.s(l, "name"));
            }
        }
        return b.toString();
    }

    static boolean isFullInfo(JsonObject p) {
        for (String k : new String[]{"name", "gender", "age", "idcard", "allergic_drugs_his", "previous_his"}) {
            if (J.s(p, k).isEmpty() || J.s(p, k).equals("0")) {
                return false;
            }
        }
        return true;
    }

    static Object loggedOutPatients(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
            JsonObject p = c.store.one("patients", "mid", J.s(link, "mid"));
            if (p != null && J.b(p, "loggedOut")) {
                out.add(J.s(p, "hxId"));
            }
        }
        return out;
    }

    // ---- details ----

    static Object detail(Call c) {
        String mid = c.need("mid", "缺少患者");
        JsonObject p = patient(c, mid);
        JsonObject link = link(c, mid);
        String labels = labelNames(c, link);
        return J.o("pkid", J.i(p, "mid"), "name", J.s(p, "name"), "gender", J.s(p, "gender"), "age", J.i(p, "age"),
                "head", J.s(p, "head"), "mobileNo", J.s(p, "mobile"), "mobile_no", J.s(p, "mobile"),
                "idcard", J.s(p, "idcard"), "joinTime", J.s(link, "createtime"), "join_time", J.s(link, "createtime"),
                "labelName", labels, "label_name", labels, "remarks", J.s(link, "remark"), "addr", J.s(p, "addr"),
                "chiefComplaint", J.s(p, "chiefComplaint"), "allergys", J.s(p, "allergic_drugs_his"),
                "allergicDrugsHis", J.s(p, "allergic_drugs_his"), "allergic_drugs_his", J.s(p, "allergic_drugs_his"),
                "previousHis", J.s(p, "previous_his"), "previous_his", J.s(p, "previous_his"),
                "surgeryHis", J.s(p, "surgery_his"), "surgery_his", J.s(p, "surgery_his"));
    }

    static Object saveRemark(Call c) {
        link(c, c.need("mid", "缺少患者")).addProperty("remark", c.str("remark"));
        return Reply.done("保存成功");
    }

    /** Patient/SaveLabel {mid, label:[ids]}: the patient's groups become exactly these. */
    static Object saveLabel(Call c) {
        JsonObject link = link(c, c.need("mid", "缺少患者"));
        JsonArray labels = new JsonArray();
        for (JsonElement id : J.arr(c.body(), "label")) {
            JsonObject l = c.store.one("labels", "label", J.str(id));
            if (l == null || J.i(l, "drid") != c.drid()) {
                throw Fail.of("分组不存在");
            }
            labels.add(J.i(l, "label"));
        }
        link.add("labels", labels);
        return Reply.done("保存成功");
    }

    static Object allergyHis(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        return Page.of(c, c.store.where("allergies", "mid", mid));
    }

    // ---- medical records: type 0 electronic record ("medicalRecords"), 1 prescription
    // ("recipes" zx X / "cmRecipes" zx Z, id = medical_id), 2 the doctor's notes ("diagnoses") ----

    static Object medicalRcd(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : c.store.where("medicalRecords", "mid", mid)) {
            all.add(item(c, m, 0, "", J.i(m, "id"), J.s(m, "rcd_time"), J.s(m, "title")));
        }
        for (String kind : new String[]{"recipes", "cmRecipes"}) {
            for (JsonObject r : c.store.where(kind, "mid", mid)) {
                if (J.i(r, "status") > 0 && !J.b(r, "deleted")) {
                    JsonObject it = item(c, r, 1, kind.equals("recipes") ? "X" : "Z", J.i(r, "medical_id"),
                            J.s(r, "createtime"), kind.equals("recipes") ? Doctor.diagnosisText(r) : J.s(r, "checkResults"));
                    it.addProperty("efileUrl", J.s(r, "efileUrl"));
                    all.add(it);
                }
            }
        }
        for (JsonObject d : c.store.where("diagnoses", "mid", mid)) {
            all.add(item(c, d, 2, "", J.i(d, "pkid"), J.s(d, "createtime"), J.s(d, "content")));
        }
        all.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        Page page = Page.of(c, all);
        Map<String, JsonObject> months = new LinkedHashMap<>();
        for (JsonElement e : page.items) {
            JsonObject it = e.getAsJsonObject();
            String ym = J.s(it, "createTime").length() >= 7 ? J.s(it, "createTime").substring(0, 7) : "";
            JsonObject g = months.computeIfAbsent(ym, k -> J.o("yearMonth", k, "year_month", k,
                    "months", new JsonArray(), "Months", new JsonArray()));
            g.getAsJsonArray("months").add(it);
            g.getAsJsonArray("Months").add(it);
        }
        JsonArray out = new JsonArray();
        months.values().forEach(out::add);
        while (page.items.size() > 0) {
            page.items.remove(0);
        }
        page.items.addAll(out);
        return page;
    }

    private static JsonObject item(Call c, JsonObject src, int type, String zx, int id, String time, String content) {
        int drid = J.i(src, "drid");
        JsonObject d = c.store.one("doctors", "pkid", drid);
        String t = time.length() >= 16 ? time.substring(0, 16) : time;
        return J.o("id", id, "type", type, "zx", zx, "efileUrl", "", "currentDoctor", drid == c.drid(),
                "createTime", time, "doctorName", d == null ? "" : J.s(d, "Name"),
                "rcd_time_d", t.length() >= 10 ? t.substring(0, 10) : t, "rcd_time_hm", t.length() > 11 ? t.substring(11) : "",
                "doctor_name", d == null ? "" : J.s(d, "Name"), "cust_name", d == null ? "" : J.s(d, "CustName"),
                "hospital_name", d == null ? "" : J.s(d, "HospitalName"), "content", content,
                "files", J.arr(src, "files").deepCopy());
    }

    static Object medicalRcdDetail(Call c) {
        JsonObject m = c.store.need("medicalRecords", "id", c.need("id", "缺少病历"), "病历不存在");
        JsonObject d = c.store.one("doctors", "pkid", J.i(m, "drid"));
        JsonObject o = J.pick(m, "medical_id", "recipe_id", "title", "rcd_result", "rcd_time", "check_result",
                "files", "druguses");
        o.addProperty("hospital_name", d == null ? "" : J.s(d, "HospitalName"));
        o.addProperty("docter_name", d == null ? "" : J.s(d, "Name"));
        return o;
    }

    // ---- check reports: "checks" {chk_id, mid, chk_type_id, type, hospital_name, chk_time, chk_remark,
    // group_id, items:[{chk_demo_id, chk_item, chk_item_code, unti, chk_value}], files, files2, readBy};
    // "chkTypes" {chk_type_id, name, type, sub_type_name}; "chkDemoItems" {pkid, chk_type_id, chk_item,
    // chk_item_code, unti} ----

    private static List<JsonObject> checks(Call c, String mid) {
        List<JsonObject> list = c.store.where("checks", "mid", mid);
        list.sort((a, b) -> J.s(b, "chk_time").compareTo(J.s(a, "chk_time")));
        return list;
    }

    static Object chkUnread(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        for (JsonObject k : checks(c, mid)) {
            if (!Notice.readBy(k, c.drid())) {
                return true;
            }
        }
        return false;
    }

    static Object chkTypeList(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.store.all("chkTypes")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : checks(c, mid)) {
                if (J.s(k, "chk_type_id").equals(J.s(t, "chk_type_id"))) {
                    list.add(k);
                }
            }
            if (list.isEmpty()) {
                continue;
            }
            int read = 0;
            for (JsonObject k : list) {
                read += Notice.readBy(k, c.drid()) ? 1 : 0;
            }
            JsonObject last = list.get(0);
            out.add(J.o("mid", mid, "chk_id", J.s(last, "chk_id"), "chkId", J.i(last, "chk_id"),
                    "chk_type_id", J.s(t, "chk_type_id"), "name", J.s(t, "name"), "type", J.i(t, "type"),
                    "sub_type_name", J.s(t, "sub_type_name"), "last_time", J.s(last, "chk_time"),
                    "lastTime", J.s(last, "chk_time"), "unread", read < list.size(), "chk_count", list.size(),
                    "read_count", read));
        }
        return Page.of(c, out);
    }

    static Object chkListByYear(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        String typeId = c.str("type_id");
        Map<String, JsonObject> years = new LinkedHashMap<>();
        for (JsonObject k : checks(c, mid)) {
            if (!typeId.isEmpty() && !typeId.equals(J.s(k, "chk_type_id"))) {
                continue;
            }
            String t = J.s(k, "chk_time");
            String year = t.length() >= 4 ? t.substring(0, 4) : "";
            JsonObject y = years.computeIfAbsent(year, x -> J.o("year", x, "items", new JsonArray()));
            y.getAsJsonArray("items").add(J.o("month_day", t.length() >= 10 ? t.substring(5, 10) : t,
                    "chk_id", J.s(k, "chk_id"), "unread", !Notice.readBy(k, c.drid())));
        }
        return Page.of(c, new ArrayList<>(years.values()));
    }

    static Object chkDetail(Call c) {
        JsonObject k = c.store.need("checks", "chk_id", c.need("chk_id", "缺少报告"), "报告不存在");
        link(c, J.s(k, "mid"));
        Notice.markRead(k, c.drid());
        JsonObject o = J.pick(k, "chk_id", "hospital_id", "hospital_name", "chk_remark", "chk_time", "group_id", "items");
        if (!o.has("items")) {
            o.add("items", new JsonArray());
        }
        o.add("checkFiles", J.arr(k, "files").deepCopy());
        o.add("checkFiles2", J.arr(k, "files2").deepCopy());
        return o;
    }

    static Object chkFiles(Call c) {
        String group = c.need("group_id", "缺少报告");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : c.store.where("checks", "group_id", group)) {
            link(c, J.s(k, "mid"));
            int n = 0;
            for (JsonElement f : J.arr(k, "files")) {
                out.add(J.o("file_path", J.str(f), "fileid", J.s(k, "chk_id") + "-" + (++n)));
            }
        }
        return Page.of(c, out);
    }

    /** The values of chosen indicators over time: {dates, items:[{chk_demo_id, chk_demo_name, chk_values}]}. */
    static Object chkTrend(Call c) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        String typeId = c.str("chk_type_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : checks(c, mid)) {
            if (typeId.isEmpty() || typeId.equals(J.s(k, "chk_type_id"))) {
                list.add(0, k); // oldest first
            }
        }
        JsonArray dates = new JsonArray();
        for (JsonObject k : list) {
            dates.add(J.s(k, "chk_time").length() >= 10 ? J.s(k, "chk_time").substring(0, 10) : J.s(k, "chk_time"));
        }
        JsonArray items = new JsonArray();
        for (JsonElement code : J.arr(c.body(), "chk_demo_items")) {
            JsonObject demo = c.store.one("chkDemoItems", "chk_item_code", J.str(code));
            JsonArray values = new JsonArray();
            for (JsonObject k : list) {
                String v = "";
                for (JsonObject it : J.objects(J.arr(k, "items"))) {
                    if (J.s(it, "chk_item_code").equals(J.str(code))) {
                        v = J.s(it, "chk_value");
                    }
                }
                values.add(v);
            }
            items.add(J.o("chk_demo_id", demo == null ? "" : J.s(demo, "pkid"),
                    "chk_demo_name", demo == null ? J.str(code) : J.s(demo, "chk_item"), "chk_values", values));
        }
        return J.o("dates", dates, "items", items);
    }

    static Object chkDemoItems(Call c) {
        return Page.of(c, c.store.where("chkDemoItems", "chk_type_id", c.need("chk_type_id", "缺少检查类型")));
    }

    // ---- the doctor's diagnosis notes ("diagnoses" {pkid, mid, drid, content, createtime,
    // files:[{pkid, file_path, diagnosis_id}]}) ----

    static Object saveDiagnosis(Call c, boolean add) {
        String mid = c.need("mid", "缺少患者");
        link(c, mid);
        String content = c.str("content").trim();
        JsonArray addFiles = J.arr(c.body(), "add_files");
        JsonObject d;
        if (add) {
            if (content.isEmpty() && addFiles.size() == 0) {
                throw Fail.of("请填写诊疗记录或上传图片");
            }
            d = c.store.add("diagnoses", "pkid", J.o("mid", Integer.parseInt(mid), "drid", c.drid(),
                    "createtime", Store.now(), "files", new JsonArray()));
        } else {
            d = c.store.need("diagnoses", "pkid", c.need("pkid", "缺少记录"), "记录不存在");
            if (J.i(d, "drid") != c.drid()) {
                throw Fail.of("只能修改自己的记录");
            }
        }
        d.addProperty("content", content);
        JsonArray files = J.arr(d, "files");
        for (JsonElement del : J.arr(c.body(), "del_ids")) {
            for (int i = files.size() - 1; i >= 0; i--) {
                if (J.eq(files.get(i).getAsJsonObject().get("pkid"), del)) {
                    files.remove(i);
                }
            }
        }
        for (JsonElement url : addFiles) {
            files.add(J.o("pkid", c.store.nextId(), "file_path", J.str(url), "diagnosis_id", J.i(d, "pkid")));
        }
        d.add("files", files);
        return Reply.done("保存成功");
    }

    static Object getDiagnosis(Call c) {
        JsonObject d = c.store.need("diagnoses", "pkid", c.need("pkid", "缺少记录"), "记录不存在");
        link(c, J.s(d, "mid"));
        JsonArray files = new JsonArray();
        for (JsonObject f : J.objects(J.arr(d, "files"))) {
            JsonObject x = f.deepCopy();
            x.addProperty("createtime", J.s(d, "createtime"));
            files.add(x);
        }
        return J.o("pkid", J.s(d, "pkid"), "createtime", J.s(d, "createtime"), "content", J.s(d, "content"), "files", files);
    }

    // ---- Western prescriptions, as the patient-side screens read them ----

    /** The patient's earlier Western diagnoses: [{check_id, check_result, recipelist_id}]. */
    static JsonArray diagnosisHistory(Call c, String mid) {
        JsonArray a = new JsonArray();
        for (JsonObject r : c.store.where("recipes", "mid", mid)) {
            if (J.i(r, "status") >= 2 && !J.b(r, "deleted")) {
                a.add(J.o("check_id", J.i(r, "medical_id"), "check_result", Doctor.diagnosisText(r),
                        "recipelist_id", J.i(r, "recipe_id")));
            }
        }
        return a;
    }

    static Object electronRecipeDetail(Call c) {
        JsonObject r = Doctor.recipeByMedical(c, c.need("medical_id", "缺少处方"));
        JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
        JsonObject d = c.store.one("doctors", "pkid", J.i(r, "drid"));
        String st = J.s(r, "status");
        return J.o("code", J.s(r, "recipe_no"), "date", J.s(r, "createtime"), "efileUrl", J.s(r, "efileUrl"),
                "name", p == null ? "" : J.s(p, "name"), "gender", p == null ? "" : J.s(p, "gender"),
                "age", p == null ? 0 : J.i(p, "age"), "region", p == null ? "" : J.s(p, "addr"),
                "bought", st.equals("3"), "disused", st.equals("1"),
                "rcd_result", diagnosisHistory(c, J.s(r, "mid")), "check_id", J.i(r, "medical_id"),
                "check_result", Doctor.diagnosisText(r), "rcd_result2", Doctor.diagnosisText(r),
                "diagnosis", J.arr(r, "diagnosis"), "druguses", Doctor.drugsOut(c, r),
                "recipe_drname", d == null ? "" : J.s(d, "Name"), "money", (int) Math.round(Doctor.total(r)),
                "check_drname", J.s(r, "checkDoctor"), "allocate_drname", J.s(r, "allocateDoctor"),
                "medicine_drname", J.s(r, "medicineDoctor"), "channel", J.i(r, "channel"), "status", st);
    }

    /**
     * {mid} (or {recipe_id}): the form for a new Western prescription (a new code, the patient, his
     * earlier diagnoses); nothing is stored until PatientMsg/saveMedicalRcd or a send.
     */
    static Object initialRecipeInfo(Call c) {
        String rid = c.str("recipe_id");
        JsonObject r = !rid.isEmpty() && !rid.equals("0") ? Doctor.recipe(c, rid) : null;
        String mid = r != null ? J.s(r, "mid") : c.need("mid", "请选择患者");
        link(c, mid);
        JsonObject p = patient(c, mid);
        JsonArray history = diagnosisHistory(c, mid);
        JsonObject last = history.size() == 0 ? new JsonObject() : history.get(history.size() - 1).getAsJsonObject();
        JsonObject form = r != null ? r : J.o("diagnosis", new JsonArray(), "drugs", new JsonArray(), "markets", new JsonArray());
        return J.o("recipe_id", r == null ? 0 : J.i(r, "recipe_id"), "code", r == null ? "XY" + c.store.nextId() : J.s(r, "recipe_no"),
                "createtime", r == null ? Store.now() : J.s(r, "createtime"), "mid", mid,
                "name", J.s(p, "name"), "gender", J.s(p, "gender"), "age", J.i(p, "age"), "area", J.s(p, "addr"),
                "channel", J.i(form, "channel"), "current_check_id", J.i(last, "check_id"),
                "current_check_result", J.s(last, "check_result"), "rcd_result", history,
                "rcd_result2", Doctor.diagnosisText(form), "diagnosis", J.arr(form, "diagnosis"),
                "druguses", Doctor.drugsOut(c, form), "markets", Doctor.marketsOut(c, form), "recommenList", new JsonArray());
    }

    /** {mid, recipeid}: a prescription's drugs and packages (data = {druguses, markets}). */
    static Object recipeDruguse(Call c) {
        JsonObject r = Doctor.recipe(c, c.need("recipeid", "缺少处方"));
        Page page = Page.of(c, java.util.Collections.emptyList());
        page.data = J.o("druguses", Doctor.drugsOut(c, r), "markets", Doctor.marketsOut(c, r), "recommenList", new JsonArray());
        return page;
    }
}
