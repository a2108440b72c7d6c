/*
 * Login screen: two text watchers copy the phone number and password into fields, and a throttled
 * login tap checks them and then posts a message to a Handler whose callback calls the login API.
 * On success, saveUserInfo stores the response, sets a per-flavor default exam goal, signs in to
 * analytics, sets push tags and alias, and opens either the main screen or the exam goal picker
 * before finishing with RESULT_OK. The error and network-failure callbacks hide the loading dialog
 * and show a toast instead.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import cn.jpush.android.api.JPushInterface
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.NetUtil
import com.jallevo.app.qqk.crypto.RegisterResponse
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*
import java.util.HashSet
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

    companion object {
        const val TAG = "LoginActivity"
        private const val MSG_LOGIN: Int = 0
    }

    /**
     * Rewritten on every keystroke by the watchers below; the handler reads whatever they hold
     * when the message runs.
     */
    private var inputPhoneNumber:String = ""
    private var inputPassword:String = ""

    /**
     * Returning true marks the message as consumed; any other message code returns false so the
     * Handler falls back to its own handling.
     */
    private val handler = Handler(Handler.Callback {
        msg ->
        when(msg.what){
            MSG_LOGIN -> {
                // Three callbacks follow: success, an error with code and message, and a network
                // failure. Each path hides the loading dialog shown before the message was sent
                // (success does it at the end of saveUserInfo).
                ApiClient.LoginApi.login(inputPhoneNumber,inputPassword, UserManager.getHwOpenId(),{
                    saveUserInfo(it)
                },{
                    code,msg ->
                    DialogHelper.setLoading(this@LoginActivity,false)
                    AppUtils.showToast(msg,this@LoginActivity)
                },{
                    DialogHelper.setLoading(this@LoginActivity,false)
                    AppUtils.showToast("网络异常",this@LoginActivity)
                })
                return@Callback true
            }

            else ->{
                return@Callback false
            }
        }
    })

    private fun saveUserInfo(loginResp:RegisterResponse){
        UserManager.setUserInfo(loginResp)
        val intent:Intent
        // Only this flavor is conditional: professionCode "6" or "7" keeps the stored goal, while
        // e.g. "3" is replaced by goal "6". The later flavors overwrite the goal unconditionally.
        if(BuildConfig.FLAVOR == "QQKDoctor"
                && (loginResp.professionCode != "6" && loginResp.professionCode != "7")){
            //如果是中级版本，但中级没有账号，则默认执业中药师
            UserManager.setExamGoalId("6")
            UserManager.setExamGoalName("执业中药师")
        }else if(BuildConfig.FLAVOR == "QQKNurse"){
            //如果是护士版本
            UserManager.setExamGoalId("12")
            UserManager.setExamGoalName("护士执业资格")
        }else if(BuildConfig.FLAVOR == "QQKClinical"){
            //如果是临床专用版本
            UserManager.setExamGoalId("4")
            UserManager.setExamGoalName("临床执业/助理医师")
        }else if(BuildConfig.FLAVOR == "QQKChDoctor"){
            //如果是中医专用版本
            UserManager.setExamGoalId("8")
            UserManager.setExamGoalName("中医执业/助理医师")
        }else if(BuildConfig.FLAVOR == "QQKChWeDoctor"){
            //如果是中西医结合专用版本
            UserManager.setExamGoalId("9")
            UserManager.setExamGoalName("中西医执业/助理医师")
        }else if(BuildConfig.FLAVOR == "QQKVillage"){
            //如果是乡村专用版
            UserManager.setExamGoalId("3")
            UserManager.setExamGoalName("乡村全科助理医师")
        }
        // Checked after the flavor defaults above are written, so the choice of destination sees
        // them.
        if(UserManager.hasExamGoal()){
            //Go To Main
            intent = Intent(this@LoginActivity,MainActivity::class.java)
        }else{
            //Go To Select ExamGoal
            intent = Intent(this@LoginActivity,ExamGoalActivity::class.java).putExtra(ExamGoalActivity.KEY_TARGET,ExamGoalActivity.TARGET_MAIN)
        }
        MobclickAgent.onProfileSignIn(UserManager.userId())
        val jPushTagSet = HashSet<String>()
        // Exactly one tag is set, depending on the build being debug or release.
        if (AppUtils.isDebug(this)) {
            jPushTagSet.add("debug")
        } else {
            jPushTagSet.add("release")
        }
        // The user id is parsed as an integer and used as the sequence value for both push calls;
        // the alias is the id with a "qqk_" prefix, e.g. "42" becomes "qqk_42".
        JPushInterface.setTags(this, Integer.parseInt(UserManager.userId()), jPushTagSet)
        JPushInterface.setAlias(this, Integer.parseInt(UserManager.userId()), "qqk_" + UserManager.userId())
        UserManager.resetJPushAlias()
        DialogHelper.setLoading(this@LoginActivity,false)
        ApiClient.AppApi.track("login",{})
        // The next screen starts first, then RESULT_OK tells a caller that launched this screen
        // for a result, then finish removes login from the back stack.
        startActivity(intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Leaves without setting a result.
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_login)
        login_forget.setOnClickListener {
           startActivity(Intent(this@LoginActivity,ForgetPasswordActivity::class.java))
        }
        // throttleFirst accepts one tap and ignores further taps for 2 seconds, so a double tap
        // sends one request. Checks run in order (network, phone, password), and the first failure
        // shows a toast and stops.
        RxView.clicks(login_action).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if(!NetUtil.isNetworkAvailable()){
                AppUtils.showToast("请检查网络状况",this@LoginActivity)
                return@subscribe
            }
            if(inputPhoneNumber.isBlank()){
                AppUtils.showToast(getString(R.string.label_input_phone_number),this@LoginActivity)
                return@subscribe
            }
            if(inputPassword.isBlank()){
                AppUtils.showToast(getString(R.string.label_input_password),this@LoginActivity)
                return@subscribe
            }
            DialogHelper.setLoading(this@LoginActivity,true,"正在登录中...")
            handler.sendEmptyMessage(MSG_LOGIN)
        }
        // Each watcher sets the button state from its own field only, so the last edited field
        // decides; e.g. typing a password enables the button with an empty phone number, which the
        // blank check on tap then rejects.
        login_phone_number.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                login_action.setEnabled(!TextUtils.isEmpty(inputPhoneNumber))
            }
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
        login_password.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPassword = s.toString()
                login_action.setEnabled(!TextUtils.isEmpty(inputPassword))
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
    }
}
