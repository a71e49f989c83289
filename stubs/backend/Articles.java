// Part of the backend stand-in: the article calls of the "news/" controller beside News.newsList: the
// columns ("newsCategories" {id, name, displayType, children}), the visible scopes ("newsScopes" {code, name}),
// an article's detail, writing, deleting and publishing the doctor's own articles, sending an article to
// patients (and how many he has) and the sending records ("newsSends" {pkid, drid, newsId, newsTitle, mids,
// receivers, sentTime}).
// An article ("news") is {pkid, drid, type (0 the doctor's own, 1 the platform's), status (0 draft,
// 1 published), NewsTitle, NewsSTitle, Tags, summary, thumbnailPath, categoryId, visibleScope, specifiedIds,
// original, source, sourceUrl, DrNewsPageInfos [{number, drnews_id, content, file_path}], Content (HTML),
// newsType (0 text, 1 audio, 2 video), filePath, author, clike, Sclike, createOn, UpOn, ReleaseOn, isDelete}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Articles {

    private Articles() {
    }

    static void routes(Router r) {
        r.get("news/newsCategories", c -> c.store.arr("newsCategories"));
        r.get("news/visibleScopes", c -> c.store.arr("newsScopes"));
        r.get("news/NewsDetail", Articles::detail);
        r.post("news/AddNews", c -> save(c, null));
        r.post("news/saveNewsPage", c -> save(c, own(c, c.need("pkid", "缺少文章"))));
        r.post("news/delNews", Articles::delete);
        r.post("news/SendDrNewsNotice", Articles::send);
        r.get("news/newsSendingRecords", Articles::sendRecords);
        // the number of the doctor's patients (ChoonseSendActivity's "all patients" row)
        r.get("news/getDrPatient", c -> String.valueOf(c.store.where("drPatients", "drid", c.drid()).size()));
    }

    /** An article the doctor may read: his own, or a published one of the platform. */
    static JsonObject article(Call c, String id) {
        JsonObject n = c.store.need("news", "pkid", id, "文章不存在");
        int owner = J.i(n, "drid");
        if (J.b(n, "isDelete") || (owner != c.drid() && !(owner == 0 && J.i(n, "status") == 1))) {
            throw Fail.of("文章不存在");
        }
        return n;
    }

    static JsonObject own(Call c, String id) {
        JsonObject n = article(c, id);
        if (J.i(n, "drid") != c.drid()) {
            throw Fail.of("只能修改自己的文章");
        }
        return n;
    }

    /** The column and its parent column of a category id ([parent, child], the child null for a top column). */
    static JsonObject[] column(Call c, String id) {
        for (JsonObject top : c.store.all("newsCategories")) {
            if (J.s(top, "id").equals(id)) {
                return new JsonObject[]{top, null};
            }
            for (JsonObject child : J.objects(J.arr(top, "children"))) {
                if (J.s(child, "id").equals(id)) {
                    return new JsonObject[]{top, child};
                }
            }
        }
        return null;
    }

    static String html(JsonObject n) {
        if (!J.s(n, "Content").isEmpty()) {
            return J.s(n, "Content");
        }
        StringBuilder b = new StringBuilder();
        for (JsonObject page : J.objects(J.arr(n, "DrNewsPageInfos"))) {
            if (!J.s(page, "content").isEmpty()) {
                b.append("<p>").append(J.s(page, "content")).append("</p>");
            } else {
                b.append("<img src=\"").append(J.s(page, "file_path")).append("\"/>");
            }
        }
        return b.toString();
    }

    /** The detail in the keys of both readers (NewsApi.newsDetailGet and ArticleDetailBean); reading marks it read. */
    static Object detail(Call c) {
        JsonObject n = article(c, c.need("pid", "缺少文章"));
        Notice.markRead(n, c.drid());
        JsonObject out = J.pick(n, "pkid", "type", "status", "newsType", "NewsTitle", "NewsSTitle", "Tags", "summary",
                "thumbnailPath", "visibleScope", "specifiedIds", "original", "source", "sourceUrl", "filePath",
                "clike", "Sclike", "createOn", "ReleaseOn", "DrNewsPageInfos");
        JsonObject author = c.store.one("doctors", "pkid", J.i(n, "drid"));
        out.addProperty("drid", J.i(n, "drid"));
        out.addProperty("drname", author == null ? J.s(n, "author") : J.s(author, "Name"));
        out.addProperty("author", author == null ? J.s(n, "author") : J.s(author, "Name"));
        out.addProperty("drtitle", J.s(author, "Title"));
        out.addProperty("hospital_name", J.s(author, "HospitalName"));
        out.addProperty("cust_name", J.s(author, "CustName"));
        String content = html(n);
        out.addProperty("content", content);
        out.addProperty("Content", content);
        JsonObject[] col = column(c, J.s(n, "categoryId"));
        if (col != null) {
            out.addProperty("firstLevelCategoryId", J.s(col[0], "id"));
            out.addProperty("firstLevelCategoryName", J.s(col[0], "name"));
            out.addProperty("secondLevelcategoryId", col[1] == null ? "" : J.s(col[1], "id"));
            out.addProperty("secondLevelcategoryName", col[1] == null ? "" : J.s(col[1], "name"));
        }
        return out;
    }

    /**
     * news/AddNews (a new draft; data = its pkid) and news/saveNewsPage (the doctor's article, as sent): the body
     * NewArticle2Activity builds, checked as it checks it.
     */
    static Object save(Call c, JsonObject n) {
        JsonObject b = c.body();
        String title = J.s(b, "NewsTitle").trim();
        if (title.isEmpty()) {
            throw Fail.of("标题不能为空");
        }
        if (J.s(b, "Tags").trim().isEmpty()) {
            throw Fail.of("疾病不能为空");
        }
        boolean original = J.b(b, "original");
        if (!original && (J.s(b, "source").isEmpty() || J.s(b, "sourceUrl").isEmpty())) {
            throw Fail.of("非原创请输入来源");
        }
        if (column(c, J.s(b, "categoryId")) == null) {
            throw Fail.of("请选择发布的一级栏目");
        }
        String scope = J.s(b, "visibleScope");
        if (c.store.one("newsScopes", "code", scope) == null) {
            throw Fail.of("请选择文章的可见范围");
        }
        StringBuilder ids = new StringBuilder();
        if (scope.equals("SPECIFIED_MEMBERS")) {
            for (String mid : J.s(b, "specifiedIds").split(",")) {
                if (!mid.trim().isEmpty()) {
                    Patient.link(c, mid.trim());
                    ids.append(ids.length() == 0 ? "" : ",").append(mid.trim());
                }
            }
            if (ids.length() == 0) {
                throw Fail.of("请选择患者");
            }
        }
        if (J.s(b, "thumbnailPath").isEmpty()) {
            throw Fail.of("请上传封面图片");
        }
        List<JsonObject> pages = J.objects(J.arr(b, "DrNewsPageInfos"));
        if (pages.isEmpty()) {
            throw Fail.of("您还没有添加段落或图片");
        }
        if (n == null) {
            n = c.store.add("news", "pkid", J.o("drid", c.drid(), "type", 0, "status", 0, "newsType", 0, "clike", 0,
                    "Sclike", 0, "createOn", Store.now(), "ReleaseOn", "", "isDelete", 0));
        }
        JsonArray pageInfos = new JsonArray();
        for (JsonObject page : pages) {
            pageInfos.add(J.o("number", J.i(page, "number"), "drnews_id", J.i(n, "pkid"),
                    "content", J.s(page, "content"), "file_path", J.s(page, "file_path")));
        }
        n.addProperty("NewsTitle", title);
        n.addProperty("NewsSTitle", J.s(b, "NewsSTitle"));
        n.addProperty("Tags", J.s(b, "Tags").trim());
        n.addProperty("summary", J.s(b, "summary"));
        n.addProperty("thumbnailPath", J.s(b, "thumbnailPath"));
        n.addProperty("categoryId", J.s(b, "categoryId"));
        n.addProperty("visibleScope", scope);
        n.addProperty("specifiedIds", ids.toString());
        n.addProperty("original", original);
        n.addProperty("source", original ? "" : J.s(b, "source"));
        n.addProperty("sourceUrl", original ? "" : J.s(b, "sourceUrl"));
        n.add("DrNewsPageInfos", pageInfos);
        n.addProperty("UpOn", Store.now());
        return String.valueOf(J.i(n, "pkid"));
    }

    static Object delete(Call c) {
        own(c, c.need("news_id", "缺少文章")).addProperty("isDelete", 1);
        return Reply.done("删除成功");
    }

    /**
     * {news_id, recive_type, mids, label, is_attention}: the doctor's draft is published; with recive_type the
     * article is sent to all his patients (0) or to the patients and groups chosen (1).
     */
    static Object send(Call c) {
        JsonObject n = article(c, c.need("news_id", "缺少文章"));
        boolean mine = J.i(n, "drid") == c.drid();
        String type = c.str("recive_type");
        Set<String> mids = new LinkedHashSet<>();
        if (type.equals("0")) {
            for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
                mids.add(J.s(link, "mid"));
            }
            if (mids.isEmpty()) {
                throw Fail.of("您还没有患者");
            }
        } else if (type.equals("1")) {
            for (JsonElement mid : J.arr(c.body(), "mids")) {
                Patient.link(c, J.str(mid));
                mids.add(J.str(mid));
            }
            for (JsonElement label : J.arr(c.body(), "label")) {
                JsonObject l = c.store.one("labels", "label", J.str(label));
                if (l == null || J.i(l, "drid") != c.drid()) {
                    throw Fail.of("分组不存在");
                }
                for (JsonObject link : c.store.where("drPatients", "drid", c.drid())) {
                    for (JsonElement id : J.arr(link, "labels")) {
                        if (J.eq(id, J.str(label))) {
                            mids.add(J.s(link, "mid"));
                        }
                    }
                }
            }
            if (mids.isEmpty()) {
                throw Fail.of("请选择患者");
            }
        } else if (!type.isEmpty() || !mine) {
            throw Fail.of("请选择患者");
        }
        if (mine && J.i(n, "status") == 0) {
            n.addProperty("status", 1);
            n.addProperty("ReleaseOn", Store.now());
        }
        if (!mids.isEmpty()) {
            StringBuilder names = new StringBuilder();
            JsonArray sent = new JsonArray();
            for (String mid : mids) {
                JsonObject p = c.store.one("patients", "mid", mid);
                names.append(names.length() == 0 ? "" : "、").append(J.s(p, "name"));
                sent.add(Integer.parseInt(mid));
            }
            c.store.add("newsSends", "pkid", J.o("drid", c.drid(), "newsId", J.i(n, "pkid"),
                    "newsTitle", J.s(n, "NewsTitle"), "mids", sent, "receivers", names.toString(), "sentTime", Store.now()));
        }
        return Reply.done("发送成功");
    }

    static Object sendRecords(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : c.store.where("newsSends", "drid", c.drid())) {
            list.add(0, J.pick(s, "newsId", "newsTitle", "receivers", "sentTime"));
        }
        return Page.of(c, list);
    }
}
