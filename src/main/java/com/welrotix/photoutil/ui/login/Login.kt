/*
 * Drives a login screen with three routes: phone number plus SMS code, a direct anyLogin call with
 * type "1", and carrier one-click login through PhoneNumberAuthHelper, whose token is passed to
 * anyLogin with type "5". initView wires every control. All routes end in the same handling. The
 * activity-scoped HomeViewModel is called inside lifecycleScope while a loading dialog covers the
 * call. The result is saved through UserHelper and userInfo, and the fragment either pops or
 * replaces itself with LoginSucess. initLink makes the two agreement titles in the footer text
 * clickable, each opening a WebFragment.
 */
package com.welrotix.photoutil.ui.login

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.welrotix.photoutil.App
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.WebFragment
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.widget.VerifyView
import com.welrotix.photoutil.utils.SpannableClick
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.utils.ZLog
import com.google.gson.JsonParser
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.coroutines.launch

class Login : BaseVMFragment<HomeViewModel>() {


    /**
     * Assigned on each one-click button press from App.instance.setAliToken. The token callbacks
     * check isInitialized before using it because they are declared inside the same expression
     * that assigns it.
     */
    lateinit var phoneNumberAuthHelper: PhoneNumberAuthHelper

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(), true)
    }

    private fun initLink() {
        val textView = requireView().findViewById<TextView>(R.id.tvSuperLink)
        val text = textView.text.toString()
        val ssb = SpannableString(text)
        // The spans cover exactly the bracketed titles. The first title is 9 characters including
        // its brackets and the second is 6, matching the +9 and +6 below.
        val protocolStart = text.indexOf("《旧时光用户协议》")
        val privacyStart = text.indexOf("《隐私协议》")

        ssb.setSpan(SpannableClick {
            start(WebFragment().apply {
                arguments = bundleOf("url" to "https://assets.example/serverassets/policy/agreement.html")
            })
        }, protocolStart, protocolStart + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(SpannableClick {
            start(WebFragment().apply {
                arguments = bundleOf("url" to "https://assets.example/serverassets/policy/privacy.html")
            })
        }, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = ssb

    }

    override fun startObserve() {
    }

    /**
     * Scoped to the activity, so the userInfo set here is the same instance that other fragments
     * of that activity read.
     */
    override fun initVM(): HomeViewModel = activityViewModels<HomeViewModel>().value

    override fun layoutId(): Int = R.layout.login

    override fun initData() {
    }

    override fun initView() {
        initLink()
        requireView().findViewById<TextView>(R.id.tvAny).setOnClickListener {
            anyLogin()
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // The phone must be exactly 11 characters and the code exactly 6. A null verifyEdit
            // turns the safe call into the text "null" (4 characters), so it fails the code check.
            if (requireView().findViewById<EditText>(R.id.etPhone).text.toString().length != 11) {
                show("请输入正确的手机号")
            } else if (requireView().findViewById<VerifyView>(R.id.vVerify).verifyEdit?.text.toString().length != 6) {
                show("请输入正确的验证码")
            } else {
                verifyCodeLogin(
                    requireView().findViewById<EditText>(R.id.etPhone).text.toString(),
                    requireView().findViewById<VerifyView>(R.id.vVerify).verifyEdit?.text.toString()
                )
            }
        }
        // Returns true when the phone number is rejected and false once the code request has been
        // launched. The request runs in lifecycleScope, and the VerifyView is reset if the
        // ViewModel reports failure.
        requireView().findViewById<VerifyView>(R.id.vVerify).setVerifyListener {
            if (requireView().findViewById<EditText>(R.id.etPhone).text.toString().length != 11) {
                show("请输入正确的手机号")
                return@setVerifyListener true
            } else {
                lifecycleScope.launch {
                    if(!mViewModel.getVerifyCode(requireView().findViewById<EditText>(R.id.etPhone).text.toString()).success){
                        requireView().findViewById<VerifyView>(R.id.vVerify).reset()
                    }
                }

                return@setVerifyListener false
            }
        }

        requireView().findViewById<Button>(R.id.btnPhoneLogin).setOnClickListener {
            // A new listener and helper are set up on every press, before the environment check
            // below.
            phoneNumberAuthHelper = App.instance.setAliToken(object : TokenResultListener {
                // Both callbacks close the SDK login page and dismiss the loading dialog by
                // posting through the fragment view. The post is skipped if the view is already
                // gone.
                override fun onTokenFailed(result: String?) {
                    if (::phoneNumberAuthHelper.isInitialized) {
                        phoneNumberAuthHelper.quitLoginPage()
                    }
                    view?.post { loadingDialog.dismiss() }
                    ZLog("token获取失败:${result}")

                }

                override fun onTokenSuccess(result: String) {
                    if (::phoneNumberAuthHelper.isInitialized) {
                        phoneNumberAuthHelper.quitLoginPage()
                    }
                    // The result is JSON whose "token" field is forwarded to anyLogin with type
                    // "5".
                    val token =
                        JsonParser.parseString(result).asJsonObject.get("token").asString
                    anyLogin("5",token)
                    view?.post { loadingDialog.dismiss() }
                    ZLog("token获取成功")
                }

            })
            // When the carrier environment is unavailable, no SDK page opens and only the
            // unsupported-environment message is shown.
            phoneNumberAuthHelper.checkEnvAvailable().let { isAvailable ->
                if (isAvailable) {
                    // The SDK page hides its nav bar, account switch, slogan and checkbox, and
                    // lists the same two agreement pages as the footer links.
                    phoneNumberAuthHelper.setAuthUIConfig(
                        AuthUIConfig.Builder()
                            .setLightColor(true)
                            .setNavHidden(true)
                            .setNavColor(Color.TRANSPARENT)
                            .setLogBtnText("本机号码一键登录")
                            .setSwitchAccHidden(true)

                            .setSloganTextSize(0)
                            .setCheckboxHidden(true)
                            .setAppPrivacyOne(
                                "《旧时光用户协议》",
                                "https://assets.example/serverassets/policy/agreement.html"
                            )
                            .setAppPrivacyTwo(
                                "《隐私协议》",
                                "https://assets.example/serverassets/policy/privacy.html"
                            )
                            .setPrivacyBefore("登录即代表你同意")
                            .setPrivacyTextSize(10)
                            .create()
                    )
                    // Overlays login_phone on the SDK page. Its close icon quits that page, and
                    // its alternative link calls anyLogin with the default type "1".
                    phoneNumberAuthHelper.addAuthRegisterXmlConfig(
                        AuthRegisterXmlConfig.Builder().setLayout(R.layout.login_phone, object : AbstractPnsViewDelegate() {
                            override fun onViewCreated(view: View?) {
                                view?.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
                                    phoneNumberAuthHelper.quitLoginPage()
                                }
                                view?.findViewById<TextView>(R.id.tvAnyLogin)?.setOnClickListener {
                                    anyLogin()
                                }
                            }

                        }).build()
                    )
                    // The dialog stays up until a token callback dismisses it. 10000 is the
                    // timeout handed to getLoginToken, in milliseconds.
                    loadingDialog.show("拉取授权数据")
                    phoneNumberAuthHelper.getLoginToken(requireActivity(), 10000)
                } else {
                    show("当前网络环境不支持一键登录")
                }
            }
        }
    }

    /**
     * Sends the already validated phone and code to the ViewModel, then applies the shared success
     * handling.
     */
    private fun verifyCodeLogin(phone: String, verifyCode: String) {
        lifecycleScope.launch {
            loadingDialog.show("登录中")
            val login = mViewModel.login(
                phone,
                verifyCode
            )
            loadingDialog.dismiss()
            // On success the token and user data are stored in UserHelper and the shared userInfo.
            // newRegister true replaces this screen with LoginSucess, while false or null just
            // pops back.
            if (login.success) {
                UserHelper.setToken(login.data?.token)
                UserHelper.setInfo(login.data)
                mViewModel.userInfo.value = login.data
                if (mViewModel.userInfo.value?.newRegister != null) {
                    if (mViewModel.userInfo.value?.newRegister!!) {
                        startWithPop(LoginSucess())
                    } else {
                        pop()
                    }
                } else {
                    pop()
                }

            } else {
                // Failure clears userInfo so readers see no logged-in user, and the screen stays
                // open.
                mViewModel.userInfo.value = null
            }
        }

    }

    /**
     * Same flow as verifyCodeLogin, but it calls mViewModel.anyLogin instead. The plain buttons
     * use type "1" with no code, and the one-click path uses type "5" with the carrier token.
     */
    private fun anyLogin(type:String="1",code:String?=null){
        lifecycleScope.launch {
            loadingDialog.show("登录中")
            val login = mViewModel.anyLogin(type,code)
            loadingDialog.dismiss()
            if (login.success) {
                UserHelper.setToken(login.data?.token)
                UserHelper.setInfo(login.data)
                mViewModel.userInfo.value = login.data
                if (mViewModel.userInfo.value?.newRegister != null) {
                    if (mViewModel.userInfo.value?.newRegister!!) {
                        startWithPop(LoginSucess())
                    } else {
                        pop()
                    }
                } else {
                    pop()
                }

            } else {
                mViewModel.userInfo.value = null
            }
        }
    }
}
