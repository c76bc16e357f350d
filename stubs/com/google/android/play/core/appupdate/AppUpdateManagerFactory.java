// Stand-in for Play Core app update (an app store): there is no store here, so the installed version is
// always the latest: every check answers UPDATE_NOT_AVAILABLE.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

/** Creates the AppUpdateManager. */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new StoreUpdateManager(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /** Answers from the installed package: the store's version is the installed one. */
    private static final class StoreUpdateManager implements AppUpdateManager {
        private final Context context;

        StoreUpdateManager(Context context) {
            this.context = context;
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            String packageName = context.getPackageName();
            int versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(new AppUpdateInfo(packageName, versionCode,
                    UpdateAvailability.UPDATE_NOT_AVAILABLE));
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                Activity activity, int requestCode)
                throws IntentSender.SendIntentException {
            if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
                return false;
            }
            throw new IntentSender.SendIntentException("no app store here to run an update flow");
        }
    }
}
