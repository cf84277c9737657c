// Stand-in for the Ad Generation (ADG) SDK, an ad service not served by any registry: only the
// members this app calls.
package com.socdm.d.adgeneration;

public final class ADGConsts {
    public enum ADGErrorCode {
        NEED_CONNECTION,
        NO_AD
    }
}
