// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking): the request
// priorities the app uses. Accepted and not acted on: requests run in order of arrival.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
