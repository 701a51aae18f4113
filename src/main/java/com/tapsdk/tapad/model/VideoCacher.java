/*
 * Caches the first video of an ad's material on local storage and records where it ended up on
 * that ad. `cacheVideo` builds an Observable whose subscribe step either reuses an existing cached
 * file or downloads the video synchronously with OkHttp and hands the bytes to `FileCache`. Each
 * outcome emits a path string, with an empty string standing for "no cached video". A `map` step
 * then writes that string into the same `AdInfo` and passes the ad on. The blocking download runs
 * on whatever thread subscribes.
 */
package com.tapsdk.tapad.model;

import com.tapsdk.tapad.internal.cache.FileCache;
import com.tapsdk.tapad.internal.utils.CacheDirUtils;
import com.tapsdk.tapad.internal.utils.FileNameUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoCacher {

    // 最大视频文件大小 100MB
    private static final double MAX_VIDEO_SIZE = 1024 * 1024 * 100;
    /**
     * Nothing runs until subscription, and each subscription repeats the cache check and possible
     * download.
     */
    public Observable<AdInfo> cacheVideo(final AdInfo adInfo) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                TapADLogger.d("CacheVideo Begin to cache video");
                // Ads with no material, with material type 1, or with an empty video list skip
                // caching and get an empty path.
                if (adInfo.materialInfo != null && adInfo.materialInfo.materialType != 1 && adInfo.materialInfo.videoInfoList.size() != 0) {
                    // Only the first video entry is considered, even when the list holds several.
                    String videoUrl = adInfo.materialInfo.videoInfoList.get(0).videoUrl;
                    String name = FileNameUtils.getFileName(videoUrl);
                    TapADLogger.d("CacheVideo  cache file name:" + name);
                    // This is a substring test on the derived file name, so "clip.mp4" is cached
                    // while "clip.webm" is refused.
                    if (name.contains("mp4")) {
                        String directory = CacheDirUtils.getCacheDirectory(videoUrl);
                        String absolutePath = FileCache.getCachedPath(directory, name);
                        TapADLogger.e("CacheVideo check cache exists result:" + absolutePath);
                        // An empty result from the cache lookup counts as a miss; any other value
                        // is emitted as-is with no network request.
                        if (absolutePath.length() > 0) {
                            observableEmitter.onNext(absolutePath);

                        } else {
                            // A fresh client is built for every download.
                            OkHttpClient client = new OkHttpClient.Builder().build();
                            Request request = new Request.Builder().url(videoUrl).build();

                            // Try-with-resources closes the response, and with it the body stream,
                            // once saving finishes or fails.
                            try (Response response = client.newCall(request).execute()) {
                                if (response.isSuccessful() && response.body() != null) {

                                    // The header is in bytes and is
                                    // compared with 104857600 (100MB). A missing header leaves the
                                    // size at 0, so the download is refused.
                                    String contentLength = response.header("Content-Length");
                                    double sizeBytes = 0.0;
                                    if (contentLength != null) {
                                        // A non-numeric header throws here and lands in the
                                        // Throwable handler below, which emits an empty path.
                                        sizeBytes = Double.parseDouble(contentLength);
                                    }
                                    // For example, 52428800 (50MB) is accepted, while 0 or
                                    // 104857601 is rejected.
                                    if (sizeBytes <= 0 || sizeBytes > MAX_VIDEO_SIZE) {
                                        TapADLogger.e("CacheVideo fail content length is " + (sizeBytes == 0 ? 0 : "too large"));
                                        observableEmitter.onNext("");
                                    } else {
                                        try {
                                            // The whole body is read into memory before saving, so
                                            // the size cap also bounds memory use.
                                            String cachePath = FileCache.save(response.body().bytes(), directory, name);
                                            TapADLogger.e("CacheVideo Cache success");
                                            observableEmitter.onNext(cachePath);
                                        } catch (IOException e) {
                                            TapADLogger.e("CacheVideo Cache fail " + e);
                                            observableEmitter.onNext("");
                                        }
                                    }
                                } else {
                                    TapADLogger.e("CacheVideo failed to download file:");
                                    observableEmitter.onNext("");
                                }
                                observableEmitter.onComplete();
                            } catch (Throwable e) {
                                observableEmitter.onNext("");
                                observableEmitter.onComplete();
                            } finally {
                                observableEmitter.onNext("");
                                observableEmitter.onComplete();
                            }
                            return;
                        }
                    } else {
                        TapADLogger.e("CacheVideo Cache fail This File doesn't support cache");
                        observableEmitter.onNext("");
                    }
                } else {
                    observableEmitter.onNext("");
                }
                observableEmitter.onComplete();

            }
        }).map(new Function<String, AdInfo>() {
            @Override
            public AdInfo apply(String s) throws Exception {
                // This mutates the captured ad in place, so the caller's own `AdInfo` instance
                // receives the path.
                AdInfo adInfo1 = adInfo;
                adInfo1.cachedVideoUri = s;
                return adInfo1;
            }
        });
    }
}
