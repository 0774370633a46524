/*
 * Value object for a participant identified by phone and email, so it can be compared, hashed and
 * copied. equals checks each field through TextUtils.areTwoStringEqual. hashCode, getPhone and
 * getEmail all pass each field through TextUtils.getValidText, while the public fields keep the
 * raw values as assigned.
 */
package org.lanvalio.chaaps.fragments.openVidu.models;

import org.lanvalio.chaaps.util.TextUtils;

public class TeleMParticipants implements Cloneable {
    public String phone;
    public String email;

    public TeleMParticipants(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TeleMParticipants) {
            return TextUtils.areTwoStringEqual(this.phone, ((TeleMParticipants) obj).phone)
                    && TextUtils.areTwoStringEqual(this.email, ((TeleMParticipants) obj).email);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Multiplying the phone hash by 31 keeps a pair from usually hashing the same as the pair
        // with phone and email swapped.
        return 31 * TextUtils.getValidText(phone).hashCode() + TextUtils.getValidText(email).hashCode();
    }

    @Override
    public TeleMParticipants clone() {
        try {
            // A shallow copy is enough here because both fields are immutable Strings.
            TeleMParticipants clone = (TeleMParticipants) super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getPhone() {
        return TextUtils.getValidText(phone);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }
}
