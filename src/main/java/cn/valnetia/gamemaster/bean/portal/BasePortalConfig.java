/*
 * Reads a JSON object string for subclasses: parse opens the top-level object, hands the reader to
 * parseParam once per remaining entry, then closes it. It records in a flag, read by
 * isDownLoadDataSuccess, whether all of that finished without an IOException.
 */
package cn.valnetia.gamemaster.bean.portal;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.Logger;

import java.io.IOException;
import java.io.StringReader;

/**
 * 解析Portal接口返回数据的基础类
 */
public abstract class BasePortalConfig {

    private boolean downLoadDataSuccess;

    public boolean isDownLoadDataSuccess() {
        return downLoadDataSuccess;
    }

    public void parse(@NonNull String content) {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(content));
            reader.beginObject();
            while (reader.hasNext()) {
                // Each parseParam call must consume one name and its whole value, or hasNext never
                // turns false.
                parseParam(reader);
            }
            reader.endObject();
            downLoadDataSuccess = true;
        } catch (IOException e) {
            downLoadDataSuccess = false;
            Logger.error("DalvolinData", "base portal config parse error", e);
        } finally {
            CommonUtils.close(reader);
        }
    }

    protected abstract void parseParam(JsonReader reader) throws IOException;
}
