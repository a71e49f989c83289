// Part of the backend stand-in: a failed call, answered as {retcode, retmsg} (retcode != 0),
// or with another HTTP status (401 for a missing, bad or expired token).
package backend;

import com.google.gson.JsonElement;

public final class Fail extends RuntimeException {

    public final int code;
    public final int http;
    public final JsonElement data;

    public Fail(int code, String msg) {
        this(code, msg, null, 200);
    }

    public Fail(int code, String msg, JsonElement data, int http) {
        super(msg);
        this.code = code;
        this.data = data;
        this.http = http;
    }

    /** retcode 1, the code the app treats as an ordinary failure. */
    public static Fail of(String msg) {
        return new Fail(1, msg);
    }
}
