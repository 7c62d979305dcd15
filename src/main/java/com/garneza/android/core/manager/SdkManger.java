/*
 * A third-party sign-in provider. Login results and logout completion come back through the
 * listeners below.
 */
package com.garneza.android.core.manager;

public interface SdkManger {
    interface MangerLoginListener {
        void onSuccess(String tpId, String displayName, String email, String idToken,
                String authCode);

        void onCancel(String msg);

        void onFail(String msg);
    }

    interface LogoutListener {
        void onComplete();
    }
}
