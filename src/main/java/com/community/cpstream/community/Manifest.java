/*
 * Holds the package's custom permission name as a compile-time string constant.
 */
package com.community.cpstream.community;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.community.cpstream.community.permission.JPUSH_MESSAGE";
    }
}
