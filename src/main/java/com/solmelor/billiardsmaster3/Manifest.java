package com.solmelor.billiardsmaster3;

/**
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solmelor.billiardsmaster3.permission.C2D_MESSAGE";
    }
}
