// Part of the backend stand-in: the "MasterData/" controller: reference data (hospitals,
// departments, drug classes, banks, diseases, usage data), texts (agreements, help, about),
// banners, global settings, verification codes and the upload of files.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MasterData {

    private MasterData() {
    }

    static void routes(Router r) {
        r.get("MasterData/GetMobileCode", User::mobileCode).open();
        r.get("MasterData/protocolRule", c -> text(c, "protocolRule")).open();
        r.get("MasterData/protocol", c -> text(c, "protocol")).open();
        r.get("MasterData/department", c -> tree(c, "departments")).open();
        r.get("MasterData/defaultHospitals", MasterData::defaultHospitals).open();
        r.get("MasterData/hospitallist", MasterData::hospitalList).open();
        r.get("MasterData/department2", c -> tree(c, "drugClasses"));
        r.get("MasterData/logoutAgreement", c -> text(c, "logoutAgreement"));
        r.get("MasterData/signature", c -> text(c, "signature"));
        r.get("MasterData/cashdrawDesc", c -> text(c, "cashdrawDesc"));
        r.get("MasterData/scheduleHelp", c -> text(c, "scheduleHelp"));
        r.get("MasterData/AdvisoryDes", c -> text(c, "advisoryDes" + c.intv("type", 1)));
        r.get("MasterData/about", c -> c.store.obj("about"));
        r.get("MasterData/versionUpdateInfo", c -> c.store.obj("version"));
        r.get("MasterData/banklist", c -> c.store.arr("banks"));
        r.get("MasterData/banner", c -> c.store.arr("banners"));
        r.get("MasterData/bannerBrowse", MasterData::bannerBrowse);
        r.get("MasterData/bannerDetail", c -> c.store.need("banners", "pkid", c.str("pkid"), "广告不存在"));
        r.get("MasterData/globalData", MasterData::globalData);
        r.get("MasterData/personal_info", c -> text(c, "personalInfo")).open();
        r.get("MasterData/useHelpList", c -> Page.of(c, c.store.all("helps")));
        r.post("MasterData/MessageSet", MasterData::messageSet);
        r.get("MasterData/mdCustList", c -> c.store.arr("custs"));
        r.get("MasterData/searchMedicalDisease", MasterData::searchMedicalDisease);
        r.post("MasterData/addDisease", MasterData::addDisease);
        r.post("MasterData/deleteDisease", MasterData::deleteDisease);
        for (Use u : Use.values()) {
            r.get("MasterData/" + u.list, c -> useList(c, u));
            r.post("MasterData/" + u.add, c -> useAdd(c, u));
            if (u.del != null) {
                r.post("MasterData/" + u.del, c -> useDel(c, u));
            }
        }
        r.post("MasterData/uploadImage", MasterData::uploadImage);
    }

    /** A text (HTML) of the seed's "texts". */
    static Object text(Call c, String key) {
        String t = J.s(c.store.obj("texts"), key);
        return t.isEmpty() ? Reply.msg("暂无内容", "") : t;
    }

    /** Departments / drug classes: [{pkid, name, children:[{pkid, name}]}], filtered by key. */
    static Object tree(Call c, String name) {
        String key = c.str("key");
        JsonArray out = new JsonArray();
        for (JsonObject o : c.store.all(name)) {
            if (J.like(J.s(o, "name"), key)) {
                out.add(o);
                continue;
            }
            JsonArray kids = new JsonArray();
            for (JsonObject k : J.objects(J.arr(o, "children"))) {
                if (J.like(J.s(k, "name"), key)) {
                    kids.add(k);
                }
            }
            if (kids.size() > 0) {
                JsonObject copy = J.pick(o, "pkid", "name");
                copy.add("children", kids);
                out.add(copy);
            }
        }
        return out;
    }

    static Object defaultHospitals(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : c.store.where("hospitals", "isDefault", true)) {
            list.add(J.pick(h, "pkid", "name", "city_id", "city_name"));
        }
        return Page.of(c, list);
    }

    static Object hospitalList(Call c) {
        String key = c.str("key");
        String cityId = c.str("city_id");
        String cityName = c.str("city_name");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : c.store.all("hospitals")) {
            if (J.like(J.s(h, "name"), key)
                    && (cityId.isEmpty() || cityId.equals(J.s(h, "city_id")) || J.s(h, "city_name").equals(cityName))
                    && (!cityId.isEmpty() || cityName.isEmpty() || J.s(h, "city_name").contains(cityName))) {
                list.add(J.pick(h, "pkid", "name", "city_id", "city_name"));
            }
        }
        return Page.of(c, list);
    }

    static Object bannerBrowse(Call c) {
        JsonObject b = c.store.need("banners", "pkid", c.need("pkid", "缺少广告id"), "广告不存在");
        b.addProperty("browseCount", J.i(b, "browseCount") + 1);
        return Reply.done("");
    }

    static Object globalData(Call c) {
        JsonObject g = c.store.obj("global").deepCopy();
        JsonObject me = c.me();
        g.addProperty("showIndex", !me.has("showIndex") || J.b(me, "showIndex"));
        g.addProperty("cmDefault", J.b(me, "cmDefault"));
        g.addProperty("cmStatus", J.i(me, "cmStatus"));
        if (!g.has("activitys")) {
            g.add("activitys", new JsonArray());
        }
        return g;
    }

    /** Conversation settings: type 1 pinned (time = pin time), 2 do-not-disturb; isSet false clears. */
    static Object messageSet(Call c) {
        String hxId = c.need("hxId", "缺少会话");
        int type = c.intv("type", 0);
        c.store.removeIf("msgSets", m -> J.i(m, "drid") == c.drid() && J.s(m, "hxId").equals(hxId) && J.i(m, "type") == type);
        if (c.bool("isSet")) {
            c.store.add("msgSets", "pkid", J.o("drid", c.drid(), "hxId", hxId, "memberId", c.str("memberId"),
                    "type", type, "time", c.lng("time", System.currentTimeMillis())));
        }
        return Reply.done("设置成功");
    }

    // ---- diseases (zx "X" Western, "Z" Chinese): catalogue "diseases" {id, name, zx, drid (0 = everyone's)}; a doctor's
    // common diseases are "drDiseases" {pkid, doctor_id, disease_id, name, zx} ----

    static Object searchMedicalDisease(Call c) {
        String key = c.str("key");
        String zx = c.str("zx");
        boolean common = c.intv("type", 0) == 1;
        List<JsonObject> list = new ArrayList<>();
        if (common) {
            for (JsonObject d : c.store.where("drDiseases", "doctor_id", c.drid())) {
                if (J.like(J.s(d, "name"), key) && (zx.isEmpty() || zx.equalsIgnoreCase(J.s(d, "zx")))) {
                    list.add(J.o("id", J.i(d, "disease_id"), "name", J.s(d, "name")));
                }
            }
        } else {
            for (JsonObject d : c.store.all("diseases")) {
                int owner = J.i(d, "drid");
                if ((owner == 0 || owner == c.drid()) && J.like(J.s(d, "name"), key)
                        && (zx.isEmpty() || zx.equalsIgnoreCase(J.s(d, "zx")))) {
                    list.add(J.pick(d, "id", "name"));
                }
            }
        }
        return Page.of(c, list);
    }

    static Object addDisease(Call c) {
        String name = c.need("name", "请输入疾病名称");
        String zx = c.str("zx", "X").toUpperCase();
        for (JsonObject d : c.store.all("diseases")) {
            int owner = J.i(d, "drid");
            if ((owner == 0 || owner == c.drid()) && J.s(d, "name").equals(name) && J.s(d, "zx").equalsIgnoreCase(zx)) {
                throw Fail.of("该疾病已存在");
            }
        }
        c.store.add("diseases", "id", J.o("name", name, "zx", zx, "drid", c.drid()));
        return Reply.done("添加成功");
    }

    static Object deleteDisease(Call c) {
        int id = c.needInt("id", "缺少疾病id");
        JsonObject d = c.store.need("diseases", "id", id, "疾病不存在");
        if (J.i(d, "drid") != c.drid()) {
            throw Fail.of("只能删除自己添加的疾病");
        }
        c.store.remove("diseases", "id", id);
        c.store.removeIf("drDiseases", x -> J.i(x, "disease_id") == id);
        return Reply.done("删除成功");
    }

    // ---- usage data: drid 0 = the platform's, else the doctor's own ----

    enum Use {
        NUM("useNums", "baseUseNumList", "baseUseNum", "delUseNum", "use_num_name"),
        UNIT("useUnits", "baseUseUnitList", "baseUseUnit", null, "minunitname"),
        INFO("useInfos", "baseUseInfoList", "baseUseInfo", "delUseInfo", "use_name"),
        CYCLE("useCycles", "baseUseCycleList", "baseUseCycle", "delUseCycle", "name");

        final String store;
        final String list;
        final String add;
        final String del;
        final String nameKey;

        Use(String store, String list, String add, String del, String nameKey) {
            this.store = store;
            this.list = list;
            this.add = add;
            this.del = del;
            this.nameKey = nameKey;
        }
    }

    static Object useList(Call c, Use u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : c.store.all(u.store)) {
            int owner = J.i(o, "drid");
            if (owner == 0 || owner == c.drid()) {
                list.add(o);
            }
        }
        return J.arr(list);
    }

    static Object useAdd(Call c, Use u) {
        String name = c.need(u.nameKey, "输入内容不能为空");
        for (JsonObject o : c.store.all(u.store)) {
            int owner = J.i(o, "drid");
            if ((owner == 0 || owner == c.drid()) && J.s(o, u.nameKey).equals(name)) {
                throw Fail.of("“" + name + "”已存在");
            }
        }
        JsonObject o = J.o("drid", c.drid(), u.nameKey, name);
        switch (u) {
            case NUM:
                o.addProperty("frequency_num", c.intv("frequency_num", 1));
                o.addProperty("frequency_cycle", c.str("frequency_cycle"));
                o.addProperty("frequency", c.str("frequency"));
                break;
            case CYCLE:
                o.addProperty("days", c.intv("days", 0));
                break;
            default:
                break;
        }
        c.store.add(u.store, "pkid", o);
        return Reply.done("保存成功");
    }

    static Object useDel(Call c, Use u) {
        int pkid = c.needInt("pkid", "缺少id");
        JsonObject o = c.store.need(u.store, "pkid", pkid, "数据不存在");
        if (J.i(o, "drid") != c.drid()) {
            throw Fail.of("只能删除自己添加的数据");
        }
        c.store.remove(u.store, "pkid", pkid);
        return Reply.done("删除成功");
    }

    // ---- upload: multipart, part "file" (+ "type"); answers data [{Url}] ----

    static Object uploadImage(Call c) {
        if (c.uploads().isEmpty()) {
            throw Fail.of("请选择要上传的文件");
        }
        JsonArray out = new JsonArray();
        for (Call.Upload u : c.uploads()) {
            if (u.data.length == 0) {
                throw Fail.of("上传的文件为空");
            }
            String name = c.store.files.save(u.filename, u.data);
            c.store.add("uploads", "pkid", J.o("drid", c.drid(), "type", c.str("type"), "name", name,
                    "filename", u.filename, "size", u.data.length, "createtime", Store.now()));
            out.add(J.o("Url", FileStore.url(c.base(), name)));
        }
        return Reply.msg("上传成功", out);
    }
}
