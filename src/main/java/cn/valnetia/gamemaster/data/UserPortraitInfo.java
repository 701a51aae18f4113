/*
 * Holds a user portrait's name, description and list of matching portraits, and moves that data
 * between memory, a protobuf file and JSON. save serializes the fields into a
 * PortraitProto.PortraitSet and writes the bytes to the data file "user_portrait". load reads
 * those bytes back and rebuilds an instance through the private protobuf constructor. It returns
 * null when nothing is read or parsing fails.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import cn.valnetia.gamemaster.pb.PortraitProto;

public class UserPortraitInfo {
    /**
     * Static, so Gson leaves it out of toJson output; it names the one data file that every
     * instance reads and writes.
     */
    private static final String portraitFileName = "user_portrait";
    @SerializedName("portraitName")
    private final String portraitName;
    @SerializedName("portraitDescription")
    private final String portraitDescription;
    @SerializedName("allMatchPortraits")
    private final List<UserPortrait> allMatchPortraits;

    public UserPortraitInfo(String portraitName, String portraitDescription, List<UserPortrait> allMatchPortraits) {
        this.portraitName = portraitName;
        this.portraitDescription = portraitDescription;
        this.allMatchPortraits = allMatchPortraits;
    }

    private UserPortraitInfo(@NonNull PortraitProto.PortraitSet pb) {
        this(pb.getPortraitName(), pb.getPortraitDescription(), parseAllMatchPortraits(pb));
    }

    /**
     * Copies each protobuf item into a UserPortrait. The result is always a non-null list, empty
     * when the set has none, so an instance from load can be saved again.
     */
    private static List<UserPortrait> parseAllMatchPortraits(@NonNull PortraitProto.PortraitSet pb) {
        List<PortraitProto.UserPortrait> list = pb.getAllMatchPortraitsList();
        List<UserPortrait> result = new ArrayList<>();
        for (PortraitProto.UserPortrait item : list) {
            result.add(new UserPortrait(item.getPortraitName(), item.getPortraitDescription()));
        }
        return result;
    }

    @Nullable
    public List<UserPortrait> getAllMatchPortraits() {
        return allMatchPortraits;
    }

    public String getPortraitDescription() {
        return portraitDescription;
    }

    public String getPortraitName() {
        return portraitName;
    }

    /**
     * Iterates allMatchPortraits directly, so the list must be non-null before save() is called.
     * The portrait name, its description and the list items are written here.
     */
    private byte[] serialize() {
        PortraitProto.PortraitSet.Builder pb = PortraitProto.PortraitSet.newBuilder();
        // A null name or description is skipped rather than set, since generated protobuf setters
        // reject null.
        if (portraitName != null) pb.setPortraitName(portraitName);
        if (portraitDescription != null) pb.setPortraitDescription(portraitDescription);
        for (UserPortrait item : allMatchPortraits) {
            PortraitProto.UserPortrait.Builder upb = PortraitProto.UserPortrait.newBuilder();
            upb.setPortraitName(item.getPortraitName());
            upb.setPortraitDescription(item.getPortraitDescription());
            pb.addMatchPortraitsItem(upb.build());
        }
        return pb.build().toByteArray();
    }

    public void save() {
        byte[] data = serialize();
        FileUtils.writeFile(
                AppDirectories.getDataFile(portraitFileName),
                data
        );
    }

    public static boolean deletePortraitFile() {
        // Returns the result of File.delete: false when the file is absent or cannot be removed.
        return AppDirectories.getDataFile(portraitFileName).delete();
    }

    public String toJson() {
        // Builds a new Gson on each call; output keys come from the SerializedName annotations.
        return new Gson().toJson(this);
    }

    @Nullable
    public static UserPortrait fromJson(@NonNull String json) {
        // Parses into a single UserPortrait through GsonUtils, not into a UserPortraitInfo.
        return GsonUtils.parseJson(json, UserPortrait.class);
    }

    @Nullable
    public static UserPortraitInfo load() {
        byte[] data = FileUtils.readFileBytesSafe(AppDirectories.getDataFile(portraitFileName));
        // No bytes read means no saved portrait, so null is returned without parsing.
        if (data == null) return null;
        try {
            PortraitProto.PortraitSet pb = PortraitProto.PortraitSet.parseFrom(data);
            return new UserPortraitInfo(pb);
        } catch (InvalidProtocolBufferException e) {
            DalvolinLog.error("", "", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "UserPortraitInfo{" +
                "portraitName='" + portraitName + '\'' +
                ", portraitDescription='" + portraitDescription + '\'' +
                ", allMatchPortraits=" + allMatchPortraits +
                '}';
    }
}
