/*
 * Compile-only stand-in for the Microsoft VM's com.ms.util.SystemVersionManager.
 * jvm calls it only after Class.forName finds it, which on any current VM fails.
 */
package com.ms.util;

import java.util.Properties;

public class SystemVersionManager {

    public static Properties getVMVersion() {
        throw new UnsupportedOperationException("Microsoft VM only");
    }
}
