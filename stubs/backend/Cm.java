// Part of the backend stand-in: the "cm/" controller: Chinese-medicine prescriptions. Herbs
// ("cmMedicines" {medicineId, medicineName, type = formType 0 pieces / 1 granules / 2 paste,
// mappedCode, capacity, equalPieceQuantity, saleUnit, conflictIds, maxDosage, standard, price (per
// dosage unit), producer, dosageUnit, stocks {pharmacyId: quantity}}), pharmacies ("pharmacies"
// {pharmacyId, pharmacyName, description, stars, formTypes}), prescriptions ("cmRecipes"), common
// prescriptions ("cmCommonRecipes"), advices ("cmAdvices"), classic formulas ("ancients" under
// "recipeCategories"), and the application for prescribing rights (doctor.cmOpen).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class Cm {

    private Cm() {
    }

    static void routes(Router r) {
        r.get("cm/pharmacyList", Cm::pharmacyList);
        r.get("cm/decoctingMethods", c -> c.store.arr("decoctingMethods"));
        r.get("cm/dosageList", Cm::dosageList);
        r.get("cm/medicineList", Cm::medicineList);
        r.post("cm/medicineStock", Cm::medicineStock);
        r.post("cm/maxDosage", Cm::maxDosage);
        r.post("cm/bill", c -> bill(c, c.body(), null));
        r.get("cm/initialRecipe", Cm::initialRecipe);
        r.post("cm/saveOrUpdateRp", Cm::saveOrUpdateRp);
        r.put("cm/send/{recipeId}", Cm::send);
        r.get("cm/recipeDetail", Cm::recipeDetail);
        r.put("cm/disuse", Cm::disuse);
        r.delete("cm/delete/{recipeId}", Cm::delete);
        r.get("cm/continueList", Cm::continueList);
        r.post("cm/switchPrescription", Cm::switchPrescription);
        r.get("cm/commonRpList", Cm::commonRpList);
        r.post("cm/saveOrUpdateCommonRp", Cm::saveOrUpdateCommonRp);
        r.put("cm/setTop/{commonRecipeId}/{setTop}", Cm::setTop);
        r.delete("cm/deleteCommonRp/{commonRecipeIds}", Cm::deleteCommonRp);
        r.get("cm/advices", Cm::advices);
        r.post("cm/advice", Cm::addAdvice);
        r.delete("cm/advice/{id}", Cm::deleteAdvice);
        r.get("cm/recipeCategories", c -> c.store.arr("recipeCategories"));
        r.get("cm/ancients", Cm::ancients);
        r.put("cm/setDefalut/{setDefalut}", Cm::setDefault);
        r.post("cm/open", Cm::open);
        r.get("cm/openDetail", Cm::openDetail);
    }

    static final String[] FORMS = {"中药饮片", "中药颗粒", "中药膏方"};

    // ---- herbs and pharmacies ----

    static JsonObject pharmacy(Call c, String id) {
        return c.store.need("pharmacies", "pharmacyId", id, "药房不存在");
    }

    static Object pharmacyList(Call c) {
        JsonArray out = new JsonArray();
        for (int form = 0; form < FORMS.length; form++) {
            JsonArray ph = new JsonArray();
            for (JsonObject p : c.store.all("pharmacies")) {
                for (JsonElement f : J.arr(p, "formTypes")) {
                    if (J.eq(f, form)) {
                        ph.add(J.pick(p, "pharmacyId", "pharmacyName", "description", "stars"));
                    }
                }
            }
            if (ph.size() > 0) {
                out.add(J.o("formType", form, "pharmacies", ph));
            }
        }
        return out;
    }

    /** Usage texts by form and use: "dosages" [{formType, useMethod (-1 any), decoctingDesignated (null any), dosageName}]. */
    static Object dosageList(Call c) {
        String form = c.str("formType", "0");
        String use = c.str("useMethod", "0");
        String dec = c.str("decoctingDesignated");
        JsonArray out = new JsonArray();
        for (JsonObject d : c.store.all("dosages")) {
            if (J.s(d, "formType").equals(form) && (J.i(d, "useMethod") < 0 || J.s(d, "useMethod").equals(use))
                    && (!d.has("decoctingDesignated") || dec.isEmpty() || J.s(d, "decoctingDesignated").equals(dec))) {
                out.add(J.o("dosageName", J.s(d, "dosageName")));
            }
        }
        return out;
    }

    static int stockIn(JsonObject herb, String pharmacyId) {
        return J.i(J.obj(herb, "stocks"), pharmacyId);
    }

    /** A herb as ChinaMedicineBean, with disabled = 1 when the pharmacy cannot supply `need`. */
    static JsonObject herbOut(JsonObject h, String pharmacyId, double need) {
        JsonObject o = J.pick(h, "medicineId", "medicineName", "type", "mappedCode", "capacity", "equalPieceQuantity",
                "saleUnit", "conflictIds", "maxDosage", "standard", "price", "producer", "dosageUnit");
        o.addProperty("decoctingMethods", J.s(h, "decoctingMethods"));
        o.addProperty("quantity", 0);
        o.addProperty("disabled", pharmacyId.isEmpty() || stockIn(h, pharmacyId) >= Math.max(need, 1) ? 0 : 1);
        o.addProperty("select", false);
        o.add("replaces", new JsonArray());
        return o;
    }

    static Object medicineList(Call c) {
        String key = c.str("key");
        String form = c.str("formType", "0");
        String pharmacyId = c.str("pharmacyId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : c.store.all("cmMedicines")) {
            if (J.s(h, "type").equals(form) && (J.like(J.s(h, "medicineName"), key) || J.like(J.s(h, "initils"), key.toUpperCase()))) {
                rows.add(herbOut(h, pharmacyId, 1));
            }
        }
        return Page.of(c, rows);
    }

    static double doses(JsonObject b) {
        return J.i(b, "formType") == 2 ? 1 : Math.max(1, J.i(b, "doses"));
    }

    /** The prescribed herbs, each with disabled and replaces (same herb from another supplier with stock). */
    static Object medicineStock(Call c) {
        JsonObject b = c.body();
        String pharmacyId = c.str("pharmacyId");
        double doses = doses(b);
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(J.arr(b, "mediclines"))) {
            JsonObject h = c.store.need("cmMedicines", "medicineId", J.s(m, "medicineId"), "药材不存在: " + J.s(m, "medicineName"));
            double need = J.d(m, "quantity") * doses;
            JsonObject o = herbOut(h, pharmacyId, need);
            o.addProperty("quantity", J.i(m, "quantity"));
            o.addProperty("decoctingMethods", J.s(m, "decoctingMethods"));
            if (J.i(o, "disabled") == 1) {
                JsonArray rep = new JsonArray();
                for (JsonObject x : c.store.where("cmMedicines", "mappedCode", J.s(h, "mappedCode"))) {
                    if (!J.eq(x.get("medicineId"), J.s(h, "medicineId")) && J.s(x, "type").equals(J.s(h, "type"))
                            && stockIn(x, pharmacyId) >= need) {
                        rep.add(herbOut(x, pharmacyId, need));
                    }
                }
                o.add("replaces", rep);
            }
            out.add(o);
        }
        return out;
    }

    /** A warning text (over the maximum dose, incompatible pairs), "" when all is well. */
    static Object maxDosage(Call c) {
        List<JsonObject> herbs = J.objects(J.arr(c.body(), "mediclines"));
        StringBuilder tip = new StringBuilder();
        for (JsonObject m : herbs) {
            JsonObject h = c.store.one("cmMedicines", "medicineId", J.s(m, "medicineId"));
            if (h != null) {
                m = m.deepCopy();
                m.addProperty("medicineName", J.s(h, "medicineName"));
                m.addProperty("dosageUnit", J.s(h, "dosageUnit"));
            }
            double max = J.d(h == null ? m : h, "maxDosage");
            if (max > 0 && J.d(m, "quantity") > max) {
                tip.append(J.s(m, "medicineName")).append("超过最大剂量").append(J.s(h == null ? m : h, "maxDosage"))
                        .append(J.s(m, "dosageUnit")).append("；");
            }
            String conflicts = "," + J.s(h == null ? m : h, "conflictIds") + ",";
            for (JsonObject o : herbs) {
                if (J.i(o, "medicineId") > J.i(m, "medicineId") && conflicts.contains("," + J.s(o, "medicineId") + ",")) {
                    JsonObject oh = c.store.one("cmMedicines", "medicineId", J.s(o, "medicineId"));
                    tip.append(J.s(m, "medicineName")).append("与").append(J.s(oh == null ? o : oh, "medicineName")).append("配伍禁忌；");
                }
            }
        }
        return Reply.msg("", tip.toString());
    }

    /**
     * The bill: medicalExpenses = price x quantity (x doses), processingFee (decoction per dose, or
     * paste making), doctorProfit (the doctor's fee, at most doctorMaxProfit), discount,
     * totalAmount. `chosen` (a saved bill) keeps the doctor's fee and discount.
     */
    static JsonObject bill(Call c, JsonObject b, JsonObject chosen) {
        JsonObject fees = c.store.obj("cmFees");
        int form = J.i(b, "formType");
        double doses = doses(b);
        double medical = 0;
        for (JsonObject m : J.objects(J.arr(b, "mediclines"))) {
            JsonObject h = c.store.one("cmMedicines", "medicineId", J.s(m, "medicineId"));
            medical += J.d(h == null ? m : h, "price") * J.d(m, "quantity");
        }
        medical *= doses;
        double processing = 0;
        if (form == 0 && (!b.has("decoctingDesignated") || J.b(b, "decoctingDesignated"))) {
            processing = J.d(fees, "decoctPerDose") * doses;
        } else if (form == 2) {
            processing = J.d(fees, "pasteMaking");
        }
        double max = J.d(fees, "doctorMaxProfit");
        double profit = J.d(fees, "doctorProfit");
        double discount = 0;
        if (chosen != null && chosen.size() > 0) {
            profit = J.d(chosen, "doctorProfit");
            discount = J.d(chosen, "discount");
            if (profit > max) {
                throw Fail.of("医事服务费不能超过" + J.money(max) + "元");
            }
        }
        double total = Math.max(0, medical + processing + profit - Math.max(0, discount));
        return J.o("discount", J.money(discount), "doctorMaxProfit", J.money(max), "doctorProfit", J.money(profit),
                "medicalExpenses", J.money(medical), "processingFee", J.money(processing), "totalAmount", J.money(total));
    }

    static String medicineNames(JsonObject r) {
        StringBuilder b = new StringBuilder();
        for (JsonObject m : J.objects(J.arr(r, "mediclines"))) {
            b.append(b.length() == 0 ? "" : "、").append(J.s(m, "medicineName"));
        }
        return b.toString();
    }

    // ---- prescriptions: "cmRecipes" {recipe_id, medical_id, recipe_no, channel, drid, mid, memberName, age, gender,
    // pregnant, checkIds, checkResults, formType, pharmacyId, pharmacyName, mediclines, doses,
    // decoctingDesignated, useMethod, dosageName, remark, productionRequirements, bill, totalAmount,
    // chargeable, quantityVisible, daysBefore, visitId, status "0".."3", pay_status, createtime, efileUrl,
    // orderTime, finishTime, logistics...} ----

    static JsonObject recipe(Call c, String id) {
        JsonObject r = c.store.need("cmRecipes", "recipe_id", id, "处方不存在");
        if (J.i(r, "drid") != c.drid() || J.b(r, "deleted")) {
            throw Fail.of("处方不存在");
        }
        return r;
    }

    static JsonArray herbsIn(Call c, JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(J.arr(b, "mediclines"))) {
            JsonObject h = c.store.need("cmMedicines", "medicineId", J.s(m, "medicineId"), "药材不存在: " + J.s(m, "medicineName"));
            if (J.d(m, "quantity") <= 0) {
                throw Fail.of("请填写" + J.s(h, "medicineName") + "的剂量");
            }
            JsonObject o = herbOut(h, "", 0);
            o.remove("disabled");
            o.remove("select");
            o.remove("replaces");
            o.addProperty("quantity", J.i(m, "quantity"));
            o.addProperty("decoctingMethods", J.s(m, "decoctingMethods"));
            out.add(o);
        }
        return out;
    }

    /** ChinaInfoRecipeBean: a saved prescription, or the form for a new one (patient, code, history). */
    static Object initialRecipe(Call c) {
        String recipeId = c.str("recipeId");
        if (!recipeId.isEmpty() && !recipeId.equals("0")) {
            return info(c, recipe(c, recipeId));
        }
        String mid = c.str("memberId");
        JsonObject p = mid.isEmpty() ? null : Patient.patient(c, mid);
        if (p != null) {
            Patient.link(c, mid);
        }
        JsonArray history = new JsonArray();
        if (p != null) {
            for (JsonObject r : c.store.where("cmRecipes", "mid", mid)) {
                if (J.i(r, "status") >= 2) {
                    history.add(J.o("recipeId", J.s(r, "recipe_id"), "checkResults", J.s(r, "checkResults"),
                            "checkIds", J.s(r, "checkIds")));
                }
            }
        }
        List<JsonObject> pharmacies = c.store.all("pharmacies");
        JsonObject ph = pharmacies.isEmpty() ? new JsonObject() : pharmacies.get(0);
        JsonObject o = J.o("code", "ZY" + c.store.nextId(), "memberId", mid, "memberName", p == null ? "" : J.s(p, "name"),
                "age", p == null ? 0 : J.i(p, "age"), "gender", p == null ? "" : J.s(p, "gender"), "cmRcdResults", history,
                "chargeable", true, "daysBefore", 0, "quantityVisible", 1, "checkResults", "", "checkIds", "",
                "pharmacyId", J.i(ph, "pharmacyId"), "pharmacyName", J.s(ph, "pharmacyName"), "medicines", new JsonArray(),
                "remark", "", "productionRequirements", "", "formType", 0, "decoctingDesignated", true, "useMethod", 0,
                "doses", 7, "dosageName", "", "bill", bill(c, J.o("formType", 0), null));
        return o;
    }

    static JsonObject info(Call c, JsonObject r) {
        JsonObject o = J.pick(r, "memberName", "age", "gender", "pregnant", "checkResults", "checkIds", "pharmacyId",
                "pharmacyName", "remark", "productionRequirements", "formType", "decoctingDesignated", "useMethod", "doses",
                "dosageName", "bill", "chargeable", "daysBefore", "quantityVisible");
        o.addProperty("code", J.s(r, "recipe_no"));
        o.addProperty("memberId", J.s(r, "mid"));
        o.add("medicines", J.arr(r, "mediclines"));
        o.add("cmRcdResults", new JsonArray());
        return o;
    }

    /** Saves (recipeId 0 = new) an unsent prescription; answers its recipeId. */
    static Object saveOrUpdateRp(Call c) {
        JsonObject b = c.body();
        String mid = c.str("memberId");
        if (mid.isEmpty() || mid.equals("0")) {
            throw Fail.of("请选择患者");
        }
        Patient.link(c, mid);
        JsonArray herbs = herbsIn(c, b);
        if (herbs.size() == 0) {
            throw Fail.of("请添加药材");
        }
        if (c.str("checkResults").isEmpty()) {
            throw Fail.of("请填写诊断");
        }
        JsonObject ph = pharmacy(c, c.need("pharmacyId", "请选择药房"));
        long id = c.lng("recipeId", 0);
        JsonObject r;
        if (id > 0) {
            r = recipe(c, String.valueOf(id));
            if (!J.s(r, "status").equals("0")) {
                throw Fail.of("处方已发送，不能修改");
            }
        } else {
            int rid = c.store.nextId();
            // a prescription written again after a voided one gets a number of its own
            String code = c.store.one("cmRecipes", "recipe_no", c.str("code")) == null ? c.str("code", "ZY" + rid)
                    : "ZY" + rid;
            r = c.store.add("cmRecipes", null, J.o("recipe_id", rid, "medical_id", c.store.nextId(),
                    "recipe_no", code, "drid", c.drid(), "status", "0", "pay_status", "",
                    "createtime", Store.now()));
        }
        J.merge(r, b, "memberName", "age", "gender", "pregnant", "checkIds", "checkResults", "formType", "doses",
                "decoctingDesignated", "useMethod", "dosageName", "remark", "productionRequirements", "chargeable",
                "quantityVisible", "daysBefore", "visitId");
        r.addProperty("mid", Integer.parseInt(mid));
        r.addProperty("pharmacyId", J.i(ph, "pharmacyId"));
        r.addProperty("pharmacyName", J.s(ph, "pharmacyName"));
        r.add("mediclines", herbs);
        JsonObject bill = bill(c, r, J.obj(b, "bill"));
        if (b.has("chargeable") && !J.b(b, "chargeable")) {
            bill.addProperty("doctorProfit", "0.00");
        }
        r.add("bill", bill);
        r.addProperty("totalAmount", J.s(bill, "totalAmount"));
        return new JsonPrimitive(J.l(r, "recipe_id"));
    }

    /** Sends the prescription to the patient (whole envelope read: SendCnDrugResultBean). */
    static Object send(Call c) {
        JsonObject r = recipe(c, c.seg(0));
        if (!J.s(r, "status").equals("0")) {
            throw Fail.of("处方已发送");
        }
        JsonObject p = Patient.patient(c, J.s(r, "mid"));
        JsonObject link = Patient.followed(c, J.s(r, "mid"));
        if (!J.b(c.me().getAsJsonObject("sign"), "isOpen")) {
            throw Fail.of("您还未开通电子签名，开通后才能开具处方");
        }
        r.addProperty("status", "2");
        r.addProperty("pay_status", "0000");
        r.addProperty("sendTime", Store.now());
        Doctor.makeRecipeFile(c, r, "中药处方笺");
        return J.o("memberHxId", J.s(p, "hxId"), "memberId", J.s(p, "mid"), "hzName", J.s(p, "name"), "hzHead", J.s(p, "head"),
                "buChatId", J.i(link, "chatId"), "medicalId", J.i(r, "medical_id"), "isClosed", J.b(link, "chatClosed"),
                "isCharge", J.b(r, "chargeable"));
    }

    static JsonObject recipeOf(Call c) {
        String recipeId = c.str("recipeId");
        if (!recipeId.isEmpty()) {
            return recipe(c, recipeId);
        }
        JsonObject r = c.store.need("cmRecipes", "medical_id", c.need("medicalId", "缺少处方"), "处方不存在");
        if (J.b(r, "deleted")) {
            throw Fail.of("处方不存在");
        }
        return r;
    }

    /** ChinaRecipeDetail. */
    static Object recipeDetail(Call c) {
        JsonObject r = recipeOf(c);
        JsonObject p = c.store.one("patients", "mid", J.s(r, "mid"));
        JsonObject d = c.store.one("doctors", "pkid", J.i(r, "drid"));
        int st = J.i(r, "status");
        JsonObject o = J.pick(r, "checkResults", "checkIds", "pharmacyId", "pharmacyName", "formType", "mediclines",
                "decoctingDesignated", "useMethod", "doses", "dosageName", "remark", "productionRequirements", "bill",
                "efileUrl", "orderTime", "finishTime", "signTime", "logisticsState", "logisticsCompany", "logisticsNo");
        o.addProperty("code", J.s(r, "recipe_no"));
        o.addProperty("createTime", J.s(r, "createtime"));
        o.addProperty("memberName", p == null ? J.s(r, "memberName") : J.s(p, "name"));
        o.addProperty("gender", p == null ? J.s(r, "gender") : J.s(p, "gender"));
        o.addProperty("age", p == null ? J.i(r, "age") : J.i(p, "age"));
        o.addProperty("head", p == null ? "" : J.s(p, "head"));
        o.addProperty("channel", J.i(r, "channel"));
        o.addProperty("disused", st == 1);
        o.addProperty("orderStuats", st >= 0 && st < 4 ? Doctor.STATUS_NAMES[st] : "");
        o.add("logistics", J.arr(r, "logistics"));
        o.addProperty("recipeDoctor", d == null ? "" : J.s(d, "Name"));
        o.addProperty("allocateDoctor", J.s(r, "allocateDoctor"));
        o.addProperty("checkDoctor", J.s(r, "checkDoctor"));
        o.addProperty("medicineDoctor", J.s(r, "medicineDoctor"));
        return o;
    }

    static Object disuse(Call c) {
        JsonObject r = c.has("recipeId") ? recipe(c, c.str("recipeId"))
                : recipe(c, J.s(c.store.need("cmRecipes", "medical_id", c.need("medical_record_id", "缺少处方"), "处方不存在"), "recipe_id"));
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

    static Object delete(Call c) {
        JsonObject r = recipe(c, c.seg(0));
        if (!J.s(r, "status").equals("0")) {
            throw Fail.of("只能删除未发送的处方");
        }
        c.store.remove("cmRecipes", "recipe_id", J.s(r, "recipe_id"));
        return Reply.done("删除成功");
    }

    /** The patient's earlier prescriptions of this form, to prescribe again (ChinaXufBean). */
    static Object continueList(Call c) {
        String mid = c.need("memberId", "缺少患者");
        Patient.link(c, mid);
        String form = c.str("formType");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where("cmRecipes", "mid", mid)) {
            if (J.i(r, "status") >= 2 && (form.isEmpty() || form.equals(J.s(r, "formType")))) {
                JsonObject o = J.pick(r, "checkResults", "checkIds", "decoctingDesignated", "useMethod", "doses", "dosageName",
                        "remark", "productionRequirements");
                o.add("medicines", J.arr(r, "mediclines"));
                o.addProperty("createTime", J.s(r, "createtime"));
                rows.add(o);
            }
        }
        rows.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return Page.of(c, rows);
    }

    /** Carries name, age, gender over to a prescription of the other kind (zx), with the diagnoses of that kind. */
    static Object switchPrescription(Call c) {
        String zx = c.str("zx", "Z");
        JsonArray diagnosis = new JsonArray();
        for (String id : c.str("checkIds").split(",")) {
            JsonObject d = id.trim().isEmpty() ? null : c.store.one("diseases", "id", id.trim());
            if (d != null && J.s(d, "zx").equalsIgnoreCase(zx)) {
                diagnosis.add(J.o("id", J.s(d, "id"), "name", J.s(d, "name")));
            }
        }
        return J.o("name", c.str("name"), "age", c.str("age"), "gender", c.str("gender"), "diagnosis", diagnosis);
    }

    // ---- common prescriptions: "cmCommonRecipes" {commonRecipeId, drid, checkIds, checkResults, formType,
    // mediclines, decoctingDesignated, useMethod, doses, dosageName, remark, productionRequirements, setTop} ----

    static JsonObject common(Call c, String id) {
        JsonObject r = c.store.need("cmCommonRecipes", "commonRecipeId", id, "常用处方不存在");
        if (J.i(r, "drid") != c.drid()) {
            throw Fail.of("常用处方不存在");
        }
        return r;
    }

    static Object commonRpList(Call c) {
        String key = c.str("key");
        String form = c.str("formType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : c.store.where("cmCommonRecipes", "drid", c.drid())) {
            if ((form.isEmpty() || form.equals(J.s(r, "formType")))
                    && (J.like(J.s(r, "checkResults"), key) || J.like(medicineNames(r), key))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> J.b(a, "setTop") != J.b(b, "setTop") ? (J.b(a, "setTop") ? -1 : 1)
                : J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : list) {
            JsonObject o = J.pick(r, "commonRecipeId", "checkResults", "checkIds", "formType", "decoctingDesignated",
                    "useMethod", "doses", "dosageName", "remark", "productionRequirements", "setTop");
            o.add("medicines", J.arr(r, "mediclines"));
            o.addProperty("select", false);
            o.addProperty("expand", false);
            rows.add(o);
        }
        return Page.of(c, rows);
    }

    /** Saves (commonRecipeId 0/absent = new); answers its id. */
    static Object saveOrUpdateCommonRp(Call c) {
        JsonObject b = c.body();
        JsonArray herbs = herbsIn(c, b);
        if (herbs.size() == 0) {
            throw Fail.of("请添加药材");
        }
        long id = c.lng("commonRecipeId", 0);
        JsonObject r = id > 0 ? common(c, String.valueOf(id))
                : c.store.add("cmCommonRecipes", "commonRecipeId", J.o("drid", c.drid(), "setTop", false,
                "formType", 0, "createTime", Store.now()));
        J.merge(r, b, "checkIds", "checkResults", "formType", "decoctingDesignated", "useMethod", "doses", "dosageName",
                "remark", "productionRequirements");
        r.add("mediclines", herbs);
        return new JsonPrimitive(J.l(r, "commonRecipeId"));
    }

    static Object setTop(Call c) {
        JsonObject r = common(c, c.seg(0));
        boolean top = Boolean.parseBoolean(c.seg(1));
        r.addProperty("setTop", top);
        return Reply.done(top ? "已置顶" : "已取消置顶");
    }

    static Object deleteCommonRp(Call c) {
        String[] ids = c.seg(0).split(",");
        for (String id : ids) {
            if (!id.trim().isEmpty()) {
                common(c, id.trim());
            }
        }
        for (String id : ids) {
            c.store.remove("cmCommonRecipes", "commonRecipeId", id.trim());
        }
        return Reply.done("删除成功");
    }

    // ---- advices: "cmAdvices" {id, drid (0 = platform), formType, useMethod, type (0 platform, 1 mine), content} ----

    static Object advices(Call c) {
        String form = c.str("formType", "0");
        String use = c.str("useMethod", "0");
        JsonArray platform = new JsonArray();
        JsonArray mine = new JsonArray();
        for (JsonObject a : c.store.all("cmAdvices")) {
            if (!J.s(a, "formType").equals(form) || !J.s(a, "useMethod").equals(use)) {
                continue;
            }
            if (J.i(a, "drid") == 0) {
                platform.add(J.pick(a, "id", "content"));
            } else if (J.i(a, "drid") == c.drid()) {
                mine.add(J.pick(a, "id", "content"));
            }
        }
        return J.a(J.o("type", 0, "name", "常用医嘱", "advices", platform), J.o("type", 1, "name", "我的医嘱", "advices", mine));
    }

    static Object addAdvice(Call c) {
        String content = c.need("content", "请输入医嘱内容");
        for (JsonObject a : c.store.where("cmAdvices", "drid", c.drid())) {
            if (J.s(a, "content").equals(content) && J.s(a, "formType").equals(c.str("formType", "0"))
                    && J.s(a, "useMethod").equals(c.str("useMethod", "0"))) {
                throw Fail.of("该医嘱已存在");
            }
        }
        c.store.add("cmAdvices", "id", J.o("drid", c.drid(), "formType", c.intv("formType", 0),
                "useMethod", c.intv("useMethod", 0), "content", content));
        return Reply.done("已保存为常用医嘱");
    }

    static Object deleteAdvice(Call c) {
        JsonObject a = c.store.need("cmAdvices", "id", c.seg(0), "医嘱不存在");
        if (J.i(a, "drid") != c.drid()) {
            throw Fail.of("只能删除自己的医嘱");
        }
        c.store.remove("cmAdvices", "id", c.seg(0));
        return Reply.done("删除成功");
    }

    // ---- classic formulas: "ancients" {id, categoryId, name, alias, source, function, indication,
    // useDescription, remark, mediclines:[{medicineId, quantity}]} ----

    static boolean inCategory(JsonElement cats, String id) {
        for (JsonObject cat : J.objects(cats.getAsJsonArray())) {
            if (J.s(cat, "categoryId").equals(id) || inCategory(J.arr(cat, "children"), id)) {
                return true;
            }
        }
        return false;
    }

    static boolean under(Call c, String categoryId, String target) {
        if (categoryId.isEmpty() || categoryId.equals(target)) {
            return true;
        }
        for (JsonObject cat : c.store.all("recipeCategories")) {
            JsonObject node = find(cat, categoryId);
            if (node != null) {
                return inCategory(J.arr(node, "children"), target);
            }
        }
        return false;
    }

    static JsonObject find(JsonObject cat, String id) {
        if (J.s(cat, "categoryId").equals(id)) {
            return cat;
        }
        for (JsonObject k : J.objects(J.arr(cat, "children"))) {
            JsonObject f = find(k, id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static Object ancients(Call c) {
        String key = c.str("key");
        String categoryId = c.str("categoryId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : c.store.all("ancients")) {
            if (!under(c, categoryId, J.s(a, "categoryId")) || !(J.like(J.s(a, "name"), key) || J.like(J.s(a, "alias"), key))) {
                continue;
            }
            JsonObject o = J.pick(a, "name", "alias", "source", "function", "indication", "useDescription", "remark");
            JsonArray herbs = new JsonArray();
            for (JsonObject m : J.objects(J.arr(a, "mediclines"))) {
                JsonObject h = c.store.one("cmMedicines", "medicineId", J.s(m, "medicineId"));
                if (h != null) {
                    JsonObject x = herbOut(h, "", 0);
                    x.addProperty("quantity", J.i(m, "quantity"));
                    herbs.add(x);
                }
            }
            o.add("mediclines", herbs);
            rows.add(o);
        }
        return Page.of(c, rows);
    }

    // ---- settings and prescribing rights (doctor.cmStatus 0 none, 1 under review, 2 approved, 3 refused) ----

    static Object setDefault(Call c) {
        boolean on = Boolean.parseBoolean(c.seg(0));
        if (on && J.i(c.me(), "cmStatus") != 2) {
            throw Fail.of("您还未开通中药处方权限");
        }
        c.me().addProperty("cmDefault", on);
        return Reply.done("设置成功");
    }

    /** Body: a JSON array of the uploaded certificate image URLs. */
    static Object open(Call c) {
        JsonArray files = c.array();
        if (files.size() == 0) {
            throw Fail.of("请上传中医执业资质证明");
        }
        JsonObject me = c.me();
        if (J.i(me, "cmStatus") == 2) {
            throw Fail.of("您已开通中药处方权限");
        }
        me.add("cmOpen", J.o("files", files, "applyTime", Store.now(), "checkRemark", ""));
        me.addProperty("cmStatus", J.b(c.store.obj("config"), "autoApprove") ? 2 : 1);
        return Reply.done("申请已提交");
    }

    static Object openDetail(Call c) {
        JsonObject me = c.me();
        JsonObject open = J.obj(me, "cmOpen");
        return J.o("status", J.i(me, "cmStatus"), "checkRemark", J.s(open, "checkRemark"), "files", J.arr(open, "files"));
    }
}
