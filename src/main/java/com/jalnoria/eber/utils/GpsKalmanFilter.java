/*
 * Single-state Kalman filter over position. The first fix seeds the estimate, and each later fix
 * moves the estimate toward itself in proportion to how uncertain the estimate has grown since the
 * last update.
 */
package com.jalnoria.eber.utils;

// Kalman filter that smooths GPS fixes using their reported accuracy.
public class GpsKalmanFilter {
    private long timestamp;
    private float processNoise;
    private float variance;
    private double latitude, longitude;

    public GpsKalmanFilter(float profile){
        this.processNoise = profile;
        // A negative variance marks that no fix has been taken yet.
        this.variance = -1;
    }

    public void update(double lat, double lng, float accuracy, long timestamp){
        if(accuracy < 1) accuracy = 1;
        if(this.variance < 0){
            this.timestamp = timestamp;
            this.latitude = lat;
            this.longitude = lng;
            this.variance = accuracy*accuracy;
        }else {
            long timeInc = timestamp - this.timestamp;
            if(timeInc > 0){
                // With timestamps in milliseconds this adds processNoise squared per elapsed
                // second; for example, processNoise 3 and 1000 ms add 9 to a variance of 100.
                this.variance += timeInc*this.processNoise*this.processNoise/1000;
                this.timestamp = timestamp;
            }

            // With variance 109 and accuracy 10, k = 109/209 ≈ 0.52, so the estimate moves about
            // halfway toward the new fix and the variance falls to about 52.
            double k = this.variance / (this.variance + accuracy * accuracy);
            this.latitude += k * (lat - this.latitude);
            this.longitude += k * (lng - this.longitude);
            this.variance = (float)(1 - k) * this.variance;
        }
    }

    public float getAccuracy(){
        return (float) Math.sqrt(this.variance);
    }
    public double getLatitude(){
        return this.latitude;
    }
    public double getLongitude(){
        return this.longitude;
    }
}
