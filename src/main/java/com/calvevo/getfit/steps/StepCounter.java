/*
 * Turns a stream of accelerometer samples into step events. Each updateAccel call updates the
 * running mean and the disarm flag, and calls every registered StepCounterListener for each step
 * it accepts. The first sample only seeds the state. Samples must come in time order, one thread
 * at a time, since every call reads and writes the same fields.
 */
package com.calvevo.getfit.steps;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects steps in accelerometer samples. Each step shows as a peak of the acceleration's
 * magnitude above its running mean (gravity plus the phone's slow movements); a peak counts once,
 * the signal has to fall back to the mean before the next one, and peaks closer than 0.3 s
 * are taken as the same step. A phone lying still stays at its mean and gives none.
 */
public class StepCounter {

    private static final float STEP_THRESHOLD = 1.5f; // m/s² above the mean
    private static final float RESET_THRESHOLD = 0f; // back to the mean
    /**
     * 0.3 s in nanoseconds: two peaks closer than this give one step.
     */
    private static final long MIN_STEP_INTERVAL_NS = 300000000L;
    /**
     * Time constant of the running mean, 1 s in nanoseconds.
     */
    private static final float MEAN_TIME_CONSTANT_NS = 1000000000f;

    private final List<StepCounterListener> listeners = new ArrayList<>();
    private float mean = Float.NaN;
    private long lastSampleNs;
    private long lastStepNs;
    private boolean armed = true;

    public void registerListener(StepCounterListener listener) {
        listeners.add(listener);
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (Float.isNaN(mean)) {
            mean = magnitude;
            lastSampleNs = timeNs;
            // Backdating the last step by one full interval lets a peak on the very next sample
            // count at once.
            lastStepNs = timeNs - MIN_STEP_INTERVAL_NS;
            return;
        }
        // A timestamp earlier than the last one counts as zero elapsed time, so the mean's weight
        // never goes negative.
        float elapsed = Math.max(0, timeNs - lastSampleNs);
        lastSampleNs = timeNs;
        // The weight is elapsed/(1 s + elapsed). At 50 Hz, elapsed is 20,000,000 ns, so the weight
        // is about 0.0196 and the mean closes about 2% of its gap to each sample.
        mean += (magnitude - mean) * elapsed / (MEAN_TIME_CONSTANT_NS + elapsed);

        float deviation = magnitude - mean;
        if (deviation > STEP_THRESHOLD) {
            if (armed && timeNs - lastStepNs >= MIN_STEP_INTERVAL_NS) {
                lastStepNs = timeNs;
                for (StepCounterListener listener : listeners) {
                    listener.onStepTick(timeNs);
                }
            }
            // The counter is disarmed even when the interval check held back a step, so a
            // held-back peak still has to fall below the mean first.
            armed = false;
        } else if (deviation < RESET_THRESHOLD) {
            armed = true;
        }
    }
}
