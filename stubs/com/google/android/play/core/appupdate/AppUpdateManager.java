// Stand-in for Play Core app update (an app store): asks the store about updates and starts an update flow.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

/** Made by {@link AppUpdateManagerFactory#create}. */
public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    /** Returns false when the update type is not allowed for this info (no flow is started). */
    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                     int requestCode) throws IntentSender.SendIntentException;
}
