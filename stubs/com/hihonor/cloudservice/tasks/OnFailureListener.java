// Stand-in for the Honor ID SDK: called with a task's failure.
package com.hihonor.cloudservice.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
