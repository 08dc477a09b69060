/*
 * Callback through which StepCounter reports each detected step to the listeners registered with
 * it.
 */
package com.calvevo.getfit.steps;

public interface StepCounterListener {

    /**
     * Called once for each step that the counter detects, with the time of the accelerometer
     * sample that completed it, in nanoseconds.
     */
    void onStepTick(long stepTime);
}
