package org.lanvalio.chaaps.fragments.provider.room.utils;

/**
 * Enum class for specify the session type
 */
public enum SessionTypeEnum {
    INSTANT_SESSION, SCHEDULE_SESSION;

    /**
     * @param sessionTypeEnum - enum for matching with current session type
     * @return - true - successfully matched, else false
     */
    public boolean equals(SessionTypeEnum sessionTypeEnum) {
        // This overloads equals and does not override Object.equals. It is identity comparison,
        // and null gives false.
        return sessionTypeEnum != null && this == sessionTypeEnum;
    }

}
