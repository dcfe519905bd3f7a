/*
 * Two-way result callback; AccountAdapter uses onSuccess for a chosen account and onFailure for a
 * deleted one.
 */
package com.peltetra.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {
    void onSuccess(Bundle data);

    void onFailure(String msg);
}
