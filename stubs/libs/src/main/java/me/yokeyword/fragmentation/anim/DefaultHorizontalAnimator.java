// Replacement for the Fragmentation library (not served): a started fragment slides in from the right.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(1f, -0.3f, -0.3f, 1f);
    }
}
