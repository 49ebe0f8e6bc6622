package com.vellatra.enterprise;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string declared by this app; senders or receivers that use it must match
     * this exact value.
     */
    public static final String receiver="com.android.permission.wallace.enterprise.receiver";
  }
}
