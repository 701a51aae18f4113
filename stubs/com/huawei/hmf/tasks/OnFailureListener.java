// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
