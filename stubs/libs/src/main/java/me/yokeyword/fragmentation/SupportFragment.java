// Replacement for the Fragmentation library (not served): a fragment of a SupportActivity's stack, told when it is shown.
package me.yokeyword.fragmentation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment counts as visible while it is started, not hidden, the page shown (a pager child's
 * user-visible hint) and inside a visible parent. Started rather than resumed: a started fragment
 * stays short of resumed until its enter animation ends. Stack calls from a child act on the
 * activity's stack.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean started;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    public void start(SupportFragment to) {
        start(to, 0);
    }

    public void start(SupportFragment to, int launchMode) {
        host().start(to, launchMode, false);
    }

    /** Starts the fragment in place of the current top one. */
    public void startWithPop(SupportFragment to) {
        host().start(to, 0, true);
    }

    public void pop() {
        host().pop();
    }

    public void popTo(Class<?> target, boolean includeTarget) {
        host().popTo(target, includeTarget);
    }

    /** Called once, the first time the fragment becomes visible, before onSupportVisible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called once after onLazyInitView. */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Called each time the fragment becomes visible. */
    public void onSupportVisible() {
    }

    /** True keeps the back press from popping this fragment. */
    public boolean onBackPressedSupport() {
        return false;
    }

    private SupportActivity host() {
        return (SupportActivity) requireActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        updateVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @SuppressWarnings("deprecation")
    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean visible = started && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible);
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
                // This runs at once here, not when the enter animation ends as in Fragmentation.
                onEnterAnimationEnd(savedState);
            }
            onSupportVisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateVisible();
            }
        }
    }

    /** Slides the view as the activity's FragmentAnimator says when the stack changes. */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        FragmentAnimator a = getActivity() instanceof SupportActivity ? ((SupportActivity) getActivity()).animator : null;
        if (a == null || transit == 0) {
            return null;
        }
        boolean open = transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        float from = enter ? (open ? a.enter : a.popEnter) : 0f;
        float to = enter ? 0f : (open ? a.exit : a.popExit);
        float width = getResources().getDisplayMetrics().widthPixels;
        return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, from * width, to * width).setDuration(300);
    }
}
