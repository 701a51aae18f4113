package com.bramelio.plugin.utils;

import com.bramelio.plugin.manager.route.dto.RequestParams;

import java.util.Map;
import java.util.TreeMap;

public class MerchantTools {

    /**
     * The order as "key=value" pairs joined by '&', keys in alphabetical order, empty values left
     * out — the form the pay server signs and reads.
     */
    public static String generatePreSignMessage(RequestParams params) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", params.appId);
        fields.put("mhtOrderAmt", params.mhtOrderAmt);
        fields.put("mhtOrderName", params.mhtOrderName);
        fields.put("mhtOrderNo", params.mhtOrderNo);
        fields.put("payChannelType", params.payChannelType);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (StringUtils.isBlank(field.getValue())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(field.getKey()).append('=').append(field.getValue());
        }
        return builder.toString();
    }
}
