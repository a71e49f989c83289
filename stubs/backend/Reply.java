// Part of the backend stand-in: a successful answer with a message of its own (retmsg), used by
// write calls whose data is empty (the app shows or tests retmsg then).
package backend;

public final class Reply {

    public final String msg;
    public final Object data;

    private Reply(String msg, Object data) {
        this.msg = msg;
        this.data = data;
    }

    public static Reply msg(String msg, Object data) {
        return new Reply(msg, data);
    }

    /** data {} with the message: what RxUtil.handleResult hands a write call's onNext. */
    public static Reply done(String msg) {
        return new Reply(msg, new com.google.gson.JsonObject());
    }
}
