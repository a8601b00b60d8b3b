package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One notification subscription of the user: its type and whether it is on.
 */
public class NotificationInfo implements Serializable {
    private String Type;
    private boolean Enabled;

    /**
     * Leaves Type null and Enabled false until deserialization fills them.
     */
    public NotificationInfo() {
    }

    public NotificationInfo(String type, boolean enabled) {
        Type = type;
        Enabled = enabled;
    }

    public String getType() {
        return Type;
    }

    public boolean isEnabled() {
        return Enabled;
    }

    public void setEnabled(boolean enabled) {
        Enabled = enabled;
    }
}
