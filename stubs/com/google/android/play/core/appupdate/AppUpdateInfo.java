// Stand-in for Play Core app update (an app store): what the store says about updates to this app.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** Always 1 (UPDATE_NOT_AVAILABLE). */
    public int updateAvailability() {
        return 1;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
