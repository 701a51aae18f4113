/*
 * Immutable name/value pair for one HTTP request field; toString renders it as RequestProperty
 * [field=..., newValue=...].
 */
package com.dalvolin.common.net;

/**
 * HTTP请求的属性
 */
public class RequestProperty {

    public final String fieldName;  // 字段名
    public final String newValue;   // 字段值

    public RequestProperty(String field, String newValue) {
        this.fieldName = field;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return new StringBuilder(512).append("RequestProperty [field=").
                append(fieldName).append(", newValue=").append(newValue).append(']').toString();
    }

}
