// Part of the backend stand-in: the "questionnaire/" controller: the question bank ("questionBank"
// {questionId, drid (0 = platform), dept (1 男科, 2 妇科), questionDesc, type (0 single, 1 multiple,
// 3 free answer), required, options [{value, score}]}), questionnaires ("questionnaires"
// {questionnaireId, drid, questionnaireName, readme, useScore, conclusions [{min, max, text}], categories
// [{categoryId, categoryName, sortNo, questions [question]}]}), each doctor's default ("questionnaireDefaults"
// {drid, questionnaireId}) and the questionnaires sent to patients ("questionnaireSends" {publishId, drid,
// questionnaireId, memberId, sendDate, submit, submitDate, answers {questionId: [option values or text]},
// files}).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Questionnaires {

    private Questionnaires() {
    }

    static void routes(Router r) {
        r.get("questionnaire/getList", Questionnaires::list);
        r.put("questionnaire/setDefault/{questionnaireId}/{isDefault}", Questionnaires::setDefault);
        r.get("questionnaire/detail", Questionnaires::detail);
        r.post("questionnaire/saveOrUpdate", Questionnaires::save);
        r.delete("questionnaire/delete/{questionnaireId}", Questionnaires::delete);
        r.get("questionnaire/questions", Questionnaires::questions);
        r.post("questionnaire/saveOrUpdateQuestion", Questionnaires::saveQuestion);
        r.post("questionnaire/sendToMember", Questionnaires::sendToMember);
        r.get("questionnaire/sendRecordsCount", Questionnaires::sentQuestionnaires);
        r.get("questionnaire/sendRecords", Questionnaires::sendRecords);
    }

    // ---- questionnaires ----

    /** A questionnaire the doctor may see: his own or the platform's. */
    static JsonObject questionnaire(Call c, String id) {
        JsonObject q = c.store.need("questionnaires", "questionnaireId", id, "问卷不存在");
        if (J.i(q, "drid") != 0 && J.i(q, "drid") != c.drid()) {
            throw Fail.of("问卷不存在");
        }
        return q;
    }

    static JsonObject own(Call c, String id) {
        JsonObject q = questionnaire(c, id);
        if (J.i(q, "drid") != c.drid()) {
            throw Fail.of("平台问卷不能修改");
        }
        return q;
    }

    static boolean isDefault(Call c, JsonObject q) {
        JsonObject d = c.store.one("questionnaireDefaults", "drid", c.drid());
        return d != null && J.eq(d.get("questionnaireId"), J.s(q, "questionnaireId"));
    }

    /** {count, questionnaireList}: the doctor's own questionnaires (newest first), then the platform's. */
    static Object list(Call c) {
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> mine = c.store.where("questionnaires", "drid", c.drid());
        for (int i = mine.size() - 1; i >= 0; i--) {
            all.add(mine.get(i));
        }
        all.addAll(c.store.where("questionnaires", "drid", 0));
        int size = c.intv("pageSize", 20);
        int from = (Math.max(1, c.intv("pageIndex", 1)) - 1) * size;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject q = all.get(i);
            rows.add(J.o("questionnaireId", J.i(q, "questionnaireId"), "questionnaireName", J.s(q, "questionnaireName"),
                    "isDefault", isDefault(c, q), "platform", J.i(q, "drid") == 0));
        }
        return J.o("count", all.size(), "questionnaireList", rows);
    }

    /** Only one default: setting one replaces the doctor's earlier default. */
    static Object setDefault(Call c) {
        JsonObject q = questionnaire(c, c.seg(0));
        c.store.remove("questionnaireDefaults", "drid", c.drid());
        if (Boolean.parseBoolean(c.seg(1))) {
            c.store.add("questionnaireDefaults", null, J.o("drid", c.drid(), "questionnaireId", J.i(q, "questionnaireId")));
        }
        return Reply.done("操作成功");
    }

    /** A question as the app reads it, with its full score. */
    static JsonObject questionOut(JsonObject q) {
        JsonObject o = J.pick(q, "questionId", "questionDesc", "type", "required", "options");
        o.addProperty("fullScore", String.valueOf(fullScore(q)));
        return o;
    }

    /** The highest score a question can give: the best option, or every option of a multiple choice. */
    static int fullScore(JsonObject q) {
        int best = 0;
        int sum = 0;
        for (JsonObject o : J.objects(J.arr(q, "options"))) {
            best = Math.max(best, J.i(o, "score"));
            sum += Math.max(0, J.i(o, "score"));
        }
        return J.i(q, "type") == 1 ? sum : best;
    }

    static JsonArray categoriesOut(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject cat : J.objects(J.arr(q, "categories"))) {
            JsonArray questions = new JsonArray();
            for (JsonObject question : J.objects(J.arr(cat, "questions"))) {
                questions.add(questionOut(question));
            }
            out.add(J.o("categoryId", J.i(cat, "categoryId"), "categoryName", J.s(cat, "categoryName"),
                    "questions", questions));
        }
        return out;
    }

    /** With questionnairePublishId: one patient's answers; else the questionnaire itself. */
    static Object detail(Call c) {
        if (c.has("questionnairePublishId") && !c.str("questionnairePublishId").equals("0")) {
            JsonObject send = c.store.need("questionnaireSends", "publishId", c.str("questionnairePublishId"), "答卷不存在");
            if (J.i(send, "drid") != c.drid()) {
                throw Fail.of("答卷不存在");
            }
            return answerSheet(c, send);
        }
        JsonObject q = questionnaire(c, c.need("questionnaireId", "缺少问卷"));
        return J.o("questionnaireId", J.i(q, "questionnaireId"), "questionnaireName", J.s(q, "questionnaireName"),
                "categories", categoriesOut(q));
    }

    /**
     * {questionnaireId ("0" = new), questionnaireName, categories [{categoryId, categoryName, sortNo, questions
     * [{questionId, questionDesc, required, sortNo, type, options [{key, value}]}]}]}: a question keeps the scores
     * of the bank question it came from.
     */
    static Object save(Call c) {
        JsonObject body = c.body();
        String name = J.s(body, "questionnaireName").trim();
        if (name.isEmpty()) {
            throw Fail.of("请输入问卷名称");
        }
        JsonArray categories = new JsonArray();
        List<JsonObject> in = J.objects(J.arr(body, "categories"));
        in.sort((a, b) -> Integer.compare(J.i(a, "sortNo"), J.i(b, "sortNo")));
        for (JsonObject cat : in) {
            String catName = J.s(cat, "categoryName").trim();
            if (catName.isEmpty()) {
                throw Fail.of("请输入题目分类名称");
            }
            JsonArray questions = new JsonArray();
            List<JsonObject> qs = J.objects(J.arr(cat, "questions"));
            qs.sort((a, b) -> Integer.compare(J.i(a, "sortNo"), J.i(b, "sortNo")));
            for (JsonObject q : qs) {
                questions.add(checkedQuestion(c, q));
            }
            int catId = J.i(cat, "categoryId") > 0 ? J.i(cat, "categoryId") : c.store.nextId();
            categories.add(J.o("categoryId", catId, "categoryName", catName, "sortNo", J.i(cat, "sortNo"),
                    "questions", questions));
        }
        String id = J.s(body, "questionnaireId");
        JsonObject q;
        if (id.isEmpty() || id.equals("0")) {
            q = c.store.add("questionnaires", "questionnaireId", J.o("drid", c.drid(), "readme", "", "useScore", false));
        } else {
            q = own(c, id);
        }
        q.addProperty("questionnaireName", name);
        q.add("categories", categories);
        return Reply.msg("保存成功", J.o("questionnaireId", J.i(q, "questionnaireId")));
    }

    /** A question of a questionnaire as sent, checked like the question editor checks it. */
    static JsonObject checkedQuestion(Call c, JsonObject in) {
        String desc = J.s(in, "questionDesc").trim();
        if (desc.isEmpty()) {
            throw Fail.of("请输入问题名称");
        }
        int type = J.i(in, "type");
        JsonObject bank = c.store.one("questionBank", "questionId", J.s(in, "questionId"));
        JsonArray options = new JsonArray();
        if (type != 3) {
            List<JsonObject> given = J.objects(J.arr(in, "options"));
            if (given.size() < 2) {
                throw Fail.of("请选择至少两个选项");
            }
            for (JsonObject o : given) {
                String value = J.s(o, "value").trim();
                if (value.isEmpty()) {
                    throw Fail.of("请输入选项名称");
                }
                int score = 0;
                if (bank != null) {
                    for (JsonObject bo : J.objects(J.arr(bank, "options"))) {
                        if (J.s(bo, "value").equals(value)) {
                            score = J.i(bo, "score");
                        }
                    }
                }
                options.add(J.o("value", value, "score", score));
            }
        }
        int questionId = J.i(in, "questionId") > 0 ? J.i(in, "questionId") : c.store.nextId();
        return J.o("questionId", questionId, "questionDesc", desc, "type", type, "required", J.b(in, "required"),
                "options", options);
    }

    static Object delete(Call c) {
        JsonObject q = own(c, c.seg(0));
        c.store.remove("questionnaires", "questionnaireId", J.s(q, "questionnaireId"));
        c.store.removeIf("questionnaireDefaults", d -> J.eq(d.get("questionnaireId"), J.s(q, "questionnaireId")));
        return Reply.done("删除成功");
    }

    // ---- the question bank ----

    /** type 0 all, 1 男科, 2 妇科, 3 the doctor's own; key searches the question text. */
    static Object questions(Call c) {
        int type = c.intv("type", 0);
        String key = c.str("key");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : c.store.all("questionBank")) {
            int owner = J.i(q, "drid");
            boolean shown = type == 3 ? owner == c.drid()
                    : (owner == 0 || owner == c.drid()) && (type == 0 || J.i(q, "dept") == type);
            if (shown && J.like(J.s(q, "questionDesc"), key)) {
                list.add(questionOut(q));
            }
        }
        int size = c.intv("pageSize", 20);
        int from = (Math.max(1, c.intv("pageIndex", 1)) - 1) * size;
        return J.arr(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)));
    }

    /**
     * {questionId ("0" = new), questionDesc, required, type, options [{key, value}]}: the doctor's own question is
     * updated; a new one, or a change to a platform question, is stored as a new question of his.
     */
    static Object saveQuestion(Call c) {
        JsonObject checked = checkedQuestion(c, c.body());
        JsonObject q = c.store.one("questionBank", "questionId", J.s(c.body(), "questionId"));
        if (q == null || J.i(q, "drid") != c.drid()) {
            checked.addProperty("questionId", c.store.nextId());
            q = c.store.add("questionBank", null, J.o("drid", c.drid(), "dept", 0));
        }
        J.merge(q, checked, "questionId", "questionDesc", "type", "required", "options");
        return questionOut(q);
    }

    // ---- sending and answers ----

    /** {massSend, memberIds [mid], questionnaireId}: one send record a patient; answers the chat data. */
    static Object sendToMember(Call c) {
        JsonObject q = questionnaire(c, c.need("questionnaireId", "缺少问卷"));
        List<String> mids = new ArrayList<>();
        for (JsonElement e : J.arr(c.body(), "memberIds")) {
            if (!mids.contains(J.str(e))) {
                mids.add(J.str(e));
            }
        }
        if (mids.isEmpty()) {
            throw Fail.of("请选择患者");
        }
        List<JsonObject> links = new ArrayList<>();
        for (String mid : mids) {
            links.add(Patient.link(c, mid));
        }
        JsonArray out = new JsonArray();
        for (JsonObject link : links) {
            JsonObject p = Patient.patient(c, J.s(link, "mid"));
            JsonObject send = c.store.add("questionnaireSends", "publishId", J.o("drid", c.drid(),
                    "questionnaireId", J.i(q, "questionnaireId"), "memberId", J.i(p, "mid"), "sendDate", Store.now(),
                    "submit", false, "submitDate", "", "answers", new JsonObject(), "files", new JsonArray()));
            out.add(J.o("buChatId", J.i(link, "chatId"), "hz_head", J.s(p, "head"), "hz_name", J.s(p, "name"),
                    "isCharge", J.b(link, "isCharge"), "isClosed", J.b(link, "chatClosed"), "memberHxId", J.s(p, "hxId"),
                    "memberId", J.i(p, "mid"), "questionnaireId", J.i(q, "questionnaireId"),
                    "questionnaireName", J.s(q, "questionnaireName"), "questionnairePublishId", J.i(send, "publishId"),
                    "questionnaireStatus", 0));
        }
        return out;
    }

    /** The questionnaires the doctor has sent, the latest sent first. */
    static Object sentQuestionnaires(Call c) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        List<JsonObject> sends = c.store.where("questionnaireSends", "drid", c.drid());
        sends.sort((a, b) -> Integer.compare(J.i(b, "publishId"), J.i(a, "publishId")));
        for (JsonObject s : sends) {
            JsonObject q = c.store.one("questionnaires", "questionnaireId", J.s(s, "questionnaireId"));
            if (q != null && !seen.containsKey(J.s(s, "questionnaireId"))) {
                seen.put(J.s(s, "questionnaireId"), J.o("questionnaireId", J.i(q, "questionnaireId"),
                        "questionnaireName", J.s(q, "questionnaireName")));
            }
        }
        int size = c.intv("pageSize", 20);
        List<JsonObject> list = new ArrayList<>(seen.values());
        int from = (Math.max(1, c.intv("pageIndex", 1)) - 1) * size;
        return J.arr(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)));
    }

    /**
     * Send records, newest first: of one questionnaire (questionnaireId; type 0 all, 1 filled in, 2 not yet) or of
     * one patient (memberId).
     */
    static Object sendRecords(Call c) {
        int type = c.intv("type", 0);
        String qid = c.str("questionnaireId");
        String mid = c.str("memberId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : c.store.where("questionnaireSends", "drid", c.drid())) {
            if ((!mid.isEmpty() && !J.eq(s.get("memberId"), mid))
                    || (mid.isEmpty() && !J.eq(s.get("questionnaireId"), qid))
                    || (type == 1 && !J.b(s, "submit")) || (type == 2 && J.b(s, "submit"))) {
                continue;
            }
            list.add(s);
        }
        list.sort((a, b) -> Integer.compare(J.i(b, "publishId"), J.i(a, "publishId")));
        int size = c.intv("pageSize", 20);
        int from = (Math.max(1, c.intv("pageIndex", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            out.add(answerSheet(c, list.get(i)));
        }
        return out;
    }

    /**
     * A send record with the patient and, when filled in, his answers: each question lists the options he chose
     * (a free answer as one option), and the score is the sum of the chosen options' scores.
     */
    static JsonObject answerSheet(Call c, JsonObject send) {
        JsonObject q = c.store.one("questionnaires", "questionnaireId", J.s(send, "questionnaireId"));
        JsonObject p = c.store.one("patients", "mid", J.s(send, "memberId"));
        JsonObject answers = J.obj(send, "answers");
        boolean submit = J.b(send, "submit");
        int score = 0;
        int full = 0;
        JsonArray categories = new JsonArray();
        for (JsonObject cat : J.objects(J.arr(q, "categories"))) {
            JsonArray questions = new JsonArray();
            for (JsonObject question : J.objects(J.arr(cat, "questions"))) {
                JsonObject o = questionOut(question);
                full += fullScore(question);
                JsonArray chosen = new JsonArray();
                for (JsonElement a : J.arr(answers, J.s(question, "questionId"))) {
                    int s = 0;
                    for (JsonObject opt : J.objects(J.arr(question, "options"))) {
                        if (J.s(opt, "value").equals(J.str(a))) {
                            s = J.i(opt, "score");
                        }
                    }
                    score += s;
                    chosen.add(J.o("value", J.str(a), "score", s));
                }
                o.add("options", submit ? chosen : new JsonArray());
                questions.add(o);
            }
            categories.add(J.o("categoryId", J.i(cat, "categoryId"), "categoryName", J.s(cat, "categoryName"),
                    "questions", questions));
        }
        String conclusion = "";
        for (JsonObject range : J.objects(J.arr(q, "conclusions"))) {
            if (submit && score >= J.i(range, "min") && score <= J.i(range, "max")) {
                conclusion = J.s(range, "text");
            }
        }
        return J.o("questionnairePublishId", J.i(send, "publishId"), "questionnaireId", J.i(send, "questionnaireId"),
                "questionnaireName", J.s(q, "questionnaireName"), "readme", J.s(q, "readme"),
                "useScore", J.b(q, "useScore"), "fullScore", String.valueOf(full),
                "score", submit ? String.valueOf(score) : "", "conclusion", conclusion,
                "memberId", J.i(send, "memberId"), "memberName", J.s(p, "name"), "age", J.i(p, "age"),
                "gender", J.s(p, "gender"), "head", J.s(p, "head"), "sendDate", J.s(send, "sendDate"),
                "submit", submit, "submitDate", J.s(send, "submitDate"),
                "files", J.arr(send, "files"), "categories", categories);
    }
}
