/*
 * Mutable holder for paging fields, with a public clone for copying.
 */
package org.lanvalio.chaaps.util;

public class PaginationMetaModel implements Cloneable {

    public int count;
    public String page;
    public int current;
    public int limit;

    public PaginationMetaModel() {
    }

    /**
     * Shallow field copy. The page String is shared, but Strings are immutable, so the two copies
     * stay independent.
     */
    @Override
    public PaginationMetaModel clone() {
        try {
            return (PaginationMetaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
