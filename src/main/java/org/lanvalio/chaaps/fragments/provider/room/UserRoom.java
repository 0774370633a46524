/*
 * Plain data holder with a single public name field.
 */
package org.lanvalio.chaaps.fragments.provider.room;

public class UserRoom {
    public String name;

}
