/*
 * Compile-only stand-in for the Microsoft VM's com.ms.security.PermissionID.
 */
package com.ms.security;

public class PermissionID {

    public static final PermissionID SYSTEM = new PermissionID();
}
