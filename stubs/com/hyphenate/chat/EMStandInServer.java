// Not part of the Hyphenate SDK: the "server" side of this in-memory IM stand-in.
//
// The real IM server can't be had here. The one entry below is how a message from another user
// (a patient) reaches the logged-in doctor, e.g. from a test:
//
//     EMMessage m = EMStandInServer.patientSends("patient_hx_1",
//             new EMTextMessageBody("Hello doctor"), ext);   // ext: the message attributes, may be null
//
// It builds a received message from `from` to the current user (one-to-one chat), stores it in
// the conversation with `from` and counts it unread, then calls onMessageReceived on every
// registered EMMessageListener. With an EMCmdMessageBody the message is not stored and
// onCmdMessageReceived is called instead. Listeners run on the main thread (a Handler on the main
// Looper), after this call returns; under Robolectric idle the main looper to deliver them.
package com.hyphenate.chat;

import java.util.Map;

public class EMStandInServer {

    /**
     * A patient with IM user name `from` sends `body` (EMTextMessageBody, EMImageMessageBody,
     * EMVoiceMessageBody or EMCmdMessageBody) with the attributes `ext` (null for none) to the
     * logged-in user. Returns the delivered message.
     */
    public static EMMessage patientSends(String from, EMMessageBody body, Map<String, Object> ext) {
        EMMessage.Type type = EMMessage.Type.TXT;
        if (body instanceof EMImageMessageBody) type = EMMessage.Type.IMAGE;
        else if (body instanceof EMVoiceMessageBody) type = EMMessage.Type.VOICE;
        else if (body instanceof EMCmdMessageBody) type = EMMessage.Type.CMD;
        EMMessage message = new EMMessage(type, EMMessage.Direct.RECEIVE);
        message.setFrom(from);
        message.setTo(EMClient.getInstance().getCurrentUser());
        message.addBody(body);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (ext != null) message.ext().putAll(ext);
        EMClient.getInstance().chatManager().receiveMessage(message);
        return message;
    }
}
