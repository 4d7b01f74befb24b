// Replacement for the Fragmentation library (not served): an activity holding a stack of fragments in one container.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * The stack is the fragments added to the container, in the order they were added. Each change
 * runs at once, so the stack and the fragments' states are up to date when a call returns.
 */
public class SupportActivity extends AppCompatActivity {
    private static final String KEY_CONTAINER = "fragmentation_container";
    private int containerId;
    FragmentAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animator = onCreateFragmentAnimator();
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(KEY_CONTAINER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER, containerId);
    }

    /** Null means fragments change without animation. */
    public FragmentAnimator onCreateFragmentAnimator() {
        // Null here means no animation, while Fragmentation defaults to DefaultVerticalAnimator.
        return null;
    }

    /** Does nothing when the container already holds fragments restored with the activity. */
    public void loadRootFragment(int containerId, SupportFragment root) {
        this.containerId = containerId;
        if (!stack().isEmpty()) {
            return;
        }
        commit(getSupportFragmentManager().beginTransaction().add(containerId, root));
    }

    /** The top fragment is hidden, or removed when popCurrent is set, and the new one goes on top. */
    void start(SupportFragment to, int launchMode, boolean popCurrent) {
        List<SupportFragment> stack = stack();
        if (launchMode == ISupportFragment.SINGLETASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).getClass() == to.getClass()) {
                    popAbove(stack, i);
                    return;
                }
            }
        }
        FragmentTransaction t = transaction(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(containerId, to);
        if (!stack.isEmpty()) {
            SupportFragment top = stack.get(stack.size() - 1);
            if (popCurrent) {
                t.remove(top);
            } else {
                t.hide(top);
            }
        }
        commit(t);
    }

    /** Removes the top fragment and shows the one under it; the last fragment stays. */
    public void pop() {
        List<SupportFragment> stack = stack();
        if (stack.size() > 1) {
            popAbove(stack, stack.size() - 2);
        }
    }

    /** Pops down to the topmost fragment of the class, removing it too when includeTarget is set. */
    void popTo(Class<?> target, boolean includeTarget) {
        List<SupportFragment> stack = stack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == target) {
                popAbove(stack, includeTarget ? i - 1 : i);
                return;
            }
        }
    }

    private void popAbove(List<SupportFragment> stack, int index) {
        FragmentTransaction t = transaction(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        for (int i = stack.size() - 1; i > index; i--) {
            t.remove(stack.get(i));
        }
        if (index >= 0) {
            t.show(stack.get(index));
        }
        commit(t);
    }

    /** Without an animator the change has no transition, so no default animation plays. */
    private FragmentTransaction transaction(int transit) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        return animator == null ? t : t.setTransition(transit);
    }

    private List<SupportFragment> stack() {
        List<SupportFragment> stack = new ArrayList<>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && f.getId() == containerId && !f.isRemoving()) {
                stack.add((SupportFragment) f);
            }
        }
        return stack;
    }

    /** Runs the change now; from inside another change (a fragment callback) it runs right after. */
    private void commit(FragmentTransaction t) {
        try {
            t.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            t.commitAllowingStateLoss();
        }
    }

    /** The top fragment may keep the back press; otherwise it is popped, or the last one closes the activity. */
    @Override
    public void onBackPressed() {
        List<SupportFragment> stack = stack();
        if (!stack.isEmpty() && stack.get(stack.size() - 1).onBackPressedSupport()) {
            return;
        }
        if (stack.size() > 1) {
            pop();
        } else {
            super.onBackPressed();
        }
    }
}
