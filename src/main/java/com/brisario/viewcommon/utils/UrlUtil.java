/*
 * Appends a client_version query parameter to a URL string, placing it before any fragment.
 */
package com.brisario.viewcommon.utils;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.RegionUtils;

public class UrlUtil {

  /**
   * 给Url拼加客户端版本参数
   */
  @NonNull
  public static String appendClientVersion(@NonNull String url) {
    final String v = RegionUtils.getClientVersion(AppContextProvider.getAppContext());
    // A blank version leaves the URL unchanged.
    if (v.trim().isEmpty()) {
      return url;
    }
    // 开始将 urlString 以字符串的形式，最终输出到字符串缓冲区，以便拼加参数
    // 参数需拼加在片段（#...）之前
    final int hash = url.indexOf('#');
    // Example: /p?a=1#top with version 1.2 becomes /p?a=1&client_version=1.2#top, and /p becomes
    // /p?client_version=1.2.
    final String base = hash >= 0 ? url.substring(0, hash) : url;
    final String fragment = hash >= 0 ? url.substring(hash) : "";
    StringBuilder builder = new StringBuilder(base);
    if (base.contains("?")) { // 已经有其它参数
      // 结尾没有 & 和 ?，需要加 &
      if (!base.endsWith("&") && !base.endsWith("?")) {
        builder.append("&");
      }
    } else {
      builder.append("?");
    }
    builder.append("client_version=").append(v).append(fragment);
    return builder.toString();
  }
}
