// Part of the backend stand-in: the "PhotographicRecipe" controller: photos of a handwritten
// prescription for a patient ("photoRecipes"); they join the patient's records as notes (type 2).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PhotographicRecipe {

    private PhotographicRecipe() {
    }

    static void routes(Router r) {
        r.post("PhotographicRecipe", PhotographicRecipe::save);
    }

    static Object save(Call c) {
        String mid = c.need("memberId", "请选择患者");
        Patient.link(c, mid);
        JsonArray files = J.arr(c.body(), "files");
        if (files.size() == 0) {
            throw Fail.of("请上传处方照片");
        }
        JsonObject d = c.store.add("diagnoses", "pkid", J.o("mid", Integer.parseInt(mid), "drid", c.drid(),
                "content", "手写处方", "createtime", Store.now(), "files", new JsonArray()));
        JsonArray rows = new JsonArray();
        for (JsonElement f : files) {
            rows.add(J.o("pkid", c.store.nextId(), "file_path", J.str(f), "diagnosis_id", J.i(d, "pkid")));
        }
        d.add("files", rows);
        c.store.add("photoRecipes", "pkid", J.o("drid", c.drid(), "mid", Integer.parseInt(mid), "files", files,
                "diagnosis_id", J.i(d, "pkid"), "createTime", Store.now()));
        return Reply.done("上传成功");
    }
}
