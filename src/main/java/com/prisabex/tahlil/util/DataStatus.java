/*
 * The three states a data load can be in: loading, succeeded or failed.
 */
package com.prisabex.tahlil.util;

public enum DataStatus {
    LOADING, SUCCESS, ERROR
}
