/*
 * Paging helpers. getTotal formats a "shown/total" counter from pagination meta. A single shared
 * instance remembers the limit and count from the last setPaginationMeta call, so
 * isNotValidNextPage can tell whether a page lies past the end. That stored state belongs to
 * whichever list last set it.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;

public class PaginationUtil {
    private int pageLimit = 0;
    private int totalRecords = 0;
    private static PaginationUtil instance = new PaginationUtil();

    public static PaginationUtil getInstance() {
        return instance;
    }

    /**
     * Example with limit 10 and count 35: page "2" gives showing 20 < 35, so the result is
     * "20/35"; page "4" gives 40 ≥ 35, so it is "35/35". A null meta gives "0". Any exception is
     * logged, and the text is still built from whatever suffix holds at that point.
     */
    public static String getTotal(PaginationMetaModel meta) {
        String total = "0";
        if (meta != null) {
            String suffix = "";
            try {
                int page = TextUtils.getIntegerValue(meta.page);
                suffix = meta.count + "";
                int showing = page * meta.limit;
                if (showing < meta.count) {
                    suffix = showing + "";
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            total = suffix + "/" + meta.count + "";
        }
        return total;
    }


    public void setPaginationMeta(PaginationMetaModel paginationMetaModel) {
        // A null meta leaves the previously stored limit and count in place.
        if (isValidMeta(paginationMetaModel)) {
            pageLimit = paginationMetaModel.limit;
            totalRecords = paginationMetaModel.count;
        }
    }

    //checking valid page
    public boolean isNotValidNextPage(int page) {
        // A stored total of 0 never blocks a page. With limit 10 and total 35, page 4 gives 40 ≥
        // 35 and returns true, while page 3 gives 30 < 35 and returns false.
        return (totalRecords != 0 &&  page * pageLimit >= totalRecords);
    }
    public boolean isValidPage(PaginationMetaModel paginationMetaModel) {
        // Besides a null meta, this rejects the page string "0". page must be non-null whenever
        // meta is non-null.
        return (isValidMeta(paginationMetaModel) && (!paginationMetaModel.page.equals("0")));
    }

    public boolean isValidMeta(PaginationMetaModel paginationMetaModel) {
        return (paginationMetaModel != null);


    }
}
