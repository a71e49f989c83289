package com.elrivia.be.act.facecheck.manager;

/**
 * Image-quality limits of the face liveness check for one quality level: blur and occlusion
 * scores are 0-1 (lower is stricter), illumination is 0-255, head angles are in degrees. Filled
 * by Gson from the quality file, so the field names are its keys.
 */
public class QualityConfig {
    private float blur;
    private int minIllum;
    private int maxIllum;
    private float leftEyeOcclusion;
    private float rightEyeOcclusion;
    private float noseOcclusion;
    private float mouseOcclusion;
    private float leftContourOcclusion;
    private float rightContourOcclusion;
    private float chinOcclusion;
    private int pitch;
    private int yaw;
    private int roll;

    public float getBlur() {
        return blur;
    }

    public int getMinIllum() {
        return minIllum;
    }

    public int getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public int getRoll() {
        return roll;
    }
}
