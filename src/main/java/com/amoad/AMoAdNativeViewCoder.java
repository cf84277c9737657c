package com.amoad;

/**
 * How a native ad is put into the app's views; loaders and binders only pass it on.
 */
class AMoAdNativeViewCoder {
}
