// Part of the backend stand-in: the "user/" controller: login and tokens, registration,
// verification codes, passwords, the doctor's profile and qualification files, devices,
// IM account, account deletion, assistants (sub-accounts).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class User {

    private User() {
    }

    static void routes(Router r) {
        r.get("user/Login", User::login).open();
        r.post("user/RefreshToken", User::refreshToken).open();
        r.get("user/GetMobileCode", User::registerCode).open();
        r.get("user/VerifyPhoneAndSendCode", User::verifyPhoneAndSendCode).open();
        r.post("user/register", User::register).open();
        r.post("user/forgetPwd", User::forgetPwd).open();
        r.post("user/activationApp", User::activationApp).open();
        r.get("user/phoneIsRegister", User::phoneIsRegister).open();
        r.post("user/saveBasicInfo", c -> saveProfile(c, true));
        r.post("user/updateDoctor", c -> saveProfile(c, false));
        r.get("user/DoctorInfo", User::doctorInfo);
        r.post("user/updateDrHead", User::updateDrHead);
        r.post("user/updateMobile", User::updateMobile);
        r.get("user/doctorFiles", User::doctorFiles);
        r.post("user/setCertFicateFiles", User::setCertFicateFiles);
        r.post("user/faceRecognition", User::faceRecognition);
        r.get("user/idtAuthDetail", User::idtAuthDetail);
        r.post("user/setIdtAuthFiles", User::setIdtAuthFiles);
        r.post("user/SaveClient", User::saveClient);
        r.get("user/ClientInfo", User::clientInfo);
        r.get("user/Logout", User::logout);
        r.get("user/HxUserInfo", User::hxUserInfo);
        r.post("user/cancellation", User::cancellation);
        r.post("user/addOrChangeAssistant", User::addOrChangeAssistant);
    }

    /** The keys of user/DoctorInfo (also the drinfo of Msg/IndexInfo). */
    static final String[] INFO_KEYS = {"Name", "Head", "Title", "HispitalId", "HospitalName", "Gender",
            "CustName", "Remark", "Introduction", "Auth_Status", "qrcode", "qrcode2", "qrcode3", "studioQrcode",
            "invite_code", "idt_auth_status", "cert_is_complete", "studioId", "internetHospitalName", "idCard",
            "idtType"};

    static JsonObject info(JsonObject d) {
        JsonObject o = J.pick(d, INFO_KEYS);
        o.addProperty("Pkid", J.s(d, "pkid"));
        return o;
    }

    static JsonObject doctorByMobile(Store s, String mobile) {
        return s.one("doctors", "mobile", mobile);
    }

    static JsonObject assistantByMobile(Store s, String mobile) {
        return s.one("assistants", "mobileNo", mobile);
    }

    static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw Fail.of("请输入正确的手机号");
        }
    }

    static JsonObject tokens(Auth.Session s) {
        return J.o("accessToken", s.accessToken, "refreshToken", s.refreshToken,
                "tokenType", Auth.TOKEN_TYPE, "expiresIn", s.expiresIn);
    }

    // ---- login and tokens ----

    static Object login(Call c) {
        String name = c.need("loginname", "请输入账号");
        String pwd = c.need("loginpwd", "请输入密码");
        String device = c.str("deviceId");
        JsonObject d = doctorByMobile(c.store, name);
        JsonObject assistant = null;
        if (d == null) {
            assistant = assistantByMobile(c.store, name);
            if (assistant != null) {
                d = c.store.one("doctors", "pkid", J.s(assistant, "ownerId"));
            }
        }
        if (d == null) {
            throw Fail.of("账号不存在");
        }
        String expected = J.s(assistant != null ? assistant : d, "password");
        if (!expected.equals(pwd)) {
            throw Fail.of("账号或密码错误");
        }
        int drid = J.i(d, "pkid");
        int assistId = 0;
        String assistName = "";
        if (assistant != null) {
            if (J.b(assistant, "disabled")) {
                throw Fail.of("该子账号已被禁用");
            }
            assistId = J.i(assistant, "assistId");
            assistName = J.s(assistant, "assistName");
            if (!c.bool("forceLogout") && c.store.auth.assistantOnline(drid, assistId, device)) {
                // LoginActivity asks whether to force the other one off (retcode 3, data.status 0)
                throw new Fail(3, "当前有其他助理在线", J.o("status", 0), 200);
            }
            c.store.auth.endAssistants(drid);
        }
        Auth.Session s = c.store.auth.issue(drid, assistId, device);
        d.addProperty("lastDevice", c.str("deviceType"));
        JsonObject data = tokens(s);
        data.addProperty("pkid", drid);
        data.addProperty("check_status", J.i(d, "check_status"));
        JsonObject act = c.store.one("activations", "pkid", drid);
        data.addProperty("status", act == null ? 0 : J.i(act, "status"));
        data.addProperty("servicePhone", c.store.config("servicePhone"));
        data.addProperty("checkMsg", act == null ? "" : J.s(act, "checkMsg"));
        data.addProperty("assistId", assistId);
        data.addProperty("assistName", assistName);
        return Reply.msg("登录成功", data);
    }

    static Object refreshToken(Call c) {
        Auth.Session s = c.store.auth.refresh(c.need("refreshToken", "缺少refreshToken"));
        if (s == null) {
            throw new Fail(2, "登录已过期，请重新登录", null, 200);
        }
        return tokens(s);
    }

    // ---- verification codes ----

    static Object registerCode(Call c) {
        String mobile = c.need("mobileno", "请输入手机号");
        checkMobile(mobile);
        if (doctorByMobile(c.store, mobile) != null || assistantByMobile(c.store, mobile) != null) {
            throw Fail.of("该手机号已注册");
        }
        c.store.sms.send(mobile, "注册");
        return Reply.done("验证码已发送");
    }

    static Object verifyPhoneAndSendCode(Call c) {
        String mobile = c.need("mobileno", "请输入手机号");
        checkMobile(mobile);
        if (doctorByMobile(c.store, mobile) == null) {
            throw Fail.of("该手机号未注册");
        }
        c.store.sms.send(mobile, "修改密码");
        return Reply.done("验证码已发送");
    }

    /** MasterData/GetMobileCode: type 2 forgotten password, 10 account deletion (both need the account). */
    static Object mobileCode(Call c) {
        String mobile = c.need("mobileno", "请输入手机号");
        checkMobile(mobile);
        int type = c.intv("type", 0);
        boolean registered = doctorByMobile(c.store, mobile) != null;
        if ((type == 2 || type == 10) && !registered) {
            throw Fail.of("该手机号未注册");
        }
        if (type == 10 && c.session != null && !mobile.equals(J.s(c.me(), "mobile"))) {
            throw Fail.of("请使用本账号绑定的手机号");
        }
        c.store.sms.send(mobile, type == 2 ? "找回密码" : type == 10 ? "注销账号" : "验证");
        return Reply.done("验证码已发送");
    }

    // ---- accounts ----

    static Object register(Call c) {
        String mobile = c.need("MobileNo", "请输入手机号");
        checkMobile(mobile);
        String pwd = c.need("Password", "请输入密码");
        if (pwd.length() < 6) {
            throw Fail.of("密码不能少于6位");
        }
        if (doctorByMobile(c.store, mobile) != null || assistantByMobile(c.store, mobile) != null) {
            throw Fail.of("该手机号已注册");
        }
        c.store.sms.verify(mobile, c.str("Code"));
        int id = c.store.nextId();
        JsonObject d = J.o("pkid", id, "mobile", mobile, "password", pwd, "check_status", -1,
                "Name", "", "Head", "", "Title", "", "HispitalId", "", "HospitalName", "", "Gender", "",
                "CustName", "", "Remark", "", "Introduction", "", "Auth_Status", 0, "idt_auth_status", 0,
                "cert_is_complete", false, "studioId", 0, "internetHospitalName", c.store.config("internetHospitalName"),
                "idCard", "", "idtType", "", "invite_code", inviteCode(id), "qrcode", "", "qrcode2", "",
                "qrcode3", "", "studioQrcode", "", "hxUserId", "dr" + id, "hxPwd", Long.toHexString(System.nanoTime()),
                "createtime", Store.now());
        c.store.add("doctors", "pkid", d);
        Auth.Session s = c.store.auth.issue(id, 0, c.str("deviceId"));
        JsonObject data = tokens(s);
        data.addProperty("drid", id);
        return Reply.msg("注册成功", data);
    }

    private static String inviteCode(int id) {
        return Integer.toString(id * 7919 + 100000, 36).toUpperCase();
    }

    static Object forgetPwd(Call c) {
        String mobile = c.need("MobileNo", "请输入手机号");
        String pwd = c.need("Password", "请输入新密码");
        if (pwd.length() < 6) {
            throw Fail.of("密码不能少于6位");
        }
        JsonObject d = doctorByMobile(c.store, mobile);
        if (d == null) {
            throw Fail.of("该手机号未注册");
        }
        c.store.sms.verify(mobile, c.str("Code"));
        d.addProperty("password", pwd);
        c.store.auth.endAll(J.i(d, "pkid"), 0, null);
        return Reply.done("密码已修改，请重新登录");
    }

    static Object activationApp(Call c) {
        String pkid = c.need("pkid", "缺少申请id");
        JsonObject a = c.store.one("activations", "pkid", pkid);
        if (a == null) {
            a = c.store.add("activations", null, J.o("pkid", pkid));
        }
        a.addProperty("status", 2);
        a.addProperty("applyTime", Store.now());
        return Reply.done("已提交激活申请");
    }

    static Object phoneIsRegister(Call c) {
        String mobile = c.need("mobileno", "请输入手机号");
        checkMobile(mobile);
        JsonObject a = assistantByMobile(c.store, mobile);
        boolean taken = doctorByMobile(c.store, mobile) != null
                || (a != null && J.i(a, "assistId") != c.intv("userId", 0));
        return Reply.msg(taken ? "该手机号已注册，请更换手机号" : "", taken);
    }

    // ---- profile ----

    static String gender(String g) {
        if (g.equals("1") || g.equals("男")) {
            return "男";
        }
        if (g.equals("0") || g.equals("2") || g.equals("女")) {
            return "女";
        }
        return g;
    }

    /** user/saveBasicInfo (registration step 2) and user/updateDoctor (profile). */
    static Object saveProfile(Call c, boolean basic) {
        JsonObject d = c.me();
        if (basic) {
            c.need("Name", "请填写姓名");
            c.need("HispitalName", "请选择医院");
            c.need("CustName", "请选择科室");
            c.need("Title", "请选择职称");
        }
        for (String k : new String[]{"Name", "Title", "CustName", "Introduction", "Remark"}) {
            if (c.body().has(k)) {
                d.addProperty(k, c.str(k));
            }
        }
        if (c.body().has("Gender")) {
            d.addProperty("Gender", gender(c.str("Gender")));
        }
        if (c.body().has("HispitalId")) {
            d.addProperty("HispitalId", c.str("HispitalId"));
        }
        if (c.body().has("HispitalName")) {
            d.addProperty("HospitalName", c.str("HispitalName"));
        }
        if (basic && J.i(d, "check_status") != 0) {
            d.addProperty("check_status", 0);
        }
        return Reply.done("保存成功");
    }

    static Object doctorInfo(Call c) {
        String id = c.str("id", String.valueOf(c.drid()));
        JsonObject d = c.store.one("doctors", "pkid", id);
        if (d == null) {
            throw Fail.of("医生不存在");
        }
        return info(d);
    }

    static Object updateDrHead(Call c) {
        c.me().addProperty("Head", c.need("head", "请选择头像"));
        return Reply.done("头像已更新");
    }

    static Object updateMobile(Call c) {
        String mobile = c.need("mobileno", "请输入新手机号");
        checkMobile(mobile);
        if (doctorByMobile(c.store, mobile) != null || assistantByMobile(c.store, mobile) != null) {
            throw Fail.of("该手机号已注册");
        }
        c.store.sms.verify(mobile, c.str("code"));
        c.me().addProperty("mobile", mobile);
        return Reply.done("手机号已更换");
    }

    // ---- qualification (file_type 1 id card front, 2 back, 3 practice, 7 employment, 8 qualification) ----

    private static final String[][] FILE_KEYS = {{"1", "id_card_face"}, {"2", "id_card_con"}, {"3", "practice_card"},
            {"7", "emp_card"}, {"8", "qualification_card"}};

    private static void saveFiles(Call c, JsonObject d) {
        JsonArray list = c.array();
        if (list.size() == 0) {
            throw Fail.of("请上传证件照片");
        }
        JsonObject files = J.obj(d, "files");
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            for (String[] k : FILE_KEYS) {
                if (k[0].equals(J.s(f, "file_type"))) {
                    files.addProperty(k[1], J.s(f, "file_path"));
                }
            }
        }
        d.add("files", files);
    }

    static Object doctorFiles(Call c) {
        JsonObject d = c.store.one("doctors", "pkid", c.str("drid", String.valueOf(c.drid())));
        if (d == null) {
            throw Fail.of("医生不存在");
        }
        JsonObject o = J.obj(d, "files").deepCopy();
        for (String[] k : FILE_KEYS) {
            if (!o.has(k[1])) {
                o.addProperty(k[1], "");
            }
        }
        o.addProperty("drid", J.i(d, "pkid"));
        o.addProperty("auth_status", J.i(d, "Auth_Status"));
        o.addProperty("auth_remark", J.s(d, "auth_remark"));
        o.addProperty("actionNum", Math.max(1, (int) J.d(c.store.obj("config"), "faceActions")));
        return o;
    }

    static Object setCertFicateFiles(Call c) {
        JsonObject d = c.me();
        saveFiles(c, d);
        JsonObject files = J.obj(d, "files");
        for (String[] k : FILE_KEYS) {
            if (J.s(files, k[1]).isEmpty()) {
                throw Fail.of("请上传全部资质证件");
            }
        }
        boolean faceNext = J.s(c.array().get(0).getAsJsonObject(), "type").equals("1");
        d.addProperty("cert_is_complete", true);
        d.addProperty("auth_remark", "");
        // with a face check to follow, the review waits for it (user/faceRecognition)
        d.addProperty("Auth_Status", !faceNext && J.b(c.store.obj("config"), "autoApprove") ? 2 : 1);
        return Reply.done("提交成功");
    }

    static Object faceRecognition(Call c) {
        JsonObject d = c.me();
        c.need("image", "人脸图像为空");
        if (J.s(J.obj(d, "files"), "id_card_face").isEmpty() && c.str("url").isEmpty()) {
            throw Fail.of("请先上传身份证照片");
        }
        d.addProperty("faceCheckTime", Store.now());
        d.addProperty("Auth_Status", J.b(c.store.obj("config"), "autoApprove") ? 2 : 1);
        return Reply.done("人脸识别通过");
    }

    static Object idtAuthDetail(Call c) {
        JsonObject d = c.store.one("doctors", "pkid", c.str("drid", String.valueOf(c.drid())));
        if (d == null) {
            throw Fail.of("医生不存在");
        }
        JsonObject files = J.obj(d, "files");
        return J.o("drid", J.i(d, "pkid"), "id_card_face", J.s(files, "id_card_face"),
                "id_card_con", J.s(files, "id_card_con"), "idt_auth_status", J.i(d, "idt_auth_status"),
                "idt_auth_remark", J.s(d, "idt_auth_remark"));
    }

    static Object setIdtAuthFiles(Call c) {
        JsonObject d = c.me();
        saveFiles(c, d);
        JsonObject files = J.obj(d, "files");
        if (J.s(files, "id_card_face").isEmpty() || J.s(files, "id_card_con").isEmpty()) {
            throw Fail.of("请上传身份证正反面照片");
        }
        d.addProperty("idt_auth_remark", "");
        d.addProperty("idt_auth_status", J.b(c.store.obj("config"), "autoApprove") ? 2 : 1);
        return Reply.done("提交成功");
    }

    // ---- devices, IM, logout, deletion ----

    static Object saveClient(Call c) {
        JsonObject d = c.me();
        d.add("client", J.o("cid", c.str("cid"), "device_type", c.str("device_type")));
        return Reply.done("保存成功");
    }

    static Object clientInfo(Call c) {
        JsonObject client = J.obj(c.me(), "client");
        return client.size() == 0 ? J.o("cid", "", "device_type", "") : client;
    }

    static Object logout(Call c) {
        c.store.auth.end(c.session);
        J.obj(c.me(), "client").addProperty("cid", "");
        return Reply.done("已退出登录");
    }

    static Object hxUserInfo(Call c) {
        JsonObject d = c.store.one("doctors", "pkid", c.str("drid", String.valueOf(c.drid())));
        if (d == null) {
            throw Fail.of("医生不存在");
        }
        JsonArray sets = new JsonArray();
        for (JsonObject m : c.store.where("msgSets", "drid", J.i(d, "pkid"))) {
            sets.add(J.pick(m, "hxId", "type", "time"));
        }
        return J.o("userid", J.s(d, "hxUserId"), "pwd", J.s(d, "hxPwd"), "drname", J.s(d, "Name"),
                "head", J.s(d, "Head"), "msgSetInfo", sets);
    }

    static Object cancellation(Call c) {
        JsonObject d = c.me();
        c.store.sms.verify(J.s(d, "mobile"), c.str("code"));
        int drid = J.i(d, "pkid");
        c.store.remove("doctors", "pkid", drid);
        c.store.remove("assistants", "ownerId", drid);
        c.store.auth.endAll(drid, -1, null);
        return Reply.done("账号已注销");
    }

    // ---- assistants (sub-accounts) ----

    static Object addOrChangeAssistant(Call c) {
        if (c.assistId() != 0) {
            throw Fail.of("子账号不能管理子账号");
        }
        JsonObject b = c.body();
        int assistId = c.intv("assistId", 0);
        String mobile = c.need("mobileNo", "请输入手机号");
        checkMobile(mobile);
        String name = c.need("assistName", "请输入姓名");
        JsonObject other = assistantByMobile(c.store, mobile);
        if (doctorByMobile(c.store, mobile) != null || (other != null && J.i(other, "assistId") != assistId)) {
            throw Fail.of("该手机号已注册，请更换手机号");
        }
        JsonObject a;
        if (assistId > 0) {
            a = c.store.need("assistants", "assistId", assistId, "子账号不存在");
            if (J.i(a, "ownerId") != c.drid()) {
                throw Fail.of("子账号不存在");
            }
        } else {
            c.need("password", "请输入密码");
            a = c.store.add("assistants", "assistId", J.o("ownerId", c.drid(), "disabled", false,
                    "createTime", Store.now()));
        }
        a.addProperty("assistName", name);
        a.addProperty("mobileNo", mobile);
        if (!c.str("password").isEmpty()) {
            a.addProperty("password", c.str("password"));
        }
        a.add("groupIds", J.arr(b, "groupIds"));
        return Reply.done(assistId > 0 ? "修改成功" : "创建成功");
    }
}
