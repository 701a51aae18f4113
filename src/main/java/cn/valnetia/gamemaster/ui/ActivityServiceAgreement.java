/*
 * Shows the service agreement from a bundled HTML asset in a WebView, choosing the Chinese or the
 * English file by the UI language. onCreate inflates the layout and calls loadAgreement, and
 * onDestroy passes the WebView to WebUrls.destroyWebView and drops the reference.
 */
package cn.valnetia.gamemaster.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

public class ActivityServiceAgreement extends ActivityBase {

    private WebView webView;

    /**
     * Returns true only when the asset was read and loaded. A missing asset manager or an
     * IOException gives false, and the IOException is logged. onCreate ignores the result.
     */
    private boolean loadAgreement() {
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.color_171B2B));
        WebUrls.setupWebView(webView, getApplicationContext());
        AssetManager asserts = getResources().getAssets();
        if (asserts == null) return false;
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            is = asserts.open(UiUtils.isChineseLanguage(this) ? "service_agreement.html" : "service_agreement_en.html");
            if (is != null) {
                reader = new InputStreamReader(is);
                // Reads through a 12 * 1024 = 12288-char buffer until the end of the asset.
                CharBuffer cb = CharBuffer.allocate(12 * 1024);
                StringBuilder sb = new StringBuilder();
                while (reader.read(cb) != -1) {
                    // Appends only the characters read in this pass, then clear rewinds the
                    // buffer. A 30000-character file therefore needs at least three passes.
                    sb.append(cb.array(), 0, cb.position());
                    cb.clear();
                }
                String f = sb.toString();
                // Loads the text with a null base URL, declared as utf-8 HTML.
                webView.loadDataWithBaseURL(null, f, "text/html", "utf-8", null);
                return true;
            }
        } catch (IOException e) {
            Logger.error("", "", e);
        } finally {
            // Both the stream and the reader are closed, and errors while closing are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // No Op
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // No Op
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        loadAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebUrls.destroyWebView(webView);
        webView = null;
    }
}
