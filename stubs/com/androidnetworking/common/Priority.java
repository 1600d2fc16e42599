/* Part of the stubs/ replacement for Fast Android Networking: a request's priority, kept for the callers' sake. */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
