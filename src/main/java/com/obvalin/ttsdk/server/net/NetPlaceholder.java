/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.obvalin.ttsdk.server.net;

public final class NetPlaceholder {
}
