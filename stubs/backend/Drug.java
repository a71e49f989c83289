// Part of the backend stand-in: the "Drug/" controller: the Western drug catalogue ("drugs":
// drug_id, drug_code, drug_name, common_name, standard, producer, price, six_rate, sales, pic_path, class_id,
// diseases (ids of those it treats), initils, delivery, stocks:[{warehouseName, availableQty}], usage,
// leaflet texts...), favourites
// ("favDrugs"), the studio shelf ("studioDrugs" {drid, drugId, status 1 on sale / 2 off}), listing
// applications ("goodsApps"), marketing packages ("markets"), test products ("commodities") and
// purchase recommendations sent to patients ("recommendations").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Drug {

    private Drug() {
    }

    static void routes(Router r) {
        r.get("Drug/searchDrug", Drug::searchDrug);
        r.get("Drug/DrugDetail", Drug::drugDetail);
        r.get("Drug/drugUseDosage", Drug::drugUseDosage);
        r.post("Drug/FavDrug", Drug::favDrug);
        r.get("Drug/DrFavDrugs", Drug::drFavDrugs);
        r.post("Drug/DelDrFavDrug", Drug::delFavDrug);
        r.get("Drug/AllDrug", Drug::allDrug);
        r.get("Drug/StudioListAndExclud", Drug::studioList);
        r.post("Drug/DrugListing", Drug::drugListing);
        r.post("Drug/DrugExcluding", Drug::drugExcluding);
        r.post("Drug/DrugListingApp", Drug::drugListingApp);
        r.get("Drug/StudioListHis", Drug::studioListHis);
        r.get("Drug/StudioListDetail", c -> myApp(c, c.need("pkid", "缺少申请")));
        r.post("Drug/ValidDrugStockEnough", Drug::validStock);
        r.get("Drug/MarketingActivity", Drug::marketingActivity);
        r.get("Drug/MarketingActivityDetail", Drug::marketingDetail);
        r.get("Drug/recommendationClass", c -> c.store.arr("commodityClasses"));
        r.get("Drug/recommendationCommodities", Drug::commodities);
        r.get("Drug/recommendationRecords", Drug::recommendationRecords);
        r.get("Drug/recommendationRecordDetail", Drug::recommendationRecordDetail);
    }

    static JsonObject drug(Call c, String id) {
        return c.store.need("drugs", "drug_id", id, "药品不存在");
    }

    static int stock(JsonObject d) {
        int n = 0;
        for (JsonObject s : J.objects(J.arr(d, "stocks"))) {
            n += J.i(s, "availableQty");
        }
        return n;
    }

    /** Stock of the first / second warehouse, as the legacy keys carry them. */
    static void stockKeys(JsonObject d, JsonObject o) {
        List<JsonObject> s = J.objects(J.arr(d, "stocks"));
        o.addProperty("availableQty", s.size() > 0 ? J.i(s.get(0), "availableQty") : 0);
        o.addProperty("warehouseName", s.size() > 0 ? J.s(s.get(0), "warehouseName") : "");
        o.addProperty("availableQty_B", s.size() > 1 ? J.i(s.get(1), "availableQty") : 0);
        o.addProperty("yfWarehouseName", s.size() > 1 ? J.s(s.get(1), "warehouseName") : "");
        o.addProperty("isSplitOrder", s.size() > 1);
    }

    static JsonObject fav(Call c, String drugId) {
        for (JsonObject f : c.store.where("favDrugs", "drid", c.drid())) {
            if (J.s(f, "drug_id").equals(drugId)) {
                return f;
            }
        }
        return null;
    }

    /** A row of Drug/searchDrug and Drug/DrFavDrugs. */
    static JsonObject row(Call c, JsonObject d) {
        JsonObject o = J.pick(d, "drug_name", "drug_id", "common_name", "drug_code", "initils", "pic_path", "price",
                "producer", "six_rate", "standard", "status");
        JsonObject f = fav(c, J.s(d, "drug_id"));
        o.addProperty("fav_id", f == null ? "" : J.s(f, "fav_id"));
        stockKeys(d, o);
        o.add("stocks", J.arr(d, "stocks").deepCopy());
        JsonObject p = J.obj(d, "promotion");
        o.addProperty("isPromotion", p.size() > 0);
        o.addProperty("promotionId", J.s(p, "promotionId"));
        o.addProperty("promotionRemark", J.s(p, "promotionRemark"));
        o.addProperty("promotionClass", J.s(p, "promotionClass"));
        return o;
    }

    static boolean inClass(Call c, JsonObject d, String classId) {
        if (classId.isEmpty() || classId.equals("0") || classId.equals(J.s(d, "class_id"))) {
            return true;
        }
        // a parent class holds its children's drugs
        for (JsonObject k : J.objects(J.arr(c.store.one("drugClasses", "pkid", classId), "children"))) {
            if (J.s(k, "pkid").equals(J.s(d, "class_id"))) {
                return true;
            }
        }
        return false;
    }

    static boolean matches(JsonObject d, String key) {
        return J.like(J.s(d, "drug_name"), key) || J.like(J.s(d, "common_name"), key)
                || J.like(J.s(d, "initils"), key == null ? null : key.toUpperCase()) || J.like(J.s(d, "drug_code"), key);
    }

    /** key, class_id, sort_col (0 as listed / 1 price / 2 sales), is_desc, pageindex, pagesize. */
    static Object searchDrug(Call c) {
        String key = c.str("key");
        String classId = c.str("class_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : c.store.all("drugs")) {
            if (matches(d, key) && inClass(c, d, classId)) {
                list.add(d);
            }
        }
        String col = new String[]{"", "price", "sales"}[c.intv("sort_col", 0)];
        if (!col.isEmpty()) {
            boolean desc = c.bool("is_desc");
            list.sort((a, b) -> (desc ? -1 : 1) * Double.compare(J.d(a, col), J.d(b, col)));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : list) {
            rows.add(row(c, d));
        }
        return Page.of(c, rows);
    }

    static Object drugDetail(Call c) {
        JsonObject d = drug(c, c.need("drugid", "缺少药品"));
        JsonObject o = J.pick(d, "drug_name", "drug_id", "common_name", "rule", "standard", "producer", "ischufang",
                "auth_no", "storage", "indication", "chengfen", "character", "advers_reaction", "instructions",
                "fortbits", "drug_interation", "drug_toxicology", "pack_unit", "pic_path", "price");
        o.addProperty("pkid", J.i(d, "drug_id"));
        o.addProperty("is_fav", fav(c, J.s(d, "drug_id")) != null);
        stockKeys(d, o);
        o.add("drug_usage", usage(d));
        JsonArray files = new JsonArray();
        int n = 0;
        for (JsonElement f : J.arr(d, "files")) {
            files.add(J.o("pkid", J.i(d, "drug_id") * 10 + (++n), "pic_path", J.str(f)));
        }
        o.add("files", files);
        return o;
    }

    static JsonObject usage(JsonObject d) {
        return J.pick(J.obj(d, "usage"), "frequency", "frequency_cycle", "frequency_num", "use_num_name", "use_num",
                "unit", "use_type", "use_agenum", "min_total", "use_dosage", "remark");
    }

    static Object drugUseDosage(Call c) {
        JsonObject d = c.store.need("drugs", "drug_code", c.need("drugcode", "缺少药品编码"), "药品不存在");
        return usage(d);
    }

    static Object favDrug(Call c) {
        JsonObject d = drug(c, c.need("drugid", "缺少药品"));
        if (fav(c, J.s(d, "drug_id")) != null) {
            throw Fail.of("已收藏该药品");
        }
        c.store.add("favDrugs", "fav_id", J.o("drid", c.drid(), "drug_id", J.i(d, "drug_id"), "createtime", Store.now()));
        return Reply.done("收藏成功");
    }

    static Object drFavDrugs(Call c) {
        String key = c.str("key");
        String classId = c.str("class_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.store.where("favDrugs", "drid", c.drid())) {
            JsonObject d = c.store.one("drugs", "drug_id", J.s(f, "drug_id"));
            if (d != null && matches(d, key) && inClass(c, d, classId)) {
                JsonObject o = row(c, d);
                // Retrofit FavDrugBean keys too
                o.addProperty("drugId", J.i(d, "drug_id"));
                o.addProperty("drugName", J.s(d, "drug_name"));
                rows.add(o);
            }
        }
        return Page.of(c, rows);
    }

    /** Body: a JSON array of fav_ids. */
    static Object delFavDrug(Call c) {
        JsonArray ids = c.array();
        if (ids.size() == 0) {
            throw Fail.of("请选择要删除的药品");
        }
        int n = 0;
        for (JsonElement id : ids) {
            n += c.store.removeIf("favDrugs", f -> J.i(f, "drid") == c.drid() && J.eq(f.get("fav_id"), id));
        }
        return Reply.done("已删除" + n + "个药品");
    }

    // ---- studio shelf ----

    static JsonObject shelf(Call c, String drugId) {
        for (JsonObject s : c.store.where("studioDrugs", "drid", c.drid())) {
            if (J.s(s, "drugId").equals(drugId)) {
                return s;
            }
        }
        return null;
    }

    /** Keys of both AllDrugBean (String drugId) and AllDrugsBean (int drugId). */
    static JsonObject allRow(JsonObject d) {
        JsonObject p = J.obj(d, "promotion");
        JsonArray stocks = J.arr(d, "stocks");
        return J.o("drugId", J.i(d, "drug_id"), "drugCode", J.s(d, "drug_code"), "drugName", J.s(d, "drug_name"),
                "commonName", J.s(d, "common_name"), "standard", J.s(d, "standard"), "producer", J.s(d, "producer"),
                "price", J.s(d, "price"), "sixRate", J.s(d, "six_rate"), "picPath", J.s(d, "pic_path"), "qty", "1",
                "warehouseName", stocks.size() > 0 ? J.s(stocks.get(0).getAsJsonObject(), "warehouseName") : "",
                "stocks", String.valueOf(stock(d)), "type", J.s(d, "delivery"), "isPromotion", p.size() > 0,
                "promotionRemark", J.s(p, "promotionRemark"));
    }

    /** flag 0 the whole catalogue, 1 only the drugs on the doctor's studio shelf. */
    static Object allDrug(Call c) {
        String key = c.str("key");
        String classId = c.str("classId");
        boolean shelfOnly = c.intv("flag", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : c.store.all("drugs")) {
            // classId is a drug class, or a disease (of MasterData/mdCustList) the drug treats
            if (!matches(d, key) || !(inClass(c, d, classId) || J.arr(d, "diseases").contains(J.parse(classId)))) {
                continue;
            }
            JsonObject s = shelf(c, J.s(d, "drug_id"));
            if (shelfOnly && (s == null || J.i(s, "status") != 1)) {
                continue;
            }
            rows.add(allRow(d));
        }
        return Page.of(c, rows);
    }

    /** type 1 on sale, 2 taken off. */
    static Object studioList(Call c) {
        String key = c.str("key");
        String classId = c.str("classId");
        int type = c.intv("type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : c.store.where("studioDrugs", "drid", c.drid())) {
            JsonObject d = c.store.one("drugs", "drug_id", J.s(s, "drugId"));
            if (d == null || J.i(s, "status") != type || !matches(d, key) || !inClass(c, d, classId)) {
                continue;
            }
            rows.add(J.o("drugId", J.s(d, "drug_id"), "drugName", J.s(d, "drug_name"),
                    "drugCommonName", J.s(d, "common_name"), "price", J.s(d, "price"), "drugStandard", J.s(d, "standard"),
                    "sixRate", J.s(d, "six_rate"), "producerName", J.s(d, "producer"), "stockNum", String.valueOf(stock(d)),
                    "deliveryType", J.s(d, "delivery"), "filePath", J.s(d, "pic_path"), "select", false));
        }
        return Page.of(c, rows);
    }

    static Object drugListing(Call c) {
        JsonObject d = drug(c, c.need("drugId", "缺少药品"));
        if (stock(d) <= 0) {
            throw Fail.of("该药品暂无库存，不可上架");
        }
        JsonObject s = shelf(c, J.s(d, "drug_id"));
        if (s == null) {
            s = c.store.add("studioDrugs", "pkid", J.o("drid", c.drid(), "studioId", c.str("studioId"),
                    "drugId", J.i(d, "drug_id")));
        } else if (J.i(s, "status") == 1) {
            throw Fail.of("该药品已上架");
        }
        s.addProperty("status", 1);
        s.addProperty("time", Store.now());
        return Reply.done("上架成功");
    }

    static Object drugExcluding(Call c) {
        JsonArray ids = J.arr(c.body(), "drugIds");
        if (ids.size() == 0) {
            throw Fail.of("请选择要下架的药品");
        }
        for (JsonElement id : ids) {
            JsonObject s = shelf(c, J.str(id));
            if (s == null || J.i(s, "status") != 1) {
                throw Fail.of("药品未上架");
            }
            s.addProperty("status", 2);
            s.addProperty("time", Store.now());
        }
        return Reply.done("下架成功");
    }

    /** A request to list a new product (checkStatus 1 applying; 2/5 approved, 3 refused, 4 listed); answers its pkid. */
    static Object drugListingApp(Call c) {
        JsonObject b = c.body();
        c.need("drugName", "请填写商品名称");
        JsonObject app = J.pick(b, "contacts", "deliveryType", "doctorProfit", "drugCommonName", "drugName", "isShared",
                "producerName", "remark", "retailPrice", "standard", "tel");
        app.addProperty("drid", c.drid());
        app.addProperty("checkStatus", 1);
        app.addProperty("checkRemark", "");
        app.addProperty("createTime", Store.now());
        JsonObject old = c.has("pkid") && c.intv("pkid", 0) > 0 ? myApp(c, c.str("pkid")) : null;
        if (old != null) {
            for (String k : app.keySet()) {
                old.add(k, app.get(k));
            }
            return J.s(old, "pkid");
        }
        return J.s(c.store.add("goodsApps", "pkid", app), "pkid");
    }

    static JsonObject myApp(Call c, String pkid) {
        JsonObject a = c.store.need("goodsApps", "pkid", pkid, "申请不存在");
        if (J.i(a, "drid") != c.drid()) {
            throw Fail.of("申请不存在");
        }
        return a;
    }

    /** status: 0 / "" all, 2 approved (2 or 5), else that checkStatus. */
    static Object studioListHis(Call c) {
        String status = c.str("status").equals("0") ? "" : c.str("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : c.store.where("goodsApps", "drid", c.drid())) {
            String st = J.s(a, "checkStatus");
            if (status.isEmpty() || status.equals(st) || (status.equals("2") && st.equals("5"))) {
                rows.add(J.pick(a, "pkid", "checkRemark", "checkStatus", "createTime", "deliveryType", "drugCommonName",
                        "drugName", "producerName"));
            }
        }
        rows.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return Page.of(c, rows);
    }

    /**
     * [{drugId, quantity}]: code 0 one warehouse holds them all, 1 only different warehouses
     * together (drugStocks = where each is), 2 some are short (drugStocks = those).
     */
    static Object validStock(Call c) {
        JsonArray items = c.array();
        JsonArray shortList = new JsonArray();
        JsonArray spread = new JsonArray();
        java.util.Map<String, Integer> wholeIn = new java.util.HashMap<>();
        for (JsonObject it : J.objects(items)) {
            JsonObject d = drug(c, J.s(it, "drugId"));
            double qty = J.d(it, "quantity");
            JsonArray stocks = new JsonArray();
            for (JsonObject s : J.objects(J.arr(d, "stocks"))) {
                stocks.add(J.o("warehouseName", J.s(s, "warehouseName"), "quantity", J.i(s, "availableQty")));
                if (J.i(s, "availableQty") >= qty) {
                    wholeIn.merge(J.s(s, "warehouseName"), 1, Integer::sum);
                }
            }
            JsonObject row = J.o("drugName", J.s(d, "drug_name"), "drugCommonName", J.s(d, "common_name"),
                    "drugStandard", J.s(d, "standard"), "stocks", stocks);
            if (stock(d) < qty) {
                shortList.add(row);
            }
            spread.add(row);
        }
        if (shortList.size() > 0) {
            return J.o("code", "2", "drugStocks", shortList);
        }
        boolean oneHouse = wholeIn.containsValue(items.size());
        return J.o("code", oneHouse ? "0" : "1", "drugStocks", oneHouse ? new JsonArray() : spread);
    }

    // ---- marketing packages ----

    static Object marketingActivity(Call c) {
        String key = c.str("key");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store.all("markets")) {
            if (J.like(J.s(m, "name"), key)) {
                rows.add(J.pick(m, "id", "name", "price", "sixRate", "remark", "filePath"));
            }
        }
        return Page.of(c, rows);
    }

    static Object marketingDetail(Call c) {
        JsonObject m = c.store.need("markets", "id", c.need("id", "缺少活动"), "活动不存在");
        JsonObject o = J.pick(m, "name", "marketPrice", "price", "sixRate", "remark", "rule", "evaluate", "filePath");
        JsonArray drugs = new JsonArray();
        for (JsonObject it : J.objects(J.arr(m, "drugs"))) {
            JsonObject d = drug(c, J.s(it, "drugId"));
            JsonObject u = J.obj(d, "usage");
            drugs.add(J.o("drugId", J.s(d, "drug_id"), "name", J.s(d, "drug_name"), "standard", J.s(d, "standard"),
                    "producer", J.s(d, "producer"), "filePath", J.s(d, "pic_path"), "durgPrice", J.s(d, "price"),
                    "num", J.s(it, "num"), "lastNum", String.valueOf(stock(d)), "unitName", J.s(d, "pack_unit"),
                    "useNum", J.s(u, "use_num"), "useNumName", J.s(u, "use_num_name"), "useType", J.s(u, "use_type"),
                    "dayUseNum", J.s(u, "use_dosage"), "showadd", false));
        }
        o.add("drugs", drugs);
        return o;
    }

    // ---- tests and purchase recommendations ----

    static Object commodities(Call c) {
        String key = c.str("key");
        String classId = c.str("classId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store.all("commodities")) {
            if (J.like(J.s(m, "drugName"), key) && (classId.isEmpty() || classId.equals(J.s(m, "classId")))) {
                rows.add(J.pick(m, "drugId", "drugName", "producer", "standard", "picPath", "price"));
            }
        }
        return Page.of(c, rows);
    }

    /** type (tab) 0 all, 1 not ordered, 2 ordered and unpaid, 3 paid. */
    static Object recommendationRecords(Call c) {
        String key = c.str("key");
        int tab = c.intv("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where("recommendations", "drid", c.drid())) {
            JsonObject p = c.store.one("patients", "mid", J.s(r, "memberId"));
            String names = drugNames(c, r);
            boolean keep = tab == 0 || (tab == 1 && J.s(r, "status").equals("2"))
                    || (tab == 2 && J.s(r, "status").equals("3") && !J.s(r, "payStatus").equals("0001"))
                    || (tab == 3 && J.s(r, "payStatus").equals("0001"));
            if (!keep || !(J.like(names, key) || (p != null && J.like(J.s(p, "name"), key)))) {
                continue;
            }
            rows.add(J.o("recommendationId", J.s(r, "recommendationId"), "memberId", J.s(r, "memberId"),
                    "memberName", p == null ? "" : J.s(p, "name"), "head", p == null ? "" : J.s(p, "head"),
                    "gender", p == null ? "" : J.s(p, "gender"), "age", p == null ? 0 : J.i(p, "age"),
                    "drugName", names, "createTime", J.s(r, "createTime"), "status", J.s(r, "status"),
                    "payStatus", J.s(r, "payStatus")));
        }
        rows.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return Page.of(c, rows);
    }

    static String drugNames(Call c, JsonObject r) {
        StringBuilder b = new StringBuilder();
        for (JsonObject it : J.objects(J.arr(r, "drugs"))) {
            b.append(b.length() == 0 ? "" : "、").append(J.s(it, "drugName"));
        }
        return b.toString();
    }

    static Object recommendationRecordDetail(Call c) {
        JsonObject r = c.store.need("recommendations", "recommendationId", c.need("recommendationId", "缺少记录"), "记录不存在");
        if (J.i(r, "drid") != c.drid()) {
            throw Fail.of("记录不存在");
        }
        JsonObject p = c.store.one("patients", "mid", J.s(r, "memberId"));
        double total = 0;
        JsonArray drugs = new JsonArray();
        for (JsonObject it : J.objects(J.arr(r, "drugs"))) {
            total += J.d(it, "price") * J.d(it, "qty");
            drugs.add(J.pick(it, "drugName", "standard", "qty", "price"));
        }
        return J.o("head", p == null ? "" : J.s(p, "head"), "memberName", p == null ? "" : J.s(p, "name"),
                "gender", p == null ? "" : J.s(p, "gender"), "age", p == null ? 0 : J.i(p, "age"),
                "sendTime", J.s(r, "createTime"), "totalPrice", J.money(total),
                "orderStuats", J.s(r, "status").equals("3") ? "已下单" : "未下单", "createTime", J.s(r, "orderTime"),
                "finishTime", J.s(r, "finishTime"), "drugs", drugs, "deliveryList", J.arr(r, "deliveryList"));
    }
}
