/*
 * Downloads the tool-centre entrances as JSON and parses them with Gson. A good answer replaces
 * the kept list. After every load it notifies AccelStateManager, whose observers the tool pages
 * register before they call start. A failed, empty or malformed answer keeps the earlier list but
 * still notifies, so waiting pages apply the kept data again.
 */
package cn.valnetia.gamemaster.gametools.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.AccelStateManager;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.AppContextHelper;

/**
 * Loads the tool-centre entrances from the portal and keeps the last list. Every finished load,
 * good or not, is told to {@link AccelStateManager}'s observers.
 */
public class ToolEntranceRepository extends ConfigDownloader {

    /**
     * The list is replaced whole, so readers on other threads see either the old list or the new
     * one.
     */
    private static volatile List<ToolEntrance> entrances = Collections.emptyList();

    private ToolEntranceRepository(@NonNull DownloadRequest request) {
        super(request);
    }

    @NonNull
    @Override
    protected String getId() {
        return "tool_entrances";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "tools/entrances";
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        // A body of two bytes or fewer, such as "[]", is skipped without parsing.
        if (configResponse != null && configResponse.getDataSize() > 2) {
            try {
                EntranceList list = new Gson().fromJson(new String(configResponse.getData()), EntranceList.class);
                if (list != null && list.entrances != null) {
                    // An answer without an "entrances" key leaves the earlier list in place rather
                    // than clearing it.
                    entrances = Collections.unmodifiableList(new ArrayList<>(list.entrances));
                }
            } catch (JsonSyntaxException e) {
                printDebugLog("bad tool entrances: " + e.getMessage());
            }
        }
        // This runs outside the parse branch, so failures notify too. AccelStateManager hands the
        // call to the main thread.
        AccelStateManager.getInstance().notifyStateChanged();
    }

    public static void start(@NonNull Context context) {
        new ToolEntranceRepository(AppContextHelper.createDownloadRequest(context)).execute(null);
    }

    /**
     * The entrances of the last good load, in portal order; empty before one.
     */
    @NonNull
    public static List<ToolEntrance> getEntrances() {
        return entrances;
    }

    private static class EntranceList {
        @SerializedName("entrances")
        private List<ToolEntrance> entrances;
    }
}
