// Replacement for the Fragmentation library (not served): how fragments slide when started and popped.
package me.yokeyword.fragmentation.anim;

/**
 * Horizontal offsets as fractions of the screen width: where a started fragment enters from,
 * where the one under it exits to, and the same two for a pop.
 */
public class FragmentAnimator {
    public final float enter;
    public final float exit;
    public final float popEnter;
    public final float popExit;

    /**
     * Fragmentation takes anim resource ids here, not fractions.
     */
    public FragmentAnimator(float enter, float exit, float popEnter, float popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
