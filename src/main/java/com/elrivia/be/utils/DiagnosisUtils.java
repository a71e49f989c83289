package com.elrivia.be.utils;

import com.elrivia.be.presenter.data.ChufangData;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.presenter.data.RecipeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The clinical diagnosis of a Western prescription: a list of diseases (MedicalDiseaseData, as
 * MasterData/searchMedicalDisease returns them). In the old presenter API's JSON it is the array
 * "diagnosis" of {"id", "name"} objects, both in responses and in request bodies.
 */
public class DiagnosisUtils {
    public static final String KEY_DIAGNOSIS = "diagnosis";

    /**
     * The diseases of the "diagnosis" array; empty when the array is missing.
     */
    private static List<MedicalDiseaseData> readDiagnosis(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray(KEY_DIAGNOSIS);
        if (ListUtils.isEmpty(array)) return new ArrayList<>();
        List<MedicalDiseaseData> list = new Gson().fromJson(array.toString(),
                new TypeToken<List<MedicalDiseaseData>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void setDiagnosisData(JSONObject json, ChufangData data) {
        data.setDiagnosis(readDiagnosis(json));
    }

    public static void setDiagnosisData(JSONObject json, RecipeData data) {
        data.setDiagnosis(readDiagnosis(json));
    }

    /**
     * The diagnosis of one earlier check result (an item of "rcd_result").
     */
    public static void setRcdDiagnosisData(JSONObject json, RecipeItem item) {
        item.setDiagnosis(readDiagnosis(json));
    }

    /**
     * Puts the chosen diseases into a request body as "diagnosis".
     */
    public static void setDiagnosisJsonData(JSONObject params, List<MedicalDiseaseData> list) throws JSONException {
        JSONArray array = new JSONArray();
        if (!ListUtils.isEmpty(list)) {
            for (MedicalDiseaseData d : list) {
                JSONObject obj = new JSONObject();
                obj.put("id", d.getId());
                obj.put("name", d.getName());
                array.put(obj);
            }
        }
        params.put(KEY_DIAGNOSIS, array);
    }

    /**
     * The disease names joined with ",", e.g. "A,B"; "" when there are none.
     */
    public static String getCheckResult(List<MedicalDiseaseData> list) {
        StringBuilder sb = new StringBuilder();
        if (!ListUtils.isEmpty(list)) {
            for (MedicalDiseaseData d : list) {
                if (sb.length() > 0) sb.append(",");
                sb.append(d.getName());
            }
        }
        return sb.toString();
    }
}
