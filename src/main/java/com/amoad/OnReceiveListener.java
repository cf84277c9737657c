/*
 * Callback that receives an AMoAdResult when an ad request ends.
 */
package com.amoad;

interface OnReceiveListener {
    void onReceive(AMoAdResult result);
}
