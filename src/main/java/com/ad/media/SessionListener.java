package com.ad.media;

/**
 * Listener slot of SessionController.
 */
interface SessionListener {
}
