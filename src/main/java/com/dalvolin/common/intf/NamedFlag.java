/*
 * Immutable pair of a name and a boolean flag. Both fields are final and are set only in the
 * constructor.
 */
package com.dalvolin.common.intf;

import androidx.annotation.NonNull;

public class NamedFlag {

    private final String name;

    private final boolean enabled;

    public NamedFlag(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
