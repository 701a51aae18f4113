/*
 * Reads the bundled country_code.json asset and turns it into CountryCodeRecord objects with Gson.
 * It sets each record's language and initial, then sorts the list by the record's own ordering. A
 * null context, a read failure or malformed JSON yields an empty list instead of an exception.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryCodeManager {

    private static String TAG = "CountryCodeManager";

    @NonNull
    public static ArrayList<CountryCodeRecord> loadRecords(Context context, boolean zhLanguage) {
        final ArrayList<CountryCodeRecord> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        try {
            byte[] byteData = readCountryCodeJson(context);
            // The bytes are decoded with the platform default charset.
            String jsonStr = new String(byteData);
            Gson gson = new Gson();

            try {
                Type type = new TypeToken<List<CountryCodeRecord>>(){}.getType();
                result.addAll((ArrayList)gson.fromJson(jsonStr, type));
                for (int i = 0; i < result.size(); ++i) {
                    // Gson fills the fields by name, and zhLanguage and initial are set here. This
                    // must happen before sorting, because compareTo reads zhLanguage.
                    result.get(i).setLanguageAndInitial(zhLanguage);
                }
                Collections.sort(result, new Comparator() {
                    @Override
                    public int compare(Object lhsObj, Object rhsObj) {
                        CountryCodeRecord lhs = (CountryCodeRecord) lhsObj;
                        CountryCodeRecord rhs = (CountryCodeRecord) rhsObj;
                        return lhs.compareTo(rhs);
                    }
                });
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }

        } catch (IOException ex) {
            Log.e(TAG, "Parse country code json file error");
        }
        return result;
    }

    private static byte[] readCountryCodeJson(@NonNull Context context) throws IOException {
        InputStream is = null;
        try {
            is = FileUtils.openAsset(context, "country_code.json");
            // The buffer starts at 12 KiB and grows as needed, and the stream is copied in 1 KiB
            // chunks until read returns -1.
            final ByteArrayOutputStream bOut = new ByteArrayOutputStream(3 * 4096);
            byte[] buf = new byte[1024];
            try {
                int size;
                while ((size = is.read(buf)) != -1) {
                    bOut.write(buf, 0, size);
                }
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns every copied byte.
                CommonUtils.closeQuietly(bOut);
            }
            return bOut.toByteArray();
        } finally {
            CommonUtils.closeQuietly((Closeable) is);
        }
    }
}
