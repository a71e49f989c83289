// Part of the backend stand-in: the "Msg/" controller: the home page summary, the patients'
// message records and the chat attachments.
package backend;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

final class Msg {

    private Msg() {
    }

    static void routes(Router r) {
        r.get("Msg/IndexInfo", Msg::indexInfo);
        r.get("Msg/PushImproveInfoNotifyToMem", Msg::pushImproveInfo);
        r.get("Msg/MsgAttachmentById", Msg::attachment);
    }

    /**
     * The file of a chat message (msg_id) as the IM stand-in's store holds it, for the picture
     * viewer's "view original": its URL, its file name and, with no thumbnail of its own, the URL again.
     */
    static Object attachment(Call c) {
        EMMessage m = EMClient.getInstance().chatManager().getMessage(c.need("msg_id", "缺少消息"));
        String url = m != null && m.getBody() instanceof EMFileMessageBody ? ((EMFileMessageBody) m.getBody()).getRemoteUrl() : null;
        if (url == null || url.isEmpty()) {
            throw Fail.of("附件不存在");
        }
        return J.o("url", url, "filename", url.substring(url.lastIndexOf('/') + 1), "thumbnailUrl", url);
    }

    /** Reminds the patient (mid) to complete his record: the push to him is kept as his notice. */
    static Object pushImproveInfo(Call c) {
        int mid = c.needInt("mid", "缺少患者");
        c.store.need("patients", "mid", mid, "患者不存在");
        c.store.add("memberNotices", "pkid", J.o("mid", mid, "drid", c.drid(), "type", c.intv("type", 0),
                "createtime", Store.now()));
        return Reply.done("推送成功");
    }

    /** Home summary, for both readers: is_sign/isSign, drinfo with DoctorInfo keys and name/head. */
    static Object indexInfo(Call c) {
        JsonObject me = c.me();
        int drid = c.drid();
        boolean signed = c.store.one("signs", "key", drid + "@" + Store.today()) != null;
        boolean orderUnread = !c.store.where("orders", o -> J.i(o, "drid") == drid && J.b(o, "unread")).isEmpty();
        JsonObject drinfo = User.info(me);
        drinfo.addProperty("name", J.s(me, "Name"));
        drinfo.addProperty("head", J.s(me, "Head"));
        return J.o("is_sign", signed, "isSign", signed,
                "patientNum", c.store.where("drPatients", "drid", drid).size(),
                "orderUnread", orderUnread, "indexUnread", Notice.anyUnread(c),
                "evaluateNum", c.store.where("evaluates", "drid", drid).size(),
                "drinfo", drinfo);
    }
}
