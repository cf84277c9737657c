package com.amoad;

/**
 * The app's listener for ads that could not be shown; loaders and binders only pass it on.
 */
interface AMoAdNativeFailureListener {
}
