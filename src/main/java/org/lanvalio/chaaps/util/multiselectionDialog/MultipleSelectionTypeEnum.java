/*
 * Names the kinds of multiple-selection lists; its equals overload tests identity with a non-null
 * argument.
 */
package org.lanvalio.chaaps.util.multiselectionDialog;

public enum MultipleSelectionTypeEnum
{
    DEMOGRAPHICS_RACE ,
    DEMOGRAPHICS_ETHNICITY,
    CONNECT_MESSAGE ;

    public boolean equals(MultipleSelectionTypeEnum mste)
    {
        return mste != null && mste == this ;
    }
}
