// Part of the backend stand-in: the follow-up calls of the "Patient/" controller: follow-up plans
// ("followPlans" {planId, drid, mid, planName, startDate, sendingTime, createdDate, schedules [{scheduleId,
// date yyyy-MM-dd, content, sent, isUpload, filePaths, items [{checkId, checkName, finished}]}]}), plan templates
// ("followupTemplates" {templateId, drid (0 = platform), templateName, schedules [{daysLater, content, items}]}),
// check templates ("checkTemplates" {templateId, drid, templateName, items}) and the check catalogue
// ("checkItems" {checkId, checkName}).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FollowUps {

    private FollowUps() {
    }

    static void routes(Router r) {
        r.get("Patient/MedicalCheckPlanList", FollowUps::planList);
        r.get("Patient/MedicalCheckList", FollowUps::checkList);
        r.post("Patient/SendRemid", FollowUps::sendRemind);
        r.get("Patient/PlanDetail", FollowUps::planDetail);
        r.post("Patient/AddOrUpdatePlan", FollowUps::savePlan);
        r.get("Patient/FollowupTemplateList", FollowUps::templateList);
        r.get("Patient/FollowupTemplateDetail", FollowUps::templateDetail);
        r.post("Patient/AddOrUpdateFollowupTemplate", FollowUps::saveTemplate);
        r.post("Patient/DeleteFollowupTemplate", FollowUps::deleteTemplate);
        r.get("Patient/CheckTemplateList", FollowUps::checkTemplateList);
        r.post("Patient/AddOrUpdateTemplate", FollowUps::saveCheckTemplate);
        r.get("Patient/CheckItemList", FollowUps::checkItemList);
    }

    // ---- shared ----

    static long day(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.parse(date).getTime() / 86400000L;
        } catch (ParseException | RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    static JsonObject plan(Call c, String planId) {
        JsonObject p = c.store.need("followPlans", "planId", planId, "随访计划不存在");
        if (J.i(p, "drid") != c.drid()) {
            throw Fail.of("随访计划不存在");
        }
        return p;
    }

    /** A check item in both spellings the app reads (SheetBean takes either). */
    static JsonObject itemOut(JsonObject item) {
        return J.o("checkId", J.s(item, "checkId"), "checkName", J.s(item, "checkName"),
                "itemId", J.s(item, "checkId"), "itemName", J.s(item, "checkName"), "finished", J.b(item, "finished"));
    }

    static JsonArray itemsOut(JsonObject holder) {
        JsonArray out = new JsonArray();
        for (JsonObject item : J.objects(J.arr(holder, "items"))) {
            out.add(itemOut(item));
        }
        return out;
    }

    /** Items as the app sends them ({itemId, itemName}); each must be in the catalogue or a template. */
    static JsonArray itemsIn(JsonObject holder) {
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject in : J.objects(J.arr(holder, "items"))) {
            String id = J.s(in, "itemId").isEmpty() ? J.s(in, "checkId") : J.s(in, "itemId");
            String name = J.s(in, "itemName").isEmpty() ? J.s(in, "checkName") : J.s(in, "itemName");
            if (id.isEmpty() || name.isEmpty()) {
                throw Fail.of("检查项有误");
            }
            if (!seen.contains(id)) {
                seen.add(id);
                out.add(J.o("checkId", id, "checkName", name, "finished", false));
            }
        }
        return out;
    }

    /** "1" every check done, "2" none, "3" some. */
    static String finishType(JsonObject schedule) {
        int done = 0;
        List<JsonObject> items = J.objects(J.arr(schedule, "items"));
        for (JsonObject item : items) {
            done += J.b(item, "finished") ? 1 : 0;
        }
        return done == 0 ? "2" : done == items.size() ? "1" : "3";
    }

    static List<JsonObject> sortedSchedules(JsonObject plan) {
        List<JsonObject> list = J.objects(J.arr(plan, "schedules"));
        list.sort((a, b) -> J.s(a, "date").compareTo(J.s(b, "date")));
        return list;
    }

    // ---- plans ----

    static Object planList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : c.store.where("followPlans", "drid", c.drid())) {
            JsonObject m = c.store.one("patients", "mid", J.s(p, "mid"));
            list.add(J.o("planId", J.s(p, "planId"), "headPortrait", J.s(m, "head"), "memberName", J.s(m, "name"),
                    "age", J.i(m, "age"), "gender", J.s(m, "gender"), "planName", J.s(p, "planName"),
                    "createdDate", J.s(p, "createdDate")));
        }
        list.sort((a, b) -> J.s(b, "createdDate").compareTo(J.s(a, "createdDate")));
        return Page.of(c, list);
    }

    /**
     * Each plan's current follow-up: the first one from today on (the last one when all are past), with its
     * check state; a reminder can be sent (send) until the follow-up has been sent to the patient.
     */
    static Object checkList(Call c) {
        String today = Store.today();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : c.store.where("followPlans", "drid", c.drid())) {
            List<JsonObject> schedules = sortedSchedules(p);
            if (schedules.isEmpty()) {
                continue;
            }
            JsonObject s = schedules.get(schedules.size() - 1);
            for (JsonObject one : schedules) {
                if (J.s(one, "date").compareTo(today) >= 0) {
                    s = one;
                    break;
                }
            }
            JsonObject m = c.store.one("patients", "mid", J.s(p, "mid"));
            list.add(J.o("planId", J.s(p, "planId"), "scheduleId", J.s(s, "scheduleId"), "mid", J.i(p, "mid"),
                    "memberName", J.s(m, "name"), "age", J.i(m, "age"), "gender", J.s(m, "gender"),
                    "planName", J.s(p, "planName"), "checkDate", J.s(s, "date"), "content", J.s(s, "content"),
                    "finishType", finishType(s), "send", !J.b(s, "sent"), "items", itemsOut(s)));
        }
        list.sort((a, b) -> J.s(a, "checkDate").compareTo(J.s(b, "checkDate")));
        Page page = Page.of(c, list);
        return J.o("list", page.items);
    }

    /** {planId, scheduleId}: the follow-up is sent to the patient now. */
    static Object sendRemind(Call c) {
        JsonObject p = plan(c, c.need("planId", "缺少随访计划"));
        String id = c.need("scheduleId", "缺少随访");
        for (JsonObject s : J.objects(J.arr(p, "schedules"))) {
            if (J.s(s, "scheduleId").equals(id)) {
                if (J.b(s, "sent")) {
                    throw Fail.of("该随访已提醒过患者");
                }
                s.addProperty("sent", true);
                return Reply.done("提醒已发送");
            }
        }
        throw Fail.of("随访不存在");
    }

    static Object planDetail(Call c) {
        JsonObject p = plan(c, c.need("planId", "缺少随访计划"));
        JsonObject m = c.store.one("patients", "mid", J.s(p, "mid"));
        Map<String, JsonArray> years = new LinkedHashMap<>();
        long start = day(J.s(p, "startDate"));
        for (JsonObject s : sortedSchedules(p)) {
            String date = J.s(s, "date");
            years.computeIfAbsent(date.substring(0, 4), y -> new JsonArray()).add(J.o("scheduleId", J.s(s, "scheduleId"),
                    "daysLater", (int) (day(date) - start), "date", date.substring(5), "content", J.s(s, "content"),
                    "sent", J.b(s, "sent"), "isUpload", J.b(s, "isUpload"), "filePaths", J.arr(s, "filePaths"),
                    "finishType", finishType(s), "items", itemsOut(s)));
        }
        JsonArray out = new JsonArray();
        years.forEach((y, list) -> out.add(J.o("year", y, "schedules", list)));
        return J.o("planId", J.s(p, "planId"), "planName", J.s(p, "planName"), "memberName", J.s(m, "name"),
                "age", J.i(m, "age"), "gender", J.s(m, "gender"), "startDate", J.s(p, "startDate"),
                "sendingTime", J.s(p, "sendingTime"), "years", out);
    }

    /**
     * {planId ("0" = new), mid, planName, startDate, sendingTime, schedules [{scheduleId ("0" = new), date, daysLater,
     * content, items}]}: the plan's follow-ups become exactly these; a follow-up already sent keeps its date and
     * state, a new or unsent one must not lie before the start date.
     */
    static Object savePlan(Call c) {
        JsonObject body = c.body();
        String name = J.s(body, "planName").trim();
        String planId = J.s(body, "planId");
        boolean isNew = planId.isEmpty() || planId.equals("0");
        JsonObject p = isNew ? null : plan(c, planId);
        String mid = J.s(body, "mid");
        if (isNew) {
            if (mid.isEmpty()) {
                throw Fail.of("请选择患者");
            }
            Patient.link(c, mid);
        }
        if (name.isEmpty()) {
            throw Fail.of("请输入计划名称");
        }
        String startDate = J.s(body, "startDate");
        long start = day(startDate);
        if (start == Long.MIN_VALUE) {
            throw Fail.of("请选择开始日期");
        }
        List<JsonObject> in = J.objects(J.arr(body, "schedules"));
        if (in.isEmpty()) {
            throw Fail.of("请添加随访");
        }
        JsonArray schedules = new JsonArray();
        for (JsonObject s : in) {
            JsonObject old = null;
            if (p != null) {
                for (JsonObject o : J.objects(J.arr(p, "schedules"))) {
                    if (J.s(o, "scheduleId").equals(J.s(s, "scheduleId"))) {
                        old = o;
                    }
                }
            }
            if (old != null && J.b(old, "sent")) {
                schedules.add(old);
                continue;
            }
            String date = J.s(s, "date");
            long d = day(date);
            if (d == Long.MIN_VALUE) {
                throw Fail.of("随访日期有误");
            }
            if (d < start) {
                throw Fail.of("随访日期不能早于开始日期");
            }
            JsonObject row = old != null ? old : J.o("scheduleId", String.valueOf(c.store.nextId()), "sent", false,
                    "isUpload", false, "filePaths", new JsonArray());
            row.addProperty("date", date);
            row.addProperty("content", J.s(s, "content"));
            row.add("items", itemsIn(s));
            schedules.add(row);
        }
        if (p == null) {
            p = c.store.add("followPlans", null, J.o("planId", String.valueOf(c.store.nextId()), "drid", c.drid(),
                    "mid", Integer.parseInt(mid), "createdDate", Store.today()));
        }
        p.addProperty("planName", name);
        p.addProperty("startDate", startDate);
        p.addProperty("sendingTime", J.s(body, "sendingTime").isEmpty() ? "09:00" : J.s(body, "sendingTime"));
        p.add("schedules", schedules);
        return J.s(p, "planId");
    }

    // ---- plan templates ----

    static Object templateList(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject t : c.store.all("followupTemplates")) {
            int owner = J.i(t, "drid");
            if (owner == 0 || owner == c.drid()) {
                out.add(J.o("templateId", J.s(t, "templateId"), "templateName", J.s(t, "templateName"),
                        "sort", owner == 0 ? 0 : 1));
            }
        }
        return out;
    }

    static JsonObject template(Call c, String id) {
        JsonObject t = c.store.need("followupTemplates", "templateId", id, "模板不存在");
        if (J.i(t, "drid") != 0 && J.i(t, "drid") != c.drid()) {
            throw Fail.of("模板不存在");
        }
        return t;
    }

    static Object templateDetail(Call c) {
        JsonObject t = template(c, c.need("templateId", "缺少模板"));
        JsonArray schedules = new JsonArray();
        for (JsonObject s : J.objects(J.arr(t, "schedules"))) {
            schedules.add(J.o("daysLater", J.i(s, "daysLater"), "content", J.s(s, "content"), "items", itemsOut(s)));
        }
        return J.o("templateId", J.s(t, "templateId"), "templateName", J.s(t, "templateName"), "schedules", schedules);
    }

    /** {templateId "0", templateName, schedules [{daysLater, content, items}]}: a new template of the doctor's. */
    static Object saveTemplate(Call c) {
        JsonObject body = c.body();
        String name = J.s(body, "templateName").trim();
        if (name.isEmpty()) {
            throw Fail.of("请输入模板名称");
        }
        List<JsonObject> in = J.objects(J.arr(body, "schedules"));
        if (in.isEmpty()) {
            throw Fail.of("请添加随访");
        }
        JsonArray schedules = new JsonArray();
        for (JsonObject s : in) {
            if (J.i(s, "daysLater") < 0) {
                throw Fail.of("随访日期不能早于开始日期");
            }
            schedules.add(J.o("daysLater", J.i(s, "daysLater"), "content", J.s(s, "content"), "items", itemsIn(s)));
        }
        JsonObject t = c.store.add("followupTemplates", null, J.o("templateId", String.valueOf(c.store.nextId()),
                "drid", c.drid(), "templateName", name, "schedules", schedules));
        return J.s(t, "templateId");
    }

    static Object deleteTemplate(Call c) {
        JsonObject t = template(c, c.need("templateId", "缺少模板"));
        if (J.i(t, "drid") != c.drid()) {
            throw Fail.of("平台模板不能删除");
        }
        c.store.remove("followupTemplates", "templateId", J.s(t, "templateId"));
        return Reply.done("删除成功");
    }

    // ---- check templates and items ----

    static Object checkTemplateList(Call c) {
        String key = c.str("key");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : c.store.all("checkTemplates")) {
            int owner = J.i(t, "drid");
            if ((owner == 0 || owner == c.drid()) && J.like(J.s(t, "templateName"), key)) {
                list.add(J.o("templateId", J.s(t, "templateId"), "templateName", J.s(t, "templateName"),
                        "items", itemsOut(t)));
            }
        }
        return Page.of(c, list);
    }

    /** {templateId "0", templateName, items [{itemId, itemName}]}: a new check template of the doctor's. */
    static Object saveCheckTemplate(Call c) {
        String name = J.s(c.body(), "templateName").trim();
        if (name.isEmpty()) {
            throw Fail.of("请输入模板名称");
        }
        JsonArray items = itemsIn(c.body());
        if (items.size() == 0) {
            throw Fail.of("请选择检查项");
        }
        c.store.add("checkTemplates", null, J.o("templateId", String.valueOf(c.store.nextId()), "drid", c.drid(),
                "templateName", name, "items", items));
        return Reply.done("添加成功");
    }

    static Object checkItemList(Call c) {
        String key = c.str("key");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : c.store.all("checkItems")) {
            if (J.like(J.s(item, "checkName"), key)) {
                list.add(itemOut(item));
            }
        }
        return Page.of(c, list);
    }
}
