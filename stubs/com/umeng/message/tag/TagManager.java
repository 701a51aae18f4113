// Stand-in for the Umeng push SDK: device tags; without the push service every request fails.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.List;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> list);
    }

    public void addTags(TCallBack callBack, String... tags) {
        callBack.onMessage(false, null);
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        callBack.onMessage(false, null);
    }

    public void getTags(TagListCallBack callBack) {
        callBack.onMessage(false, null);
    }
}
