package com.dalvolin.common.data;

import androidx.annotation.Nullable;

/**
 * 节点列表的下载：下载并解析完成后持有节点数据
 */
public abstract class NodeParser {

    /** The parsed node list; null until the download has finished. */
    @Nullable
    protected volatile byte[] result;

    /**
     * The node list the parser holds; null for no parser, or one that has not finished.
     */
    @Nullable
    public static byte[] getResult(@Nullable NodeParser parser) {
        return parser == null ? null : parser.result;
    }
}
