package com.ad.media;

/**
 * Marks the SDK's public ad objects; ListenerRelay delivers callbacks only while it holds one.
 */
public interface AdApi {
}
