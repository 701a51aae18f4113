// Stand-in for the Honor ID SDK: called with a task's result.
package com.hihonor.cloudservice.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
