/*
 * Concrete ad request that hands context, sid and user agent unchanged to AdRequestBase.
 */
package com.amoad;

import android.content.Context;

import common.AdRequestBase;

final class AdContextRequest extends AdRequestBase {
    protected AdContextRequest(Context context, String sid, String userAgent) {
        super(context, sid, userAgent);
    }
}
