/*
 * Builds the retcode/retmsg JSON envelope strings that the HTTP helpers return: an error carries
 * the given code and message, and a success carries retcode 0 and the payload.
 */
package com.elrivia.be.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSJSONBuilder {
    public static String toErrorJSONString(int respState, String message) {
        JSONObject errorJSON = new JSONObject();
        try {
            errorJSON.put(MSRequestParams.RESPONSE_RESULT, respState);
            errorJSON.put(MSRequestParams.RESPONSE_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJSON.toString();
    }

    public static String toSuccessJSONString(String jsonString) {
        JSONObject errorJSON = new JSONObject();
        try {
            errorJSON.put(MSRequestParams.RESPONSE_RESULT, 0);
            // The first character picks the type of retmsg: [ is parsed as an array, { as an
            // object, and anything else stays a string. If parsing fails, the envelope keeps only
            // retcode 0.
            if (jsonString.startsWith("[")) {
                errorJSON.put(MSRequestParams.RESPONSE_MESSAGE, new JSONArray(jsonString));
            } else if (jsonString.startsWith("{")) {
                errorJSON.put(MSRequestParams.RESPONSE_MESSAGE, new JSONObject(jsonString));
            } else {
                errorJSON.put(MSRequestParams.RESPONSE_MESSAGE, jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJSON.toString();
    }
}
