// Stand-in for Play Core app update (an app store): there is no store here, so every check answers
// "no update available".
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        // Always false, and no flow starts, whatever the info says.
        return false;
    }
}
