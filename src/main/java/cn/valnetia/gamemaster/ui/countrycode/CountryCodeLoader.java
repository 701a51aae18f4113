/*
 * Reads the bundled country_code.json asset into memory, parses it with Gson into
 * CountryCodeRecord objects, lets each record set its language and initial, and returns them
 * sorted by the records' own compareTo. readAssetBytes copies the bytes and closes both streams.
 * loadCountryCodes handles a null context and logs read failures, returning an empty list in those
 * cases.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryCodeLoader {
    private static final String LOG_TAG = "Dalvolin";

    /**
     * The result is a fresh list. It is empty when context is null, when the parser returns null,
     * or when reading the asset throws IOException, which is logged. Runtime exceptions from
     * parsing are not caught here and reach the caller.
     */
    @NonNull
    public static ArrayList<CountryCodeRecord> loadCountryCodes(Context context, boolean isLanguageEN) {
        ArrayList<CountryCodeRecord> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        try {
            byte[] bytes = readAssetBytes(context);
            // The cast is unchecked because generic types are erased at runtime; the Type token
            // describes only the element type.
            @SuppressWarnings("unchecked")
            ArrayList<CountryCodeRecord> countryCodeRecordList
                    = (ArrayList<CountryCodeRecord>)GsonUtils.parseJsonType(new String(bytes), new TypeToken<List<CountryCodeRecord>>(){}.getType());
            if (countryCodeRecordList != null) {
                list.addAll(countryCodeRecordList);
                // Each record gets the language before sorting, so whatever setLanguageAndInitial
                // sets is in place when compareTo runs.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setLanguageAndInitial(isLanguageEN);
                }
                // The comparator only delegates to CountryCodeRecord.compareTo, so that method
                // alone decides the order.
                Collections.sort(list, new Comparator<CountryCodeRecord>() {
                    @Override
                    public int compare(CountryCodeRecord o1, CountryCodeRecord o2) {
                        return o1.compareTo(o2);
                    }
                });
            }
        } catch (IOException e) {
            DalvolinLog.error(LOG_TAG, "Parse country code json file error");
        }
        return list;
    }

    /**
     * Copies the whole asset through a 1 KB buffer into a stream pre-sized to 12 KB, which grows
     * if the file is larger. The input stream is closed in the outer finally even when openAsset
     * or a read throws.
     */
    private static byte[] readAssetBytes(@NonNull Context context) throws IOException {
        byte[] bytes;
        InputStream is = null;
        try {
            is = FileUtils.openAsset(context, "country_code.json");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(12 * 1024);
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = is.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, read);
                }
            } finally {
                CommonUtils.closeQuietly(byteStream);
            }
            // toByteArray is called after closeQuietly. Closing a ByteArrayOutputStream has no
            // effect, so the buffered bytes are still returned.
            bytes = byteStream.toByteArray();
        } finally {
            CommonUtils.closeQuietly(is);
        }
        return bytes;
    }
}
