// Part of the backend stand-in: the "recipeTemp/" controller: temporary Chinese prescriptions for
// people not yet registered as the doctor's patients ("tmpRecipes"); the patient claims one by
// scanning its code picture.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RecipeTemp {

    private RecipeTemp() {
    }

    static void routes(Router r) {
        r.post("recipeTemp/saveCmRecipeTemp", RecipeTemp::save);
        r.get("recipeTemp/recipeTempList", RecipeTemp::list);
        r.delete("recipeTemp/{zx}/{recipeTempId}", RecipeTemp::delete);
    }

    static final String[] OUT_KEYS = {"recipeTempId", "zx", "memberName", "age", "gender", "checkResults", "doctorName",
            "createTime", "qrcode"};

    static Object save(Call c) {
        JsonObject b = c.body();
        String name = c.need("memberName", "请填写患者姓名");
        if (c.str("checkResults").isEmpty()) {
            throw Fail.of("请填写诊断");
        }
        com.google.gson.JsonArray herbs = Cm.herbsIn(c, b);
        if (herbs.size() == 0) {
            throw Fail.of("请添加药材");
        }
        JsonObject ph = Cm.pharmacy(c, c.need("pharmacyId", "请选择药房"));
        int id = c.store.nextId();
        JsonObject t = J.o("recipeTempId", id, "zx", "Z", "drid", c.drid(), "memberName", name, "age", c.str("age"),
                "gender", c.str("gender"), "checkResults", c.str("checkResults"), "doctorName", J.s(c.me(), "Name"),
                "createTime", Store.now(), "recipe_no", c.str("code", "LS" + id));
        J.merge(t, b, "checkIds", "formType", "doses", "decoctingDesignated", "useMethod", "dosageName", "remark",
                "productionRequirements", "pregnant", "continuationType", "daysBefore", "quantityVisible");
        t.addProperty("pharmacyId", J.i(ph, "pharmacyId"));
        t.addProperty("pharmacyName", J.s(ph, "pharmacyName"));
        t.add("mediclines", herbs);
        t.add("bill", Cm.bill(c, t, J.obj(b, "bill")));
        String page = "<html><meta charset=\"utf-8\"><body><h3>" + c.store.config("internetHospitalName") + " 临时处方</h3><p>"
                + name + "，" + J.s(c.me(), "Name") + "医生为您开具了中药处方（" + c.str("checkResults")
                + "）。请注册并关注医生后领取。</p></body></html>";
        String link = FileStore.url(c.base(), c.store.files.save("recipe.html", page.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        t.addProperty("link", link);
        t.addProperty("qrcode", FileStore.url(c.base(), c.store.files.save("code.png", Png.code(link))));
        c.store.add("tmpRecipes", null, t);
        return J.pick(t, OUT_KEYS);
    }

    static Object list(Call c) {
        String name = c.str("memberName");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : c.store.where("tmpRecipes", "drid", c.drid())) {
            if (J.like(J.s(t, "memberName"), name)) {
                rows.add(J.pick(t, OUT_KEYS));
            }
        }
        rows.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
        return Page.of(c, rows);
    }

    static Object delete(Call c) {
        JsonObject t = c.store.need("tmpRecipes", "recipeTempId", c.seg(1), "临时处方不存在");
        if (J.i(t, "drid") != c.drid() || !J.s(t, "zx").equalsIgnoreCase(c.seg(0))) {
            throw Fail.of("临时处方不存在");
        }
        c.store.remove("tmpRecipes", "recipeTempId", c.seg(1));
        return Reply.done("删除成功");
    }
}
