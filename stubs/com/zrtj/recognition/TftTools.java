// Stand-in for the zrtj recogniser (native ncnn models that read the auto-chess board and shop from a
// screenshot): not on this phone, so models do not load and no frame is recognised.
package com.zrtj.recognition;

public class TftTools {

    private static final TftTools instance = new TftTools();

    public static TftTools getInstance() {
        return instance;
    }

    public float[] getDetectConfig(float iouConfidence, float confidence) {
        return new float[]{iouConfidence, confidence};
    }

    public boolean initialize(String param, String model, String idName, String paramShopCard, String modelShopCard,
                              String idNameShopCard, float[] detectConfig, boolean useGpu) {
        return false;
    }

    /** The recognised pieces as JSON; null: nothing recognised. */
    public String ChequerRecognize(byte[] rgb, int width, int height, int flags) {
        return null;
    }

    /** The recognised shop cards as JSON; null: nothing recognised. */
    public String ShopCardRecognize(byte[] rgb, int width, int height, int flags) {
        return null;
    }

    public String GetInferenceDevice() {
        return "none";
    }
}
