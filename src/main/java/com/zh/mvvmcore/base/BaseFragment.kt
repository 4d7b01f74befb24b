/*
 * Base fragment that inflates the layout from layoutId, runs initView once the view exists and
 * initData on lazy init, and offers toast, snackbar and loading helpers. Optional loading and
 * error views are tagged children added to the fragment's root view and removed by tag.
 * safeApiCall runs a suspend request, turns thrown exceptions into failed ApiResponse values and
 * toasts the message of any failed result.
 */
package com.zh.mvvmcore.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.CoolToast
import com.zh.mvvmcore.LoadingDialog
import com.zh.mvvmcore.R
import com.zh.mvvmcore.StatusBarMode

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

abstract class BaseFragment : BaseFragmentEx() {


    /**
     * Built on first access, so the dismiss in onPause creates the dialog if nothing used it
     * before.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(requireContext()) }

    /**
     * When false, showLoading, showError and showSuccess do nothing.
     */
    var useStatusView = false
    /**
     * When false, back presses are consumed and never reach the superclass.
     */
    var canBack = true
    abstract fun layoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(), false)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
    }

    /**
     * The default view is inflated with no parent, so it gets the root's default layout params
     * when added.
     */
    fun showLoading(view: View = LayoutInflater.from(requireContext()).inflate(R.layout.layout_loading, null)) {
        if (useStatusView) {
            // The status view is added on top of the fragment's own root view
            val parent = this.view as? ViewGroup
            parent?.let {
                // Clearing first keeps a loading view and an error view from stacking on top of
                // each other.
                resetStatusView()
                // resetStatusView finds the view again by this tag.
                view.tag = Z_LOADING
                it.addView(view)
            }
        }
    }

    fun showError(view: View = LayoutInflater.from(requireContext()).inflate(R.layout.layout_load_error, null)) {

        if (useStatusView) {
            val parent = this.view as? ViewGroup
            parent?.let {
                resetStatusView()
                view.tag = Z_LOADERR
                it.addView(view)
            }
        }
    }

    fun showSuccess() {
        if (useStatusView) {
            resetStatusView()
        }
    }


    /**
     * findViewWithTag returns only the first match, so each call removes at most one loading view
     * and one error view.
     */
    private fun resetStatusView() {
        val parent = view as? ViewGroup
        parent?.let {
            val loadingView = it.findViewWithTag<View>(Z_LOADING)
            val errorView = it.findViewWithTag<View>(Z_LOADERR)
            if (loadingView != null) {
                it.removeView(loadingView)
            }
            if (errorView != null) {
                it.removeView(errorView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView, hiding any keyboard left open by the previous screen.
        closeInputMethod(requireActivity())
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Data loading is kept apart from initView, which runs from onViewCreated.
        initData()
    }

    override fun onBackPressedSupport(): Boolean {
        if (!canBack) {
            return true
        }
        return super.onBackPressedSupport()
    }

    abstract fun initView()

    abstract fun initData()

    fun logg(string: String) {

    }

    /**
     * A null message throws at the non-null assertion, and the catch only prints it, so no toast
     * appears.
     */
    fun show(string: String?) {
        try {
            var toast = CoolToast()
            toast.quickShow(requireContext(), string!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only restyles the given snackbar and returns the same instance; the caller still has to show
     * it.
     */
    fun snack(snackbar: Snackbar): Snackbar {
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(Color.parseColor("#4F3961"))
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        return snackbar
    }

    suspend open fun <T> safeApiCall(call: suspend () -> ApiResponse<T>): ApiResponse<T> {
        var resultEntity: ApiResponse<T>
        try {
            resultEntity = call()
        } catch (e: Exception) {
            // A cancelled coroutine stops here rather than reporting a failed request.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // For example, a timeout gives code -1 and an unrecognised error gives code -2, both
            // with a null body and success false.
            resultEntity = when (e) {
                is SocketTimeoutException -> {
                    ApiResponse(null, -1, "网络连接超时，请稍后再试", false)
                }
                is UnknownHostException -> {
                    ApiResponse(null, -1, "网络异常，请稍后再试", false)
                }
                else -> {
                    ApiResponse(null, -2, "网络异常，请稍后再试", false)
                }
            }
        }

        // Covers both caught exceptions and failures reported by the call itself, so every failed
        // result shows its message.
        if (!resultEntity.success) {
            show(resultEntity.message)
        }
        return resultEntity
    }

    fun closeInputMethod(activity: Activity) {
        try {
            var inputMethodManager = (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            if (inputMethodManager.isActive) {
                // Hiding needs a window token, so nothing happens when no view has focus.
                if (activity.currentFocus != null)
                    inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the dialog from staying attached while the fragment is not in the foreground.
        loadingDialog.dismiss()
    }

    companion object {
        var Z_LOADING = "LOADING"
            private set
        var Z_LOADERR = "Z_LOADERR"
            private set
    }
}
