/*
 * Holds real-name face-recognition settings that parseParam reads one key at a time from a
 * JsonReader: the provinces where recognition is forced, a sampling ratio and a notice text. Empty
 * or unknown keys have their value skipped so the reader stays aligned on the next name.
 * getProvince supplies province 11 when nothing was parsed.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 实名认证相关的配置 Bean类
 */
public class FaceRecognitionConfig extends BasePortalConfig {

    private static final int DEFAULT_FACE_RECOGNITION_PROVINCE = 11;
    private static final int DEFAULT_FACE_RECOGNITION_RATIO = 1;
    static final String KEY_FORCE_PROVINCE = "force_province";
    static final String KEY_RECOGNITION_NOTICE = "recognition_notice";
    static final String KEY_SAMPLING_RATIO = "sampling_ratio";

    /**
     * 强制人脸识别的省份
     */
    private final ArrayList<Integer> province = new ArrayList<>();
    /**
     *  采样率
     */
    private int samplingRatio = DEFAULT_FACE_RECOGNITION_RATIO;
    /**
     * 人脸识别提示信息
     */
    private String notice;

    public String getNotice() {
        return notice;
    }

    /**
     * When the list is empty, this adds DEFAULT_FACE_RECOGNITION_PROVINCE to the list itself. The
     * first call on an unparsed config therefore turns [] into [11], and that value stays in the
     * list. The live list is returned.
     */
    public ArrayList<Integer> getProvince() {
        if (province.isEmpty()) {
            province.add(DEFAULT_FACE_RECOGNITION_PROVINCE);
        }
        return province;
    }

    public int getSamplingRatio() {
        return samplingRatio;
    }

    @Override
    protected void parseParam(@NonNull JsonReader jsonReader) throws IOException {
        String keyName = jsonReader.nextName();
        if (TextUtils.isEmpty(keyName)) {
            jsonReader.skipValue();
            return;
        }

        switch (keyName) {
            case KEY_RECOGNITION_NOTICE:
                this.notice = JsonStrings.readString(jsonReader);
                return;
            case KEY_FORCE_PROVINCE:
                // The value arrives as a string and is handed to parseIntList together with the
                // province list that receives the integers.
                StringListUtils.parseIntList(
                        JsonStrings.readString(jsonReader), province);
                return;
            case KEY_SAMPLING_RATIO:
                // DEFAULT_FACE_RECOGNITION_RATIO (1) is passed as the fallback for text that can't
                // be parsed.
                this.samplingRatio = UiUtils.parseIntOrDefault(
                        JsonStrings.readString(jsonReader), DEFAULT_FACE_RECOGNITION_RATIO);
                return;
            default:
                jsonReader.skipValue();
                break;
        }
    }

    @Override
    public String toString() {
        return "FaceRecognitionConfig{" +
                "province=" + province +
                ", samplingRatio=" + samplingRatio +
                ", notice='" + notice + '\'' +
                '}';
    }
}
