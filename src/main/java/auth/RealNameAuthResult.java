package auth;

/**
 * The answer of the last face (liveness) verification, kept for the screen that started it
 * (request code RealNameAuthDialog.REQUEST_CODE_FACE_AUTH) to read in onActivityResult; null
 * while no verification has answered.
 */
public final class RealNameAuthResult {

    private static byte[] data;

    private RealNameAuthResult() {
    }

    public static byte[] getData() {
        return data;
    }

    /** Set by the face check screen (com.brisario.faceauth.ActivityFaceAuth) before it ends: the token, or null. */
    public static void setData(byte[] token) {
        data = token;
    }
}
