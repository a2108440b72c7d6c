/*
 * Shows the user's diamond balance and a list of diamond tasks loaded from AppApi, with a button
 * that opens the purchase screen. Each resume reloads the task list into the adapter and fetches
 * user info through LoginApi, storing it in UserManager before the balance label reads from it.
 * The adapter's callback and a successful purchase result also refresh the screen.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient.AppApi
import com.jallevo.app.qqk.crypto.ApiClient.LoginApi
import com.jallevo.app.qqk.user.UserManager

class MakeDiamondActivity : BaseActivity() {
    companion object {
        /**
         * Request code for the purchase screen launch, so onActivityResult can tell that screen's
         * result apart from others.
         */
        private const val OPEN_BUY = 1
    }

    /**
     * Whenever the adapter calls this lambda, it re-reads the balance from UserManager, keeping
     * the header label in step with the list.
     */
    private val diamondTaskAdapter = DiamondTaskAdapter(this) {
        findViewById<TextView>(R.id.diamond_count).text = UserManager.userDiamondCount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_diamond)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_make_diamond)
        findViewById<Button>(R.id.diamond_buy).setOnClickListener {
            startActivityForResult(Intent(this, BuyDiamondActivity::class.java), OPEN_BUY)
        }
        findViewById<RecyclerView>(R.id.diamond_list).layoutManager = LinearLayoutManager(this@MakeDiamondActivity)
        findViewById<RecyclerView>(R.id.diamond_list).adapter = diamondTaskAdapter
    }

    private fun loadList() {
        AppApi.getDiamondTaskList { list ->
            diamondTaskAdapter.setDataList(list)
        }
    }

    override fun onStart() {
        super.onStart()
        AppApi.getDiamondTaskList {
            // the response is not used here
        }
    }

    override fun onResume() {
        super.onResume()
        loadList()
        // setUserInfo runs before userDiamondCount, so the label shows the freshly fetched balance
        // rather than the previously stored one.
        LoginApi.fetchUserInfo { userInfo ->
            UserManager.setUserInfo(userInfo)
            findViewById<TextView>(R.id.diamond_count).text = UserManager.userDiamondCount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the purchase screen reloads the list; a cancelled or failed
        // purchase leaves it unchanged.
        if (requestCode == OPEN_BUY && resultCode == Activity.RESULT_OK) {
            loadList()
        }
    }
}
