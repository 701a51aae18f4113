/*
 * Shows a service or privacy agreement in a WebView. onCreate reads an intent extra naming the
 * document, has loadAgreement load the matching HTML asset, and then sets the title. loadAgreement
 * finds and sets up the WebView, picks the English or default asset by locale, reads it into one
 * string and loads it into the view. onDestroy releases the view.
 */
package cn.valnetia.gamemaster.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

public class ActivityAgreement extends ActivityBase {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        // The extra selects both the asset and the title; only "service" and "privacy" are
        // matched, and any other value leaves the title as it was.
        String str = getIntent().getStringExtra("cn.valnetia.gamemaster.intent.from.which");
        loadAgreement(str);
        if(str.equals("service"))
            setTitle(R.string.activity_label_service_agreement);
        else if(str.equals("privacy"))
            setTitle(R.string.activity_label_privacy_agreement);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is handed to WebUrls.destroyWebView and the field cleared, so the activity
        // holds no reference after destruction.
        WebUrls.destroyWebView(webView);
        webView = null;
    }

    /**
     * Returns true only when an asset was opened, read and loaded; returns false when the
     * AssetManager or stream is null or an IOException is thrown.
     */
    private boolean loadAgreement(String from) {
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.color_game_1));
        Web.setWebView(webView);
        AssetManager am = getResources().getAssets();
        if (am == null)
            return false;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            String file = "";
            // Locale and document together pick one of four asset names; for example, an English
            // locale with "privacy" gives privacy_agreement_en.html.
            if(UiUtils.isEnglishLocale(this) && from.equals("service")) {
                file = "service_agreement_en.html";
            }else if(UiUtils.isEnglishLocale(this) && from.equals("privacy")) {
                file = "privacy_agreement_en.html";
            }else if(!UiUtils.isEnglishLocale(this) && from.equals("service")) {
                file = "service_agreement.html";
            }else if(!UiUtils.isEnglishLocale(this) && from.equals("privacy")) {
                file = "privacy_agreement.html";
            }
            is = am.open(file);
            if (is == null)
                return false;
            isr = new InputStreamReader(is);
            // The asset is read in chunks of up to 12288 chars until the end of the stream.
            CharBuffer cb = CharBuffer.allocate(12288);
            StringBuilder sb = new StringBuilder();
            while (isr.read(cb) != -1) {
                // flip() exposes the chars read so far, clear() readies the buffer for the next read.
                cb.flip();
                sb.append(cb);
                cb.clear();
            }
            String text = sb.toString();
            // The HTML goes in as a string with no base URL; it was already decoded by the
            // reader's default charset.
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and the reader are closed in separate try blocks, so a failure closing
            // one does not skip the other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
