/*
 * Stand-in for the phone's messaging extension NativeMMSSendRegister: the applications that send
 * MMS through the phone's own messaging. Here it keeps the set of registered application names.
 */
package com.sonyericsson.wma.extension;

import java.util.HashSet;
import java.util.Set;

public class NativeMMSSendRegister {

    private static NativeMMSSendRegister instance;

    private final Set<String> applications = new HashSet<String>();

    private NativeMMSSendRegister() {
    }

    public static synchronized NativeMMSSendRegister getInstance() {
        if (instance == null) {
            instance = new NativeMMSSendRegister();
        }
        return instance;
    }

    public synchronized void addNativeSendingApplication(String name) {
        applications.add(name);
    }

    public synchronized void removeNativeSendingApplication(String name) {
        applications.remove(name);
    }
}
