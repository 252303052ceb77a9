/*
 * Compile-only stand-in for the Microsoft VM's com.ms.security.PolicyEngine.
 * It is kept off the run-time class path: NetworkUtilities calls it only on
 * the Microsoft VM, and on any current VM takes its other path.
 */
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID permission) {
        throw new SecurityException("Microsoft VM only");
    }
}
