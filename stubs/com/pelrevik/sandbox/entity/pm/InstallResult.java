// Stand-in for the sandbox engine (com.pelrevik.sandbox): the outcome of installing a package into the space.
package com.pelrevik.sandbox.entity.pm;

public class InstallResult {
    public boolean success;
    public String packageName;
    public String msg;

    public InstallResult installError(String msg) {
        this.msg = msg;
        this.success = false;
        return this;
    }
}
