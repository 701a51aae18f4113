/*
 * Static factory that returns a new MediaProjectionProvider for the activity and preprocessor.
 * Because that constructor replaces all frame observers, the provider from the latest call is the
 * only one that receives frames.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor.IPreprocessor;

public class ProviderFactory {

    /**
     * 生成数据提供源
     *
     * @param activity MediaProjectionProvider使用
     */
    @NonNull
    public static IProvider<Bitmap> create(@NonNull Activity activity,
                                           @Nullable IPreprocessor<Bitmap> preprocessor) {
        return new MediaProjectionProvider(activity, preprocessor);
    }
}
