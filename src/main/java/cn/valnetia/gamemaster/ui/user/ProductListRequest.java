/*
 * Runs one blocking GET for a channel's product list on whatever thread calls run, then calls the
 * callback after the connection is closed. The callback receives the HTTP code and the parsed
 * list. A code of -1 means no response code was obtained, and a null list means the status was not
 * 200 or reading or parsing failed.
 */
package cn.valnetia.gamemaster.ui.user;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.business.ProductQuery;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.intf.ProductList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pay server's product list for a channel (GET /pay/products?channel=&lt;platform&gt;) on the
 * thread that runs it, and hands the HTTP code and the list read to the callback.
 */
class ProductListRequest implements Runnable {

    private static final String TAG = "DalvolinPay";

    @NonNull
    private final String platform;
    @NonNull
    private final ServerAddress server;
    @NonNull
    private final ProductQuery.Callback callback;

    ProductListRequest(@NonNull String platform, @NonNull ServerAddress server, @NonNull ProductQuery.Callback callback) {
        this.platform = platform;
        this.server = server;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays -1 when building the URL, opening the connection or getting the status throws.
        int resultCode = -1;
        ProductList productList = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(server.scheme, server.host, server.port, "/pay/products?channel=" + platform);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // This call performs the request; with the 10 s timeouts set above, it throws after
            // ten seconds without a connection or data.
            resultCode = connection.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                try (JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream()))) {
                    productList = ProductList.parse(reader);
                }
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a parse failure is logged and still reaches the
            // callback instead of ending the thread.
            DalvolinLog.warn(TAG, "product list query failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs whether the request succeeded or failed with an IOException or RuntimeException; a
        // failed parse reaches it as code 200 with a null list.
        callback.onProductList(resultCode, productList);
    }
}
