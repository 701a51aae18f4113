/*
 * Holds one version string and a list of named, weighted schemes, and picks one scheme at random
 * in proportion to its score. The same parcel layout serves both for passing between components
 * and for file storage: saveTo marshals the writeToParcel output, and loadConfig unmarshals it
 * back through CREATOR into the Parcel constructor, which drops invalid schemes and duplicate
 * names. IntRandom lets selectScheme be driven by a supplied source of numbers instead of a new
 * Random.
 */
package cn.valnetia.gamemaster.abtest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.io.FileEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * AB Test 配置
 * 可以直接由 Portal 服务器返回，也可以存在于本地文件
 */
public class ABTestConfig implements Parcelable, Iterable<ABTestConfig.Scheme> {

    public interface IntRandom {
        int nextInt(int bound);
    }

    /**
     * AB Test 的方案
     */
    public static final class Scheme implements Parcelable {

        @NonNull
        private final String name;
        private final int score;

        public Scheme(@NonNull String name, int score) {
            // Names are stored lowercase, so equality, duplicate checks and the returned name all
            // treat "A" and "a" as the same scheme.
            this.name = name.toLowerCase();
            this.score = score;
        }

        @Nullable
        public static Scheme create(String name, int score) {
            // Returns null for a null or empty name or a negative score; the parcel-reading path
            // relies on this to skip bad entries.
            if (!TextUtils.isEmpty(name) && score >= 0) {
                return new Scheme(name, score);
            }
            return null;
        }

        @NonNull
        public String getName() {
            return name;
        }

        public int getScore() {
            return score;
        }

        @Override
        public boolean equals(Object rhs) {
            if (rhs == null) {
                return false;
            }
            if (rhs == this) {
                return true;
            }
            if (!(rhs instanceof Scheme)) {
                return false;
            }
            Scheme other = (Scheme) rhs;
            return (score == other.score) && name.equals(other.name);
        }

        @Override
        public String toString() {
            return String.format("", name, score);
        }

        /**
         * Mandatory to implement
         *
         * @return always 0
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(score);
        }

        public static final Parcelable.Creator<Scheme> CREATOR = new Parcelable.Creator<Scheme>() {

            @Override
            public Scheme createFromParcel(Parcel source) {
                String name = source.readString();
                int score = source.readInt();
                // May return null, unlike a usual creator, so callers must check the result, as
                // the ABTestConfig parcel constructor does.
                return Scheme.create(name, score);
            }

            @Override
            public Scheme[] newArray(int size) {
                return new Scheme[size];
            }
        };

    }

    private final String version;

    @NonNull
    private final List<Scheme> schemeList;

    public ABTestConfig(@NonNull String version) {
        this.version = version;
        this.schemeList = new ArrayList<>(3);
    }

    /**
     * 从本地文件加载配置
     * 失败时抛出异常。且该异常不必处理
     *
     * @param f 文件
     */
    @Nullable
    public static ABTestConfig loadConfig(@NonNull FileEntry f) throws IOException {
        ABTestConfig result;
        // Read errors propagate as IOException; the parcel is recycled in the finally block even
        // when unmarshalling fails.
        byte[] buffer = f.read();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);
            result = CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        // A file with no version, or whose schemes were all rejected, yields null rather than an
        // empty config.
        return (result.version == null || result.isEmpty()) ? null : result;
    }

    /**
     * Rejects a scheme whose lowercase name is already present, keeping the first one even if the
     * scores differ; returns whether the scheme was added.
     */
    boolean addScheme(@NonNull Scheme scheme) {
        for (Scheme s : schemeList) {
            if (s.getName().equals(scheme.getName())) {
                return false;
            }
        }
        this.schemeList.add(scheme);
        return true;
    }

    @NonNull
    String pickRandomSchemeName() {
        return selectScheme(new IntRandom() {

            @Override
            public int nextInt(int bound) {
                return new Random().nextInt(bound);
            }

        });
    }

    @NonNull
    String selectScheme(IntRandom r) {
        int totalScore = 0;
        for (Scheme t : schemeList) {
            totalScore += t.getScore();
        }
        if (totalScore <= 0) {
            return ABTestManager.SCHEME_NONE;
        }
        int pick = r.nextInt(totalScore) + 1;
        for (Scheme t : schemeList) {
            pick -= t.getScore();
            if (pick <= 0) {
                return t.getName();
            }
        }
        return ABTestManager.SCHEME_NONE;
    }

    @Override
    public boolean equals(Object rhs) {
        if (rhs == null) {
            return false;
        }
        if (rhs == this) {
            return true;
        }
        if (!(rhs instanceof ABTestConfig)) {
            return false;
        }
        ABTestConfig other = (ABTestConfig) rhs;
        // The order of schemes is ignored: the configs need the same size, the same version, and
        // every scheme of this config present in the other.
        if (other.schemeList.size() != this.schemeList.size()) {
            return false;
        }
        if (!CommonUtils.isEqual(this.version, other.version)) {
            return false;
        }
        for (Scheme t : schemeList) {
            if (!other.schemeList.contains(t)) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public List<Scheme> getSchemes() {
        // Returns the live list, so changes a caller makes alter this config directly.
        return schemeList;
    }

    public String getVersion() {
        return version;
    }

    public void saveTo(@NonNull FileEntry f) throws IOException {
        Parcel parcel = Parcel.obtain();
        OutputStream output = null;
        try {
            // The file holds exactly the writeToParcel layout, which loadConfig reads back.
            writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            output = f.openOutput();
            output.write(bytes);
        } finally {
            CommonUtils.closeQuietly(output);
            parcel.recycle();
        }
    }

    public boolean isEmpty() {
        return schemeList.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<Scheme> iterator() {
        return this.schemeList.iterator();
    }

    /**
     * 以字符串形式返回本对象
     * 仅用于调试，输出内所含字符尽量简单，避免在写入日志或控制台时产生问题
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32 + schemeList.size() * 16);
        sb.append("{\"");
        sb.append(version).append("\":{");
        for (Scheme scheme : schemeList) {
            sb.append(scheme.toString()).append(',');
        }
        // Overwrites the trailing comma left by the loop with the closing brace of the scheme map.
        sb.setCharAt(sb.length() - 1, '}');
        return sb.append('}').toString();
    }

    /**
     * Mandatory to implement
     *
     * @return always 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is the version, the scheme count, then name and score for each scheme. The
        // Parcel constructor reads in this exact order, and ABTestManager appends its selected
        // scheme after it.
        dest.writeString(version);
        dest.writeInt(schemeList.size());
        for (Scheme x : schemeList) {
            x.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<ABTestConfig> CREATOR = new Parcelable.Creator<ABTestConfig>() {

        @Override
        public ABTestConfig createFromParcel(Parcel source) {
            return new ABTestConfig(source);
        }

        @Override
        public ABTestConfig[] newArray(int size) {
            return new ABTestConfig[size];
        }
    };

    protected ABTestConfig(Parcel source) {
        this.version = source.readString();
        int schemeCount = source.readInt();
        // The count from the parcel only sizes the list; entries rejected by Scheme.create or
        // addScheme are skipped, so the resulting list may be shorter.
        this.schemeList = new ArrayList<>(schemeCount);
        for (int i = 0; i < schemeCount; ++i) {
            Scheme scheme = Scheme.CREATOR.createFromParcel(source);
            if (scheme != null) {
                addScheme(scheme);
            }
        }
    }

}
