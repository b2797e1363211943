package colors;

import android.animation.ArgbEvaluator;

/**
 * The mini player's background colour and the alphas of its buttons along the sliding panel's
 * offset, from 0 (collapsed) to 1 (expanded).
 */
public class ColorEvaluator {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final int collapsedColor;
    private final int expandedColor;

    public ColorEvaluator(int collapsedColor, int expandedColor) {
        this.collapsedColor = collapsedColor;
        this.expandedColor = expandedColor;
    }

    public int background(float offset) {
        return (Integer) evaluator.evaluate(offset, collapsedColor, expandedColor);
    }

    /** The player controls fade out as the panel opens. */
    public float controlAlpha(float offset) {
        return 1f - offset;
    }

    /** The navigation buttons fade in as the panel opens. */
    public float navAlpha(float offset) {
        return offset;
    }
}
