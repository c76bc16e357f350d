package com.jalnoria.eber.fragments;

import com.jalnoria.eber.utils.AppLog;

import java.util.TimerTask;

/**
 * Counts trip time from a starting offset in seconds; each run posts a tick to the UI thread,
 * which shows and advances the count.
 */
class TripFragment$TripTimerTask extends TimerTask {
    final TripFragment fragment;
    final int duration;
    int elapsedSeconds;

    TripFragment$TripTimerTask(TripFragment fragment, int seconds) {
        super();
        this.fragment = fragment;
        this.duration = seconds;
        // Counting resumes from the given seconds rather than zero, so a restarted timer continues
        // the existing total.
        this.elapsedSeconds = seconds;
    }

    @Override
    public void run() {
        AppLog.logInfo("TripTimeCounter", "" + elapsedSeconds);
        fragment.drawerActivity.runOnUiThread(new TripFragment$TripTimerTask$TimerTick(this));
    }
}
