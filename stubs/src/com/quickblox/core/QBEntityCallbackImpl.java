// Stand-in for the QuickBlox SDK's com.quickblox.core.QBEntityCallbackImpl: the callback a request
// answers through, with its result and a Bundle, a bare success, or the list of errors.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public class QBEntityCallbackImpl<T> {

    public void onSuccess(T result, Bundle params) {
    }

    public void onSuccess() {
    }

    public void onError(List<String> errors) {
    }
}
