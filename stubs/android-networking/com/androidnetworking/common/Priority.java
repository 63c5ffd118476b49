/*
 * STAND-IN for Fast Android Networking's request priority (see AndroidNetworking.java). The
 * stand-in runs requests in the order they are made, so the priority is only carried.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
