package com.elrivia.be.act.facecheck.manager;

import android.content.Context;

import com.elrivia.be.utils.CommonUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads the quality limits of the face liveness check from assets/quality_config.txt, a JSON
 * object with one entry per level: "normal" (level 0), "loose" (1) and "strict" (2).
 */
public class QualityConfigManager {
    private static final String QUALITY_FILE = "quality_config";
    private static final String[] LEVEL_NAMES = {"normal", "loose", "strict"};

    private static QualityConfigManager instance;
    private QualityConfig config;

    private QualityConfigManager() {
    }

    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    /**
     * Loads the limits of the given level; afterwards getConfig() gives them, or null when the
     * file or the level cannot be read.
     */
    public void readQualityFile(Context context, int qualityLevel) {
        config = null;
        if (qualityLevel < 0 || qualityLevel >= LEVEL_NAMES.length) return;
        try {
            JSONObject all = new JSONObject(CommonUtils.readAssetsTxt(context, QUALITY_FILE));
            JSONObject level = all.optJSONObject(LEVEL_NAMES[qualityLevel]);
            if (level != null) {
                config = new Gson().fromJson(level.toString(), QualityConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
