/*
 * Maps input in [0, 1] onto equal-width segments between consecutive key values and blends each
 * segment's two endpoints through OperatorUtils.lerp.
 */
package app.animation;

import android.view.animation.Interpolator;

import app.util.OperatorUtils;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] keyValues;
    public final float segmentWidth;

    public PiecewiseInterpolator(float[] values) {
        keyValues = values;
        segmentWidth = 1F / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) return 1f;
        if (input <= 0f) return 0f;

        // With 5 values, input 0.6 gives index 2, progress 0.1, segmentProgress 0.4; min keeps
        // inputs near 1 inside the last segment.
        int iKeyValue = Math.min((int) (input * (keyValues.length - 1)), keyValues.length - 2);
        float progress = input - iKeyValue * segmentWidth;
        float segmentProgress = progress / segmentWidth;
        return OperatorUtils.lerp(keyValues[iKeyValue + 1], keyValues[iKeyValue], segmentProgress, keyValues[iKeyValue]);
    }
}
