package com.elrivia.be.upgrade;

/**
 * The latest published app version (MasterData/versionUpdateInfo). Filled by Gson, so the field
 * names are the JSON keys.
 */
public class VersionBean {
    private String version;// name, e.g. "2.4.0"
    private int versioncode;

    public String getVersion() {
        return version;
    }

    public int getVersioncode() {
        return versioncode;
    }
}
