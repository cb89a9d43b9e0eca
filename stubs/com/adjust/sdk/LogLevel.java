// Small replacement for the Adjust SDK 4.x: the SDK's own log level.
package com.adjust.sdk;

public enum LogLevel {
    DEBUG
}
