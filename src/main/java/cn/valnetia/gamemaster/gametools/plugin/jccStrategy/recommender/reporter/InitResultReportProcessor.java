/*
 * Parses a GPU initialization JSON string and posts one statistics event with the GPU result and
 * GPU name to the MainThread2 handler. The event goes out at most once while the static flag stays
 * set. Calls are ignored when the detector helper's useGpu flag is off, when the string is empty,
 * or when parsing yields null.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.reporter;

import android.text.TextUtils;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.NcnnDetectorHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.GsonUtils;

public class InitResultReportProcessor {

    private static boolean alreadyReport = false;

    public static void reportGpuInitResult(final String result) {
        if (alreadyReport) {
            return;
        }

        if (!NcnnDetectorHelper.useGpu) {
            return;
        }

        if (TextUtils.isEmpty(result)) {
            return;
        }

        InitResult initResult = GsonUtils.parseJson(result, InitResult.class);
        if (initResult == null) {
            return;
        }
        // The flag is set before posting, so a repeat call returns early even if the event has not
        // run yet. Earlier returns leave it false, so a later valid string can still report.
        alreadyReport = true;
        MainThread2.getHandler().post(() -> SensorsStatistic.trackEventWhenReady("recognition_int_result","func_name", "tft_chequer","init_result", initResult.GPU,"gpu_name",initResult.GPU_NAME));
    }
}
