// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hmf.tasks;

/** Called when a task has finished, either way. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
