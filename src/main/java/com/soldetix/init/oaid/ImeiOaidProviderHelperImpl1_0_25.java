/*
 * Reuses the 1_0_23 behaviour unchanged; only getClass() names in failure messages differ.
 */
package com.soldetix.init.oaid;

import android.content.Context;

public class ImeiOaidProviderHelperImpl1_0_25 extends ImeiOaidProviderHelperImpl1_0_23 {
    public ImeiOaidProviderHelperImpl1_0_25(Context context) {
        super(context);
    }
}
