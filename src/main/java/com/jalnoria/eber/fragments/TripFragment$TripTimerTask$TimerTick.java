package com.jalnoria.eber.fragments;

class TripFragment$TripTimerTask$TimerTick implements Runnable {
    final TripFragment$TripTimerTask timer;

    TripFragment$TripTimerTask$TimerTick(TripFragment$TripTimerTask timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // Only refresh the displayed time when the tagged value is behind the counter
        if (timer.fragment.carModelText.getTag() != null) {
            if ((Integer) timer.fragment.carModelText.getTag() < timer.elapsedSeconds) {
                timer.fragment.setTotalTime2(timer.elapsedSeconds);
            }
        }
        // The counter advances on every tick, whether or not the display was refreshed.
        timer.elapsedSeconds++;
    }
}
