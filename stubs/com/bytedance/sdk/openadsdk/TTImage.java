// Stand-in for the Pangle (ByteDance) ad SDK: an ad image.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    boolean isValid();

    String getImageUrl();
}
