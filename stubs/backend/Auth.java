// Part of the backend stand-in: sessions. Login (and register, and a refresh) issues an access
// token (sent back as "Authorization: <tokenType> <accessToken>") that expires after
// config.tokenSeconds (default 7200) and a refresh token (30 days) for POST user/RefreshToken.
package backend;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

final class Auth {

    static final String TOKEN_TYPE = "bearer";

    static final class Session {
        final int drid;
        final int assistId;
        final String deviceId;
        final String accessToken;
        final String refreshToken;
        final long expiresIn;
        final long expiresAt;
        final long refreshExpiresAt;

        Session(int drid, int assistId, String deviceId, long expiresIn) {
            this.drid = drid;
            this.assistId = assistId;
            this.deviceId = deviceId == null ? "" : deviceId;
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.refreshToken = UUID.randomUUID().toString().replace("-", "");
            this.expiresIn = expiresIn;
            long now = System.currentTimeMillis();
            this.expiresAt = now + expiresIn * 1000;
            this.refreshExpiresAt = now + 30L * 24 * 3600 * 1000;
        }
    }

    private final Store store;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();

    Auth(Store store) {
        this.store = store;
    }

    Session issue(int drid, int assistId, String deviceId) {
        long seconds = 7200;
        try {
            seconds = Long.parseLong(store.config("tokenSeconds"));
        } catch (NumberFormatException ignored) {
        }
        Session s = new Session(drid, assistId, deviceId, seconds);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** The session of an Authorization header, or null if missing, unknown or expired. */
    Session check(String authorization) {
        if (authorization == null || authorization.trim().isEmpty()) {
            return null;
        }
        String[] parts = authorization.trim().split("\\s+");
        Session s = byAccess.get(parts[parts.length - 1]);
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    /** A new session for a valid refresh token (the old one ends), or null. */
    Session refresh(String refreshToken) {
        Session old = byRefresh.get(refreshToken);
        if (old == null || old.refreshExpiresAt < System.currentTimeMillis()) {
            return null;
        }
        end(old);
        return issue(old.drid, old.assistId, old.deviceId);
    }

    void end(Session s) {
        byAccess.remove(s.accessToken);
        byRefresh.remove(s.refreshToken);
    }

    /** Ends every session of a doctor (assistId < 0) or of one of his assistants. */
    int endAll(int drid, int assistId, String exceptDevice) {
        int n = 0;
        for (Iterator<Session> it = byAccess.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.drid == drid && (assistId < 0 || s.assistId == assistId)
                    && (exceptDevice == null || !exceptDevice.equals(s.deviceId))) {
                it.remove();
                byRefresh.remove(s.refreshToken);
                n++;
            }
        }
        return n;
    }

    /** Whether another assistant of the doctor (or this one on another device) is signed in. */
    boolean assistantOnline(int drid, int assistId, String deviceId) {
        long now = System.currentTimeMillis();
        for (Session s : byAccess.values()) {
            if (s.drid == drid && s.assistId != 0 && s.expiresAt > now
                    && !(s.assistId == assistId && s.deviceId.equals(deviceId))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the assistant has a live session. */
    boolean isOnline(int drid, int assistId) {
        long now = System.currentTimeMillis();
        for (Session s : byAccess.values()) {
            if (s.drid == drid && s.assistId == assistId && s.expiresAt > now) {
                return true;
            }
        }
        return false;
    }

    /** Ends the sessions of the doctor's assistants (forced logout of the one online). */
    void endAssistants(int drid) {
        for (Iterator<Session> it = byAccess.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.drid == drid && s.assistId != 0) {
                it.remove();
                byRefresh.remove(s.refreshToken);
            }
        }
    }
}
