// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking): the request
// priorities the app uses. Higher priority requests leave the waiting queue first.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
