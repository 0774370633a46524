package org.lanvalio.chaaps.fragments.openVidu.models;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

/**
 * A provider invited to a telemed session (the session's "providers" list). The JSON keys are the
 * field names.
 */
public class TeleMProvider implements Serializable, Cloneable {
    public String id;
    public String name;
    public String phone;
    public String email;

    public TeleMProvider(String id, String name, String phone, String email) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    /**
     * All fields are immutable Strings, so the shallow copy shares nothing mutable.
     */
    @Override
    public TeleMProvider clone() {
        try {
            return (TeleMProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: the class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return TextUtils.getValidText(name);
    }
}
