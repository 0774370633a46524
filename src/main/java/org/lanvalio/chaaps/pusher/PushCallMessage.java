/*
 * Serializable holder for a call push's title, body and type text.
 */
package org.lanvalio.chaaps.pusher;

import java.io.Serializable;

public class PushCallMessage implements Serializable {
    private static final long serialVersionUID = 1002L;
    public String title, body, type;
}
