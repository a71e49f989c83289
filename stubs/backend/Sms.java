// Part of the backend stand-in: the SMS gateway. A verification code is made per mobile number
// (config.smsCode when set, else six random digits), valid 10 minutes, printed on the server's
// console ("[sms]") in place of a text message; lastCode() reads it back.
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.UnaryOperator;

public final class Sms {

    private final Store store;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Random random = new Random();

    Sms(Store store) {
        this.store = store;
    }

    String send(String mobile, String purpose) {
        String fixed = store.config("smsCode");
        String code = fixed.isEmpty() ? String.format("%06d", random.nextInt(1_000_000)) : fixed;
        codes.put(mobile, code);
        sentAt.put(mobile, System.currentTimeMillis());
        System.out.println("[sms] " + mobile + " (" + purpose + "): 验证码 " + code);
        return code;
    }

    /** Checks and uses up the code last sent to the mobile; a wrong or stale one fails the call. */
    void verify(String mobile, String code) {
        String sent = codes.get(mobile);
        Long at = sentAt.get(mobile);
        if (code == null || code.trim().isEmpty()) {
            throw Fail.of("请输入验证码");
        }
        if (sent == null || at == null || System.currentTimeMillis() - at > 600_000) {
            throw Fail.of("验证码已失效，请重新获取");
        }
        if (!sent.equals(code.trim())) {
            throw Fail.of("验证码错误");
        }
        codes.remove(mobile);
    }

    /** The code last sent to a mobile (the stand-in's "inbox"), or null. */
    @SuppressWarnings("unchecked")
    public static String lastCode(String mobile) {
        Store s = BackendServer.store;
        if (s == null) {
            // the server another class loader started (see BackendServer.ensureStarted), or none
            Object starter = System.getProperties().get("elrivia.backend.sms");
            return starter instanceof UnaryOperator ? ((UnaryOperator<String>) starter).apply(mobile) : null;
        }
        synchronized (s) {
            return s.sms.codes.get(mobile);
        }
    }
}
