package com.amoad;

/**
 * An error that ended an ad request; it travels with the result to the receive listener.
 */
final class AMoAdError {
}
