/*
 * Gson-mapped holder for a GPU initialization report, filled from the JSON keys "GPU" and
 * "GPU_NAME"; @Keep keeps it from being stripped or renamed.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.reporter;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class InitResult {

    /**
     * gpu 初始化结果
     */
    @SerializedName(value = "GPU")
    public String GPU;

    /**
     * gpu name
     */
    @SerializedName(value = "GPU_NAME")
    public String GPU_NAME;
}
