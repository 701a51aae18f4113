/*
 * Immutable record of a user's level, permanent and temporary growth values, level validity time
 * and total months. It can be built directly, parsed from JSON using the @SerializedName keys, or
 * read from a protobuf LevelGrowth message kept in the app data file named by USER_LEVEL_FILE.
 * saveToFile writes all five values as that message and loadFromFile reads them back through the
 * private constructor. equals compares the same five values.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.pb.PortraitProto.LevelGrowth;

import com.google.gson.annotations.SerializedName;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 用户等级相关数据
 */
public class UserLevelData {

    /** 本地存储文件 */
    private static final String USER_LEVEL_FILE = "user_level_data_file";

    /** [int]等级 */
    @SerializedName("level")
    private final int level;

    /** [int]永久成长值 */
    @SerializedName("permanentGrowthValue")
    private final int permanentGrowthValue;

    /** [int]临时成长值 */
    @SerializedName("temporaryGrowthValue")
    private final int temporaryGrowthValue;

    /** 用户当前等级有效期 */
    @SerializedName("levelValidTime")
    private final long levelValidTime;

    /** [int]总月数 */
    @SerializedName("totalMonth")
    private final int totalMonth;

    /**
     * 构造
     *
     * @param level                 等级
     * @param permanentGrowthValue  永久成长值
     * @param temporaryGrowthValue  临时成长值
     * @param levelValidTime        用户当前等级有效期
     * @param totalMonth            总月数
     */
    public UserLevelData(int level,
                         int permanentGrowthValue,
                         int temporaryGrowthValue,
                         long levelValidTime,
                         int totalMonth) {
        this.level = level;
        this.permanentGrowthValue = permanentGrowthValue;
        this.temporaryGrowthValue = temporaryGrowthValue;
        this.levelValidTime = levelValidTime;
        this.totalMonth = totalMonth;
    }

    /**
     * 从 protobuf 对象构造
     *
     * @param levelGrowth   protobuf 对象
     */
    private UserLevelData(@NonNull LevelGrowth levelGrowth) {
        // Passes the LevelGrowth getters to the public constructor in its parameter order: level,
        // permanent growth, temporary growth, valid time, total months.
        this(
                levelGrowth.getLevel(),
                levelGrowth.getPermanentGrowthValue(),
                levelGrowth.getTemporaryGrowthValue(),
                levelGrowth.getLevelValidTime(),
                levelGrowth.getTotalMonth()
        );
    }

    /**
     * 删除用户等级相关数据文件
     *
     * @return  {@link java.io.File#delete} 的返回值
     */
    public static boolean deleteFile() {
        // Returns the result of File.delete, which is false when nothing was removed.
        return AppDirectories.getDataFile(USER_LEVEL_FILE).delete();
    }

    /**
     * 从 JSON里构造 {@link UserLevelData}
     *
     * @param jsonInfo  {@link UserLevelData} 的JSON格式字符串
     * @return  返回构造的 {@link UserLevelData} 对象，可能为null
     */
    @Nullable
    public static UserLevelData fromJson(@NonNull String jsonInfo) {
        // The JSON keys must match the @SerializedName values on the fields. Parsing is left to
        // GsonUtils.parseJson, and the result may be null.
        return GsonUtils.parseJson(jsonInfo, UserLevelData.class);
    }

    /**
     * 从文件里读取数据，如果不可读或格式有问题，则返回null
     *
     * @return  返回读到的对象；失败则返回null
     */
    @Nullable
    public static UserLevelData loadFromFile() {
        // A null read returns null without any attempt to parse.
        byte[] data = FileUtils.readFileBytesSafe(AppDirectories.getDataFile(USER_LEVEL_FILE));
        if (data == null) {
            return null;
        }
        try {
            // Bytes that are not a valid LevelGrowth message are logged and produce null instead
            // of an exception.
            LevelGrowth levelGrowth = LevelGrowth.parseFrom(data);
            return new UserLevelData(levelGrowth);
        } catch (InvalidProtocolBufferException e) {
            DalvolinLog.error("", "", e);
            return null;
        }
    }

    /**
     * 生成等级数据的protobuf字节码
     *
     * @return  返回生成的字节码
     */
    private byte[] toProtoBytes() {
        // All five fields are set explicitly, mirroring the five values the protobuf constructor
        // reads back.
        final LevelGrowth.LevelGrowthBuilder builder = LevelGrowth.newBuilder();
        builder.setLevel(level);
        builder.setPermanentGrowthValue(permanentGrowthValue);
        builder.setTemporaryGrowthValue(temporaryGrowthValue);
        builder.setLevelValidTime(levelValidTime);
        builder.setTotalMonth(totalMonth);

        return builder.build().toByteArray();
    }

    /**
     * 获取等级
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取用户当前等级有效期
     */
    public long getLevelValidTime() {
        return levelValidTime;
    }

    /**
     * 获取永久成长值
     */
    public int getPermanentGrowthValue() {
        return permanentGrowthValue;
    }

    /**
     * 获取临时成长值
     */
    public int getTemporaryGrowthValue() {
        return temporaryGrowthValue;
    }

    /**
     * 获取总月数
     */
    public int getTotalMonth() {
        return totalMonth;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserLevelData)) {
            return false;
        }
        final UserLevelData another = (UserLevelData) obj;
        // Two objects are equal only when all five stored values match exactly.
        return another.level == level
                && another.temporaryGrowthValue == temporaryGrowthValue
                && another.permanentGrowthValue == permanentGrowthValue
                && another.totalMonth == totalMonth
                && another.levelValidTime == levelValidTime;
    }

    /**
     * 把当前的内容保存到文件，覆盖原有内容
     */
    public void saveToFile() {
        byte[] data = toProtoBytes();
        // Overwrites the previous file content with the current five values.
        FileUtils.writeFile(AppDirectories.getDataFile(USER_LEVEL_FILE), data);
    }
}
