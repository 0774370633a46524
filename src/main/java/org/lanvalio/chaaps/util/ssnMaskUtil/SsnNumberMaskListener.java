/*
 * Callback that receives the SSN value extracted by the mask listener.
 */
package org.lanvalio.chaaps.util.ssnMaskUtil;

public interface SsnNumberMaskListener {
    void passSsn(String ssn);
}
