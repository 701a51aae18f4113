/*
 * Names the two schemes that chooseScheme draws between and isSchemeB tests for.
 */
package cn.valnetia.gamemaster.ui.facerecognition;

public final class FaceRecognitionConstants {
    // 人脸识别策略名称，方案B需要人脸识别
    public static final String SCHEME_A = "a";
    public static final String SCHEME_B = "b";
}
