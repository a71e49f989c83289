// Part of the backend stand-in: the doctor's own account beyond the profile: daily sign-in,
// points ("时长") and their exchange to a bank card, bank cards, lucky draws, delivery addresses,
// online service hours, the outpatient clinic schedule and branch hospitals, the doctor circle
// (referred doctors and their sales) and the studio team.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Studio {

    private Studio() {
    }

    static void routes(Router r) {
        r.post("Doctor/sign", Studio::sign);
        r.get("Doctor/signDetail", Studio::signDetail);
        r.post("Doctor/myPoints", Studio::myPoints);
        r.get("Doctor/PointDetail", Studio::pointDetail);
        r.get("Doctor/PatientPointDetail", Studio::patientPointDetail);
        r.post("Doctor/deletePoints", Studio::deletePoints);
        r.get("Doctor/datePoints", Studio::datePoints);
        r.get("Doctor/pointByDate", Studio::pointByDate);
        r.post("Doctor/pointExchange", Studio::pointExchange);
        r.post("Doctor/cashdrawHis", Studio::cashdrawHis);
        r.get("Doctor/isBindBank", c -> !c.store.where("bankCards", "drid", c.drid()).isEmpty());
        r.get("Doctor/Banklist", Studio::bankList);
        r.post("Doctor/AddBank", Studio::addBank);
        r.post("Doctor/DelBank", Studio::delBank);
        r.post("Doctor/SetDefault", Studio::setDefaultBank);
        r.get("Doctor/activitys", Studio::activitys);
        r.get("Doctor/lotteryRecords", Studio::lotteryRecords);
        r.get("Doctor/lotteryPoints", Studio::lotteryPoints);
        r.get("Doctor/DeliveryAddrRecords", Studio::addresses);
        r.get("Doctor/DeliveryAddrDetail", c -> address(c, c.need("pkid", "缺少地址")));
        r.post("Doctor/SaveDeliveryAddr", Studio::saveAddress);
        r.post("Doctor/DelDeliveryAddr", Studio::delAddress);
        r.get("Doctor/ServiceTimeLst", Studio::serviceTimes);
        r.post("Doctor/SaveSvrTime", Studio::saveServiceTimes);
        r.get("Doctor/drSchedules", Studio::schedules);
        r.post("Doctor/SaveSchedule", Studio::saveSchedule);
        r.get("Doctor/DrBranchHospital", Studio::branches);
        r.post("Doctor/AddDrHospitalBranch", Studio::addBranch);
        r.post("Doctor/DelDrHospitalBranch", Studio::delBranch);
        r.get("Doctor/docterInviteRecordList", Studio::circle);
        r.get("Doctor/StudioInfo", Studio::studioInfo);
        r.post("Doctor/OpenStudio", Studio::openStudio);
        r.post("Doctor/EditStudio", Studio::editStudio);
        r.get("Doctor/isMaster", c -> J.i(studio(c, c.intv("studioId", 0)), "masterId") == c.drid());
        r.get("Doctor/StudioPersonal", Studio::studioPersonal);
        r.post("Doctor/Unbundling", Studio::unbundling);
    }

    // ---- dates ----

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    static final SimpleDateFormat CN_DAY = new SimpleDateFormat("yyyy年MM月dd日");

    static String day(Date d) {
        return DAY.format(d);
    }

    static String daysAgo(int n) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -n);
        return day(cal.getTime());
    }

    /** "yyyy-MM" of the month n months from now (n <= 0). */
    static String month(int n) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, n);
        return new SimpleDateFormat("yyyy-MM").format(cal.getTime());
    }

    /** A date typed as "yyyy-MM-dd", "yyyyMMdd" or "yyyy年MM月dd日" as "yyyy-MM-dd" ("" when it isn't one). */
    static String parseDay(String text) {
        String t = text.trim().replace("年", "-").replace("月", "-").replace("日", "")
                .replaceFirst("^(\\d{4})(\\d{2})(\\d{2})$", "$1-$2-$3");
        try {
            DAY.setLenient(false);
            return day(DAY.parse(t));
        } catch (ParseException e) {
            return "";
        }
    }

    // ---- daily sign-in: "signs" {key drid@day, drid, date, points}; each sign-in adds a points
    // record (busTypeCode YSQDJF) ----

    static int streak(Call c, String lastDay) {
        int n = 0;
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(DAY.parse(lastDay));
        } catch (ParseException e) {
            return 0;
        }
        while (c.store.one("signs", "key", c.drid() + "@" + day(cal.getTime())) != null) {
            n++;
            cal.add(Calendar.DATE, -1);
        }
        return n;
    }

    static Object sign(Call c) {
        String today = Store.today();
        if (c.store.one("signs", "key", c.drid() + "@" + today) != null) {
            throw Fail.of("今日已签到，请明天再来");
        }
        JsonObject conf = c.store.obj("signConfig");
        int days = streak(c, daysAgo(1)) + 1;
        int points = J.i(conf, "points");
        if (J.i(conf, "weekDays") > 0 && days % J.i(conf, "weekDays") == 0) {
            points += J.i(conf, "weekBonus");
        }
        c.store.add("signs", null, J.o("key", c.drid() + "@" + today, "drid", c.drid(), "date", today,
                "points", points));
        addPoints(c, "YSQDJF", "每日签到" + (days > 1 ? "（连续" + days + "天）" : ""), points, 1);
        return String.valueOf(points);
    }

    static Object signDetail(Call c) {
        String today = Store.today();
        int days = streak(c, today);
        if (days == 0) {
            days = streak(c, daysAgo(1));
        }
        String thisMonth = month(0);
        JsonArray his = new JsonArray();
        int total = 0;
        for (JsonObject s : c.store.where("signs", "drid", c.drid())) {
            if (J.s(s, "date").startsWith(thisMonth)) {
                his.add(Integer.parseInt(J.s(s, "date").substring(8)));
                total += J.i(s, "points");
            }
        }
        JsonObject conf = c.store.obj("signConfig");
        return J.o("continuity_sign_days", days, "sign_his", his, "sign_rules", J.s(conf, "rules"),
                "remark", "本月已签到" + his.size() + "天，共获得" + total + "积分");
    }

    // ---- points: "points" {id, drid, busTypeCode, detail_description, integral_number (signed),
    // integral_date, status 0 pending / 1 served (available) / 2 exchanged / 3 cancelled, hidden,
    // prescriptionId, orderId, deliveryDtId, zx, detail {...}}. Balance = available + exchanges
    // (exchanges are negative records of status 2). ----

    static JsonObject addPoints(Call c, String code, String desc, int number, int status) {
        return c.store.add("points", "id", J.o("drid", c.drid(), "busTypeCode", code, "detail_description", desc,
                "integral_number", number, "integral_date", Store.now(), "status", status, "hidden", false));
    }

    static List<JsonObject> myPointRecords(Call c) {
        return c.store.where("points", "drid", c.drid());
    }

    static long balance(Call c) {
        long sum = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (J.i(p, "status") == 1 || J.i(p, "status") == 2) {
                sum += J.l(p, "integral_number");
            }
        }
        return sum;
    }

    static long exchanged(Call c) {
        long sum = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (J.i(p, "status") == 2 && J.l(p, "integral_number") < 0) {
                sum -= J.l(p, "integral_number");
            }
        }
        return sum;
    }

    /** Points of one status earned in a month ("yyyy-MM"). */
    static long earned(Call c, String month, int status) {
        long sum = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (J.i(p, "status") == status && J.l(p, "integral_number") > 0
                    && J.s(p, "integral_date").startsWith(month)) {
                sum += J.l(p, "integral_number");
            }
        }
        return sum;
    }

    /** The last day whose records may be cleared from the list: the end of last month. */
    static String clearableUntil() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return day(cal.getTime());
    }

    /**
     * {flag, jfType (busTypeCode), detailType all|zaiTu|keYong, record_type 0|1 income|-1 expense,
     * point_date "" | month offset "0", "-1"..., pageindex, pagesize}.
     */
    static Object myPoints(Call c) {
        long zt = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (J.i(p, "status") == 0) {
                zt += J.l(p, "integral_number");
            }
        }
        long bal = balance(c);
        String until = clearableUntil();
        boolean clearable = false;
        for (JsonObject p : myPointRecords(c)) {
            clearable |= !J.b(p, "hidden") && J.s(p, "integral_date").compareTo(until + " 99") < 0;
        }
        JsonObject o = J.o("integralBalancep", String.valueOf(bal), "AvailableIntegral", String.valueOf(bal),
                "presentIntegral", String.valueOf(exchanged(c)), "ztIntegral", String.valueOf(zt),
                "currentTime", "截至" + Store.now().substring(0, 16),
                "thisMonthKy", String.valueOf(earned(c, month(0), 1)), "thisMonthZt", String.valueOf(earned(c, month(0), 0)),
                "lastMonthKy", String.valueOf(earned(c, month(-1), 1)), "lastMonthZt", String.valueOf(earned(c, month(-1), 0)),
                "allowQuery", "1", "allowDelete", clearable ? "1" : "0",
                "deleteTime", clearable ? CN_DAY.format(java.sql.Date.valueOf(until)) : "");
        if (c.str("flag").equals("1")) {
            return o;
        }
        String detail = c.str("detailType", "all");
        String code = c.str("jfType");
        int recordType = c.intv("record_type", 0);
        String pointDate = c.str("point_date");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : myPointRecords(c)) {
            long n = J.l(p, "integral_number");
            int status = J.i(p, "status");
            if (J.b(p, "hidden") || (!code.isEmpty() && !J.s(p, "busTypeCode").equals(code))
                    || (detail.equals("zaiTu") && status != 0) || (detail.equals("keYong") && status != 1)
                    || (recordType > 0 && n <= 0) || (recordType < 0 && n >= 0)
                    || (!pointDate.isEmpty() && !J.s(p, "integral_date").startsWith(month(c.intv("point_date", 0))))) {
                continue;
            }
            rows.add(p);
        }
        rows.sort((a, b) -> J.s(b, "integral_date").compareTo(J.s(a, "integral_date")));
        Page page = Page.of(c, rows);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : page.items) {
            JsonObject p = e.getAsJsonObject();
            String d = J.s(p, "integral_date");
            JsonObject item = J.pick(p, "detail_description", "integral_date", "prescriptionId", "status",
                    "orderId", "deliveryDtId", "busTypeCode", "id", "zx");
            item.addProperty("integral_number", String.valueOf(J.l(p, "integral_number")));
            item.addProperty("cumulativeJf", String.valueOf(bal));
            groups.computeIfAbsent(d.substring(0, 4) + "年" + d.substring(5, 7) + "月", k -> new JsonArray()).add(item);
        }
        JsonArray details = new JsonArray();
        groups.forEach((k, v) -> details.add(J.o("year_month", k, "items", v)));
        o.add("details", details);
        page.data = o;
        return page;
    }

    static JsonObject myPoint(Call c) {
        JsonObject p = c.store.need("points", "id", c.needInt("id", "缺少记录"), "记录不存在");
        if (J.i(p, "drid") != c.drid()) {
            throw Fail.of("记录不存在");
        }
        return p;
    }

    static Object pointDetail(Call c) {
        JsonObject p = myPoint(c);
        JsonObject d = J.obj(p, "detail").deepCopy();
        d.addProperty("points", String.valueOf(J.l(p, "integral_number")));
        if (!d.has("server_time")) {
            d.addProperty("server_time", J.s(p, "integral_date"));
        }
        if (!d.has("pointsSource")) {
            d.addProperty("pointsSource", J.s(p, "detail_description"));
        }
        return d;
    }

    static Object patientPointDetail(Call c) {
        JsonObject p = myPoint(c);
        JsonObject d = J.obj(p, "detail");
        return J.o("point", J.l(p, "integral_number"), "registe_time", J.s(d, "registe_time"),
                "jf_source", J.s(p, "detail_description"), "register", J.s(d, "register"),
                "inviter", J.s(d, "inviter"));
    }

    /** {deleteTime "yyyy年MM月dd日"}: clears the records up to that day from the list (balances stay). */
    static Object deletePoints(Call c) {
        String until = parseDay(c.need("deleteTime", "请选择清除截止日期"));
        if (until.isEmpty()) {
            throw Fail.of("清除截止日期不正确");
        }
        if (until.compareTo(clearableUntil()) > 0) {
            throw Fail.of("只能清除" + CN_DAY.format(java.sql.Date.valueOf(clearableUntil())) + "及以前的记录");
        }
        int n = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (!J.b(p, "hidden") && J.s(p, "integral_date").substring(0, 10).compareTo(until) <= 0) {
                p.addProperty("hidden", true);
                n++;
            }
        }
        if (n == 0) {
            throw Fail.of("没有可清除的记录");
        }
        return Reply.done("已清除" + n + "条记录");
    }

    /** Points earned up to a day that no exchange has used yet (exchanges use the oldest first). */
    static long availableUntil(Call c, String day) {
        long sum = 0;
        for (JsonObject p : myPointRecords(c)) {
            if (J.i(p, "status") == 1 && J.l(p, "integral_number") > 0
                    && J.s(p, "integral_date").substring(0, 10).compareTo(day) <= 0) {
                sum += J.l(p, "integral_number");
            }
        }
        return Math.max(0, Math.min(sum - exchanged(c), balance(c)));
    }

    static boolean exchangePending(Call c) {
        for (JsonObject d : c.store.where("cashDraws", "drid", c.drid())) {
            if (J.i(d, "statusCode") == 0) {
                return true;
            }
        }
        return false;
    }

    /** The days a daily settlement may end on: {txBeginDate, txEndDate} (both "" while one is under review). */
    static Object datePoints(Call c) {
        if (exchangePending(c)) {
            return J.o("txBeginDate", "", "txEndDate", "", "point_num", 0, "allowDelete", 0);
        }
        String first = "";
        for (JsonObject p : myPointRecords(c)) {
            String d = J.s(p, "integral_date").substring(0, 10);
            if (J.i(p, "status") == 1 && J.l(p, "integral_number") > 0 && (first.isEmpty() || d.compareTo(first) < 0)) {
                first = d;
            }
        }
        String end = daysAgo(1);
        if (first.isEmpty() || availableUntil(c, end) == 0) {
            throw Fail.of("暂无可日结兑换的时长");
        }
        return J.o("txBeginDate", first.compareTo(end) > 0 ? end : first, "txEndDate", end,
                "point_num", availableUntil(c, end), "allowDelete", 0);
    }

    static Object pointByDate(Call c) {
        String day = parseDay(c.need("txDate", "请选择日期"));
        if (day.isEmpty() || day.compareTo(daysAgo(1)) > 0) {
            throw Fail.of("日结截止日期不正确");
        }
        return J.o("point_num", availableUntil(c, day), "allowDelete", 1, "txBeginDate", "", "txEndDate", day);
    }

    /** Income tax withheld on a labour payment: 20% of what exceeds 800 (up to 4000), else of 80%. */
    static double tax(double money) {
        if (money <= 800) {
            return 0;
        }
        return money <= 4000 ? (money - 800) * 0.2 : money * 0.8 * 0.2;
    }

    /** {bank_id, point_num, type 1 normal / 2 daily, deleteData, txDate}. */
    static Object pointExchange(Call c) {
        JsonObject me = c.me();
        if (J.i(me, "Auth_Status") != 2) {
            throw Fail.of("未进行实名认证，不能兑换");
        }
        JsonObject bank = c.store.one("bankCards", "pkid", c.need("bank_id", "请选择银行卡"));
        if (bank == null || J.i(bank, "drid") != c.drid()) {
            throw Fail.of("请选择银行卡");
        }
        long num = c.lng("point_num", 0);
        int min = J.i(c.store.obj("config"), "minExchange");
        if (num < min) {
            throw Fail.of("时长兑换数量至少为" + min);
        }
        if (num > balance(c)) {
            throw Fail.of("时长兑换数量不能超过目前可用时长");
        }
        boolean daily = c.intv("type", 1) == 2;
        String txDate = daily ? parseDay(c.str("txDate")) : "";
        if (daily && (txDate.isEmpty() || num != availableUntil(c, txDate))) {
            throw Fail.of("日结兑换时长与截止日期不符，请重新选择");
        }
        double rate = J.d(c.store.obj("config"), "pointYuan");
        double money = num * rate;
        double tax = Math.round(tax(money) * 100) / 100.0;
        c.store.add("cashDraws", "pkid", J.o("drid", c.drid(), "bank_id", J.i(bank, "pkid"), "cashTime", Store.now(),
                "cashPoint", String.valueOf(num), "money", money, "tax", tax, "arrival_point", J.money(money - tax),
                "arrival_time", "", "statusCode", 0, "type", daily ? 2 : 1, "txDate", txDate));
        addPoints(c, "YSJFDH", daily ? "时长日结兑换（截至" + txDate + "）" : "时长兑换", (int) -num, 2);
        if (daily && c.bool("deleteData")) {
            for (JsonObject p : myPointRecords(c)) {
                if (J.s(p, "integral_date").substring(0, 10).compareTo(txDate) <= 0) {
                    p.addProperty("hidden", true);
                }
            }
        }
        return J.o("poString_num", String.valueOf(num), "drawmoney", J.money(money), "paytaxesmoney", J.money(tax),
                "aftertaxmoney", J.money(money - tax));
    }

    static final String[] CASH_STATUS = {"审核中", "审核通过，待打款", "已打款", "审核不通过"};

    /** {status -1 all / 0..3, app_st, app_ed, arrival_st, arrival_ed (yyyy-MM-dd), pageindex, pagesize}. */
    static Object cashdrawHis(Call c) {
        int status = c.intv("status", -1);
        String appSt = c.str("app_st");
        String appEd = c.str("app_ed");
        String arrSt = c.str("arrival_st");
        String arrEd = c.str("arrival_ed");
        List<JsonObject> rows = new ArrayList<>();
        long total = 0;
        for (JsonObject d : c.store.where("cashDraws", "drid", c.drid())) {
            String app = J.s(d, "cashTime").substring(0, 10);
            String arr = J.s(d, "arrival_time").isEmpty() ? "" : J.s(d, "arrival_time").substring(0, 10);
            if ((status >= 0 && J.i(d, "statusCode") != status)
                    || (!appSt.isEmpty() && app.compareTo(appSt) < 0) || (!appEd.isEmpty() && app.compareTo(appEd) > 0)
                    || (!arrSt.isEmpty() && (arr.isEmpty() || arr.compareTo(arrSt) < 0))
                    || (!arrEd.isEmpty() && (arr.isEmpty() || arr.compareTo(arrEd) > 0))) {
                continue;
            }
            total += J.l(d, "cashPoint");
            rows.add(J.o("cashTime", J.s(d, "cashTime"), "cashPoint", J.s(d, "cashPoint"),
                    "arrival_point", J.s(d, "arrival_point"), "arrival_time", J.s(d, "arrival_time"),
                    "status", CASH_STATUS[J.i(d, "statusCode")]));
        }
        rows.sort((a, b) -> J.s(b, "cashTime").compareTo(J.s(a, "cashTime")));
        Page page = Page.of(c, rows);
        page.data = J.o("totalPoint", total, "items", page.items);
        return page;
    }

    // ---- bank cards: "bankCards" {pkid, drid, card_person, bank, bank_remark, card_no, card_ico,
    // card_type, is_default} ----

    static Object bankList(Call c) {
        JsonArray items = new JsonArray();
        for (JsonObject b : c.store.where("bankCards", "drid", c.drid())) {
            items.add(J.pick(b, "pkid", "bank", "bank_remark", "card_no", "card_ico", "is_default", "card_type"));
        }
        Page page = Page.of(c, J.objects(items));
        page.data = J.a(J.o("items", items));
        return page;
    }

    static Object addBank(Call c) {
        String person = c.need("card_person", "姓名不能为空");
        String bank = c.need("bank", "请选择银行");
        String sub = c.need("bank_remark", "支行不能为空");
        String no = c.need("card_no", "卡号不能为空").replace(" ", "");
        if (!no.matches("\\d{15,19}")) {
            throw Fail.of("卡号格式不正确");
        }
        if (c.store.one("banks", "bank", bank) == null) {
            throw Fail.of("暂不支持该银行");
        }
        if (!person.equals(J.s(c.me(), "Name"))) {
            throw Fail.of("持卡人须与实名认证姓名一致");
        }
        List<JsonObject> mine = c.store.where("bankCards", "drid", c.drid());
        for (JsonObject b : mine) {
            if (J.s(b, "card_no").equals(no)) {
                throw Fail.of("该银行卡已添加");
            }
        }
        c.store.add("bankCards", "pkid", J.o("drid", c.drid(), "card_person", person, "bank", bank, "bank_remark", sub,
                "card_no", no, "card_ico", "", "card_type", "储蓄卡", "is_default", mine.isEmpty()));
        return Reply.done("添加成功");
    }

    static JsonObject myBank(Call c, String pkid) {
        JsonObject b = c.store.one("bankCards", "pkid", pkid);
        if (b == null || J.i(b, "drid") != c.drid()) {
            throw Fail.of("银行卡不存在");
        }
        return b;
    }

    static Object delBank(Call c) {
        JsonObject b = myBank(c, c.need("id", "缺少银行卡"));
        c.store.remove("bankCards", "pkid", J.i(b, "pkid"));
        List<JsonObject> rest = c.store.where("bankCards", "drid", c.drid());
        if (J.b(b, "is_default") && !rest.isEmpty()) {
            rest.get(0).addProperty("is_default", true);
        }
        return Reply.done("删除成功");
    }

    static Object setDefaultBank(Call c) {
        JsonObject b = myBank(c, c.need("id", "缺少银行卡"));
        for (JsonObject o : c.store.where("bankCards", "drid", c.drid())) {
            o.addProperty("is_default", o == b);
        }
        return Reply.done("设置成功");
    }

    // ---- lucky draws: the activities are global.activitys; "lotteryRecords" {lotteryId, drid,
    // activityId, activityName, prizeName, grant, date}; "lotteryPoints" {drid, date, type, point} ----

    static long lotteryTotal(Call c) {
        long sum = 0;
        for (JsonObject p : c.store.where("lotteryPoints", "drid", c.drid())) {
            sum += J.l(p, "point");
        }
        return sum;
    }

    static Object activitys(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject a : J.objects(J.arr(c.store.obj("global"), "activitys"))) {
            if (c.intv("activityId", 0) == 0 || J.i(a, "activityId") == c.intv("activityId", 0)) {
                list.add(J.pick(a, "activityId", "activityName", "linkUrl", "remark"));
            }
        }
        return J.o("jfTotal", String.valueOf(lotteryTotal(c)), "activityList", list);
    }

    static Object lotteryRecords(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : c.store.where("lotteryRecords", "drid", c.drid())) {
            if (c.intv("activityId", 0) == 0 || J.i(l, "activityId") == c.intv("activityId", 0)) {
                rows.add(J.pick(l, "lotteryId", "prizeName", "grant", "activityName", "date"));
            }
        }
        rows.sort((a, b) -> J.s(b, "date").compareTo(J.s(a, "date")));
        return Page.of(c, rows);
    }

    static Object lotteryPoints(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.store.where("lotteryPoints", "drid", c.drid())) {
            long n = J.l(p, "point");
            rows.add(J.o("date", J.s(p, "date"), "type", J.s(p, "type"), "point", (n > 0 ? "+" : "") + n));
        }
        rows.sort((a, b) -> J.s(b, "date").compareTo(J.s(a, "date")));
        Page page = Page.of(c, rows);
        page.data = J.o("jfTotal", lotteryTotal(c), "pointList", page.items);
        return page;
    }

    // ---- delivery addresses: "addresses" {pkid, drid, consignee, contactNumber, addr, isDefault} ----

    static Object addresses(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : c.store.where("addresses", "drid", c.drid())) {
            rows.add(J.pick(a, "pkid", "consignee", "contactNumber", "addr", "isDefault"));
        }
        rows.sort((a, b) -> Boolean.compare(J.b(b, "isDefault"), J.b(a, "isDefault")));
        return J.arr(rows);
    }

    static JsonObject myAddress(Call c, String pkid) {
        JsonObject a = c.store.one("addresses", "pkid", pkid);
        if (a == null || J.i(a, "drid") != c.drid()) {
            throw Fail.of("地址不存在");
        }
        return a;
    }

    static Object address(Call c, String pkid) {
        return J.pick(myAddress(c, pkid), "consignee", "contactNumber", "addr", "isDefault");
    }

    /** {pkid ("-1" new), consignee, contact_number, addr, is_default}. */
    static Object saveAddress(Call c) {
        String consignee = c.need("consignee", "请填写收货人");
        String phone = c.need("contact_number", "请填写收货人联系电话");
        String addr = c.need("addr", "请填写收货地址");
        if (!phone.matches("1\\d{10}")) {
            throw Fail.of("请填写正确的联系电话");
        }
        String pkid = c.str("pkid", "-1");
        List<JsonObject> mine = c.store.where("addresses", "drid", c.drid());
        JsonObject a = pkid.equals("-1") ? c.store.add("addresses", "pkid", J.o("drid", c.drid())) : myAddress(c, pkid);
        boolean def = c.bool("is_default") || mine.isEmpty();
        if (def) {
            for (JsonObject o : mine) {
                o.addProperty("isDefault", false);
            }
        }
        a.addProperty("consignee", consignee);
        a.addProperty("contactNumber", phone);
        a.addProperty("addr", addr);
        a.addProperty("isDefault", def || (J.b(a, "isDefault") && c.bool("is_default")));
        return Reply.done("保存成功");
    }

    static Object delAddress(Call c) {
        JsonObject a = myAddress(c, c.need("pkid", "缺少地址"));
        c.store.remove("addresses", "pkid", J.i(a, "pkid"));
        List<JsonObject> rest = c.store.where("addresses", "drid", c.drid());
        if (J.b(a, "isDefault") && !rest.isEmpty()) {
            rest.get(0).addProperty("isDefault", true);
        }
        return Reply.done("删除成功");
    }

    // ---- online service hours: "serviceTimes" {drid, dayOfWeek 1..7, times [hours 8..23]} ----

    static Object serviceTimes(Call c) {
        JsonArray out = new JsonArray();
        List<JsonObject> days = c.store.where("serviceTimes", "drid", c.drid());
        days.sort((a, b) -> J.i(a, "dayOfWeek") - J.i(b, "dayOfWeek"));
        for (JsonObject d : days) {
            JsonArray right = new JsonArray();
            for (JsonElement t : J.arr(d, "times")) {
                right.add(J.o("time", t.getAsInt(), "dayOfWeek", J.i(d, "dayOfWeek")));
            }
            out.add(J.o("dayOfWeek", J.i(d, "dayOfWeek"), "rightDatas", right));
        }
        return out;
    }

    /** [{dayOfWeek, times:[hour...]}]: replaces the doctor's service hours. */
    static Object saveServiceTimes(Call c) {
        JsonArray days = c.array();
        if (days.size() == 0) {
            throw Fail.of("至少选择一个时间段");
        }
        Set<Integer> seen = new HashSet<>();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : J.objects(days)) {
            int day = J.i(d, "dayOfWeek");
            if (day < 1 || day > 7) {
                throw Fail.of("服务日期不正确");
            }
            Set<Integer> hours = new HashSet<>();
            for (JsonElement t : J.arr(d, "times")) {
                int h = J.i(J.o("h", t), "h");
                if (h < 8 || h > 23) {
                    throw Fail.of("服务时间需在8:00-23:00之间");
                }
                if (!hours.add(h)) {
                    throw Fail.of("服务时间重复：周" + "一二三四五六日".charAt(day - 1) + " " + h + ":00");
                }
            }
            if (!seen.add(day) || hours.isEmpty()) {
                throw Fail.of("服务时间重复：周" + "一二三四五六日".charAt(day - 1));
            }
            rows.add(J.o("drid", c.drid(), "dayOfWeek", day, "times", J.arr(d, "times")));
        }
        c.store.removeIf("serviceTimes", o -> J.i(o, "drid") == c.drid());
        for (JsonObject o : rows) {
            c.store.add("serviceTimes", null, o);
        }
        return Reply.done("保存成功");
    }

    // ---- clinic schedule: "schedules" {drid, week 星期一.., time 上午/下午/晚上, clinic_type 1 普通 /
    // 2 专家 / 3 特诊, location}; branch hospitals "branches" {pkid, drid, name} ----

    static final List<String> WEEKS = java.util.Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日");
    static final List<String> TIMES = java.util.Arrays.asList("上午", "下午", "晚上");
    static final String[] CLINIC = {"", "普通", "专家", "特诊"};
    static final String HOME_BRANCH = "本院区";

    static Object schedules(Call c) {
        List<JsonObject> mine = c.store.where("schedules", "drid", c.drid());
        mine.sort((a, b) -> WEEKS.indexOf(J.s(a, "week")) * 3 + TIMES.indexOf(J.s(a, "time"))
                - WEEKS.indexOf(J.s(b, "week")) * 3 - TIMES.indexOf(J.s(b, "time")));
        Map<String, Map<String, JsonArray>> byPlace = new LinkedHashMap<>();
        for (JsonObject s : mine) {
            byPlace.computeIfAbsent(J.s(s, "location"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(J.s(s, "week"), k -> new JsonArray())
                    .add(J.o("visit_time", J.s(s, "time"), "clinc_type", CLINIC[J.i(s, "clinic_type")]));
        }
        JsonArray locations = new JsonArray();
        byPlace.forEach((place, weeks) -> {
            JsonArray w = new JsonArray();
            weeks.forEach((week, items) -> w.add(J.o("week", week, "items", items)));
            locations.add(J.o("location", place, "weeks", w));
        });
        return J.o("is_set", !mine.isEmpty(), "locations", locations);
    }

    /** [{week, time, clinic_type, location}]: replaces the schedule; one slot per week day and time. */
    static Object saveSchedule(Call c) {
        Set<String> places = new HashSet<>();
        places.add(HOME_BRANCH);
        for (JsonObject b : c.store.where("branches", "drid", c.drid())) {
            places.add(J.s(b, "name"));
        }
        Set<String> slots = new HashSet<>();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : J.objects(c.array())) {
            String week = J.s(s, "week");
            String time = J.s(s, "time");
            if (!WEEKS.contains(week) || !TIMES.contains(time)) {
                throw Fail.of("坐诊时间不正确");
            }
            if (!slots.add(week + time)) {
                throw Fail.of("坐诊时间冲突：" + week + time);
            }
            int type = J.i(s, "clinic_type");
            if (type < 1 || type > 3) {
                throw Fail.of("门诊类型不正确");
            }
            String place = J.s(s, "location");
            if (place.isEmpty()) {
                continue; // a slot sent without a location is one the doctor no longer holds
            }
            if (!places.contains(place)) {
                throw Fail.of("院区不存在：" + place);
            }
            rows.add(J.o("drid", c.drid(), "week", week, "time", time, "clinic_type", type, "location", place));
        }
        c.store.removeIf("schedules", o -> J.i(o, "drid") == c.drid());
        for (JsonObject o : rows) {
            c.store.add("schedules", null, o);
        }
        return Reply.done("保存成功");
    }

    static Object branches(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject b : c.store.where("branches", "drid", c.drid())) {
            out.add(J.pick(b, "pkid", "name"));
        }
        return out;
    }

    static Object addBranch(Call c) {
        String name = c.need("name", "请填写分院区名");
        if (name.equals(HOME_BRANCH)) {
            throw Fail.of("本院区无需添加");
        }
        for (JsonObject b : c.store.where("branches", "drid", c.drid())) {
            if (J.s(b, "name").equals(name)) {
                throw Fail.of("该分院区已存在");
            }
        }
        c.store.add("branches", "pkid", J.o("drid", c.drid(), "name", name));
        return Reply.done("添加成功");
    }

    static Object delBranch(Call c) {
        JsonObject b = c.store.one("branches", "pkid", c.need("pkid", "请选择要删除的分医院"));
        if (b == null || J.i(b, "drid") != c.drid()) {
            throw Fail.of("分院区不存在");
        }
        if (!c.store.where("schedules", s -> J.i(s, "drid") == c.drid()
                && J.s(s, "location").equals(J.s(b, "name"))).isEmpty()) {
            throw Fail.of("该院区已有坐诊安排，请先修改坐诊安排");
        }
        c.store.remove("branches", "pkid", J.i(b, "pkid"));
        return Reply.done("删除成功");
    }

    // ---- doctor circle: doctors carry inviterId; their sales are "circleOrders" {pkid, drid,
    // amount, createtime} ----

    static List<JsonObject> invitedBy(Call c, int drid) {
        return c.store.where("doctors", d -> J.i(d, "inviterId") == drid && J.i(d, "pkid") != drid);
    }

    static JsonObject node(JsonObject d) {
        return J.o("invited_drid", J.s(d, "pkid"), "invited_drid_name", J.s(d, "Name"),
                "is_active", J.i(d, "Auth_Status") == 2 ? 1 : 0, "yy_drid", J.s(d, "inviterId"));
    }

    /** keyword, startDate, endDate, isScreen 0 (the tree and totals) / 1 (sales per referred doctor). */
    static Object circle(Call c) {
        JsonObject me = c.me();
        List<JsonObject> all = new ArrayList<>();
        JsonObject root = node(me);
        JsonArray level1 = new JsonArray();
        for (JsonObject d1 : invitedBy(c, c.drid())) {
            all.add(d1);
            JsonObject n1 = node(d1);
            JsonArray level2 = new JsonArray();
            for (JsonObject d2 : invitedBy(c, J.i(d1, "pkid"))) {
                all.add(d2);
                level2.add(node(d2));
            }
            n1.add("child2_tree", level2);
            level1.add(n1);
        }
        root.add("child1_tree", level1);
        String key = c.str("keyword").equals("null") ? "" : c.str("keyword");
        String from = parseDay(c.str("startDate"));
        String to = parseDay(c.str("endDate"));
        JsonArray rows = new JsonArray();
        int orders = 0;
        double amount = 0;
        int passed = 0;
        for (JsonObject d : all) {
            int n = 0;
            double sum = 0;
            for (JsonObject o : c.store.where("circleOrders", "drid", J.i(d, "pkid"))) {
                String day = J.s(o, "createtime").substring(0, 10);
                if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    n++;
                    sum += J.d(o, "amount");
                }
            }
            orders += n;
            amount += sum;
            passed += J.i(d, "Auth_Status") == 2 ? 1 : 0;
            if (J.like(J.s(d, "Name"), key)) {
                rows.add(J.o("drName", J.s(d, "Name"), "sumOrder", String.valueOf(n), "sumAmount", J.money(sum)));
            }
        }
        JsonObject data = J.o("sumDoctor", String.valueOf(all.size()), "sumOrder", String.valueOf(orders),
                "sumAmount", J.money(amount), "sumPass", String.valueOf(passed), "tree_3level", root,
                "dr_order_detail", rows);
        Page page = Page.of(c, J.objects(rows));
        page.data = data;
        return page;
    }

    // ---- studio team: "studios" {studioId, studioName, masterId, filePath, createTime};
    // membership is the doctor's studioId ----

    static JsonObject studio(Call c, int id) {
        return c.store.need("studios", "studioId", id, "工作室不存在");
    }

    static Object studioInfo(Call c) {
        JsonObject d = c.store.one("doctors", "pkid", c.str("doctorId", String.valueOf(c.drid())));
        if (d == null) {
            throw Fail.of("医生不存在");
        }
        JsonObject s = c.store.one("studios", "studioId", J.i(d, "studioId"));
        if (J.i(d, "studioId") == 0 || s == null) {
            return JsonNull.INSTANCE;
        }
        JsonArray members = new JsonArray();
        List<JsonObject> list = c.store.where("doctors", o -> J.i(o, "studioId") == J.i(s, "studioId"));
        list.sort((a, b) -> Boolean.compare(J.i(b, "pkid") == J.i(s, "masterId"), J.i(a, "pkid") == J.i(s, "masterId")));
        for (JsonObject m : list) {
            members.add(J.o("doctorId", J.i(m, "pkid"), "doctorName", J.s(m, "Name"), "head", J.s(m, "Head"),
                    "title", J.s(m, "Title"), "custName", J.s(m, "CustName"), "hospitalName", J.s(m, "HospitalName"),
                    "duty", J.i(m, "pkid") == J.i(s, "masterId") ? 1 : 0));
        }
        JsonObject master = c.store.one("doctors", "pkid", J.i(s, "masterId"));
        return J.o("studioId", J.s(s, "studioId"), "studioName", J.s(s, "studioName"),
                "doctorName", J.s(master, "Name"), "filePath", J.s(s, "filePath"), "componentItems", members);
    }

    static String studioName(Call c) {
        String name = c.need("studioName", "请输入工作室名称");
        if (name.length() > 20) {
            throw Fail.of("工作室名称不能超过20个字");
        }
        return name;
    }

    static Object openStudio(Call c) {
        JsonObject me = c.me();
        if (J.i(me, "Auth_Status") != 2) {
            throw Fail.of("认证通过后才能开通工作室");
        }
        if (J.i(me, "studioId") != 0 && c.store.one("studios", "studioId", J.i(me, "studioId")) != null) {
            throw Fail.of("您已加入工作室");
        }
        JsonObject s = c.store.add("studios", "studioId", J.o("studioName", studioName(c), "masterId", c.drid(),
                "filePath", J.s(me, "studioQrcode"), "createTime", Store.now()));
        me.addProperty("studioId", J.i(s, "studioId"));
        return Reply.done("开通成功");
    }

    static Object editStudio(Call c) {
        JsonObject s = studio(c, c.needInt("studioId", "缺少工作室"));
        if (J.i(s, "masterId") != c.drid()) {
            throw Fail.of("只有负责人可以修改工作室名称");
        }
        s.addProperty("studioName", studioName(c));
        return Reply.done("修改成功");
    }

    static boolean inRange(String time, String from, String to) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** A member's figures between startTime and endTime (yyyy-MM-dd). */
    static Object studioPersonal(Call c) {
        JsonObject d = c.store.one("doctors", "pkid", c.need("doctorId", "缺少成员"));
        if (d == null || J.i(d, "studioId") == 0 || J.i(d, "studioId") != J.i(c.me(), "studioId")) {
            throw Fail.of("该医生不是工作室成员");
        }
        int drid = J.i(d, "pkid");
        String from = parseDay(c.str("startTime"));
        String to = parseDay(c.str("endTime"));
        int patients = c.store.where("drPatients", p -> J.i(p, "drid") == drid && inRange(J.s(p, "createtime"), from, to)).size();
        int[] byType = new int[5];
        int services = 0;
        for (JsonObject o : c.store.where("consults", "drid", drid)) {
            if (inRange(J.s(o, "createTime"), from, to)) {
                services++;
                byType[Math.max(0, Math.min(4, J.i(o, "type")))]++;
            }
        }
        int recipes = 0;
        double recipeMoney = 0;
        for (String kind : new String[]{"recipes", "cmRecipes"}) {
            for (JsonObject r : c.store.where(kind, "drid", drid)) {
                if (inRange(J.s(r, "createtime"), from, to)) {
                    recipes++;
                    recipeMoney += J.d(r, "totalAmount");
                }
            }
        }
        double reward = 0;
        int evaluates = 0;
        for (JsonObject e : c.store.where("evaluates", "drid", drid)) {
            if (inRange(J.s(e, "createTime"), from, to)) {
                evaluates++;
                reward += J.d(e, "money");
            }
        }
        return J.o("doctorId", drid, "doctorName", J.s(d, "Name"), "title", J.s(d, "Title"),
                "custName", J.s(d, "CustName"), "hospitalName", J.s(d, "HospitalName"), "head", J.s(d, "Head"),
                "memberNum", patients, "serviceNum", services, "recipeNum", recipes, "twNum", byType[1],
                "phoneNum", byType[2], "videoNum", byType[4], "evaluateNum", evaluates,
                "rewardPrice", J.money(reward), "recipePrice", J.money(recipeMoney));
    }

    /** {doctorId, studioId, type 1 the doctor leaves / 2 the master removes him}. */
    static Object unbundling(Call c) {
        JsonObject s = studio(c, c.needInt("studioId", "缺少工作室"));
        int sid = J.i(s, "studioId");
        JsonObject d = c.store.one("doctors", "pkid", c.need("doctorId", "缺少成员"));
        if (d == null || J.i(d, "studioId") != sid) {
            throw Fail.of("该医生不是工作室成员");
        }
        int type = c.intv("type", 1);
        if (type == 2) {
            if (J.i(s, "masterId") != c.drid()) {
                throw Fail.of("只有负责人可以移除成员");
            }
            if (J.i(d, "pkid") == c.drid()) {
                throw Fail.of("负责人不能移除自己");
            }
        } else {
            if (J.i(d, "pkid") != c.drid()) {
                throw Fail.of("只能退出自己所在的工作室");
            }
            if (J.i(s, "masterId") == c.drid()) {
                throw Fail.of("负责人不能退出工作室");
            }
        }
        d.addProperty("studioId", 0);
        return Reply.done(type == 2 ? "已移除" : "已退出");
    }
}
