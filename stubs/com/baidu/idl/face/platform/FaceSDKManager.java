// Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform.FaceSDKManager). The SDK's
// detector is native code for Android devices and there is none on this host, so initialize
// always reports failure; the face config is kept as given.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    public static final int ERROR_NO_ENGINE = -1;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig mFaceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        if (callback != null) {
            callback.initFailure(ERROR_NO_ENGINE, "no face liveness engine on this device");
        }
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        mFaceConfig = faceConfig;
    }
}
