package com.brisario.faceauth;

import android.app.Activity;
import android.os.Bundle;

/**
 * The face (liveness) check screen that RealNameAuthDialog starts for result
 * (REQUEST_CODE_FACE_AUTH). The recogniser SDK that runs the check is not on this phone, so the
 * check answers as that SDK's stand-in: no live face verified (RESULT_CANCELED, no result data).
 */
public class ActivityFaceAuth extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
