// Stand-in for the Umeng push SDK: the tag request result.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
    }
}
