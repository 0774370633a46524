/*
 * Calls back a caller by method name: invoke finds a public method on the caller's class that
 * takes two Object parameters and runs it with the caller itself and the response, logging any
 * failure instead of throwing.
 */
package org.lanvalio.chaaps.services;

import java.lang.reflect.Method;

import org.lanvalio.chaaps.util.Logger;

public class ServiceCallBack {
    Object caller;
    String method;

    public ServiceCallBack(Object caller, String method) {

        this.caller = caller;
        this.method = method;


    }

    public void invoke(Object response) {

        Class methodParams[] = new Class[]{Object.class, Object.class};
        Object arguments[] = new Object[]{caller, response};

        Class objClass = caller.getClass();

        try {
            Method mymethod = objClass.getMethod(method, methodParams);
            mymethod.invoke(caller, arguments);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
