/*
 * Shows the course packages for one product. onCreate reads the title, product id and pay time
 * from the launching intent, then initView sets up the toolbar and a vertical list backed by
 * PackageAdapter. Each onStart fetches the packages through ApiClient and replaces the adapter's
 * data. Tapping a row opens PackageDetailActivity with that row's product id, sent under the same
 * extra key.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import kotlinx.android.synthetic.main.activity_package_list.*

class PackageListActivity : BaseActivity() {
    private var title:String? = ""
    private var productId:String? = ""
    private var payTime:String? = ""
    private lateinit var packageAdapter: PackageAdapter

    // Intent extra keys
    companion object  Constants{
        const val EXTRA_TITLE = "title"
        const val EXTRA_PRODUCT_ID = "product_id"
        const val EXTRA_PAY_UPDATETIME = "pay_updatetime"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_list)
        // getStringExtra returns null for a missing extra, which replaces the empty-string
        // defaults and makes loadPackages throw.
        title = intent.getStringExtra(EXTRA_TITLE)
        productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        payTime = intent.getStringExtra(EXTRA_PAY_UPDATETIME)
        initView()
    }

    private fun initView(){
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = title
        recy_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        packageAdapter = PackageAdapter()
        recy_list.adapter = packageAdapter
        // This view shows while the adapter holds no rows, including before the first response
        // arrives.
        packageAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))

        packageAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val intent = Intent(this, PackageDetailActivity::class.java)
            // position indexes the adapter's current data list.
            intent.putExtra(EXTRA_PRODUCT_ID, packageAdapter.data[position].productId)
            startActivity(intent)
        }
    }

    // Loading here fetches the list again each time the screen becomes visible, such as on return
    // from the detail screen.
    override fun onStart() {
        super.onStart()
        loadPackages()
    }

    private fun loadPackages() {
        // Both values must be non-null or !! throws. setNewData replaces the old rows, so repeated
        // loads never duplicate entries.
        ApiClient.CourseApi.getPackageList(productId!!, payTime!!){ packages: ArrayList<PackageListResponse> -> packageAdapter.setNewData(packages)}
    }

    class PackageAdapter : BaseQuickAdapter<PackageListResponse, BaseViewHolder>(R.layout.item_package_list){
        override fun convert(helper: BaseViewHolder, item: PackageListResponse) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder, item: PackageListResponse) {
            helper.setText(R.id.package_list_item_title, item.title.trim())
            // Both times are converted with toInt() before formatting, and the lesson count
            // follows in parentheses.
            helper.setText(R.id.package_list_item_time, "授课周期：" + AppUtils.formatDate(item.startTime.toInt()) + "-" + AppUtils.formatDate(item.endTime.toInt()) + "共(" + item.lessonCount + ")课时")
            helper.setText(R.id.package_list_item_valid, "有效期剩余：" + AppUtils.formatRemainingTime(item.validTime.toInt()))

        }

    }
}
