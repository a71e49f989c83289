/*
 * Shared constants: retcode and retmsg are the envelope keys MSJSONBuilder writes, and
 * PARAMS_AGENT is the User-Agent the uploader sends.
 */
package com.elrivia.be.http;

public class MSRequestParams {
    /**
     * RESPONSE
     */
    public static final String RESPONSE_RESULT = "retcode";
    public static final String RESPONSE_MESSAGE = "retmsg";

    /**
     * PARAMS
     */
    public static final String PARAMS_AGENT = "glxb/Android";
    public static final String API_VERSION = "1";

}
