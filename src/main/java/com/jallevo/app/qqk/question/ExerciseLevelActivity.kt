package com.jallevo.app.qqk.question

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lancewu.graceviewpager.GracePagerAdapter
import com.lancewu.graceviewpager.GraceViewPager
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.LevelResponse
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.question.exercise.ExerciseActivity
import com.jallevo.app.qqk.question.exercise.LevelActivity

class ExerciseLevelActivity : BaseActivity() {
    private var currentIndex = 0
    private val levelList = ArrayList<LevelResponse>()
    private val levelAdapter = LevelAdapter(levelList)
    private var groupId = ""

    private val countDownTimer = object : CountDownTimer(3500L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<View>(R.id.toolbar).visibility = View.INVISIBLE
            findViewById<GraceViewPager>(R.id.level_pager).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.level_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.level_count).text = (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            if (currentIndex in 0..(levelList.size - 1)) {
                val entity = levelList[currentIndex]
                ExerciseActivity.levelSort = currentIndex + 1
                startActivity(Intent(this@ExerciseLevelActivity, LevelActivity::class.java).apply {
                    putExtra("ARG_ID", entity.id())
                    putExtra("ARG_TITLE", entity.title())
                })
            } else {
                findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
                findViewById<GraceViewPager>(R.id.level_pager).visibility = View.VISIBLE
                findViewById<TextView>(R.id.level_count).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_level)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { _ ->
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = "关卡列表"
        }
        findViewById<GraceViewPager>(R.id.level_pager).setGraceAdapter(levelAdapter)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        findViewById<GraceViewPager>(R.id.level_pager).setPageHorizontalMinMargin(size.x * 3 / 25)
        groupId = intent.getStringExtra(ARG_GROUP_ID) ?: ""
        if (groupId.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
        findViewById<GraceViewPager>(R.id.level_pager).visibility = View.VISIBLE
        findViewById<TextView>(R.id.level_count).visibility = View.GONE
        loadListData()
    }

    override fun onPause() {
        super.onPause()
        countDownTimer.cancel()
    }

    private fun loadListData() {
        ApiClient.QuestionApi.getLevels(groupId) {
            // The level just before the first locked one becomes the current level
            var set = false
            var previous: LevelResponse? = null
            it.forEach { entity ->
                entity.current = false
                if (!set && !entity.isUnlocked()) {
                    previous?.current = true
                    set = true
                }
                previous = entity
            }
            if (!set && it.isNotEmpty() && it.last().isUnlocked()) {
                it.last().current = true
            }
            levelList.clear()
            levelList.addAll(it)
            levelAdapter.notifyDataSetChanged()
        }
    }

    inner class LevelAdapter(items: ArrayList<LevelResponse>) :
        GracePagerAdapter<LevelResponse>(items) {
        override fun instantiateItemView(
            container: ViewGroup,
            item: LevelResponse?,
            position: Int
        ): View {
            return layoutInflater.inflate(R.layout.item_exercise_level, container, false)
        }

        override fun bindItemView(
            itemView: View,
            item: LevelResponse?,
            position: Int,
            first: Boolean
        ) {
            if (item != null) {
                val size = Point()
                windowManager.defaultDisplay.getSize(size)
                itemView.findViewById<ConstraintLayout>(R.id.item_layout).apply {
                    val params = this.layoutParams
                    params.width = size.x * 18 / 25
                    layoutParams = params
                }
                itemView.findViewById<TextView>(R.id.item_title).apply {
                    text = item.title()
                }
                itemView.findViewById<TextView>(R.id.item_description).apply {
                    text = item.description()
                }
                itemView.findViewById<TextView>(R.id.item_count).apply {
                    text = "${position + 1}/${levelList.size}"
                }
                val mapper = SunbeamIconMapper(item.stars().toInt())
                itemView.findViewById<ImageView>(R.id.item_sunbeam_1).setImageResource(
                    mapper.showSunbeam(1)
                )
                itemView.findViewById<ImageView>(R.id.item_sunbeam_2).setImageResource(
                    mapper.showSunbeam(2)
                )
                itemView.findViewById<ImageView>(R.id.item_sunbeam_3).setImageResource(
                    mapper.showSunbeam(3)
                )
                val itemWidth = size.x * 18 / 25
                val buttonWidth = itemWidth * 45 / 57
                val padding = if (item.isUnlocked()) 0 else itemWidth * 1 / 4

                itemView.findViewById<TextView>(R.id.item_start).apply {
                    layoutParams = layoutParams.apply {
                        width = buttonWidth
                    }
                    text = getString(
                        if (item.isFinished()) R.string.label_start_level_again else R.string.label_start_level
                    )
                    setPaddingRelative(padding, 0, padding, 0)
                    setCompoundDrawablesWithIntrinsicBounds(
                        if (item.isUnlocked()) 0 else R.drawable.ic_level_lock, 0, 0, 0
                    )
                    setBackgroundResource(
                        if (item.isUnlocked()) R.drawable.bg_button_enable else R.drawable.bg_button_gray
                    )
                    setTextColor(
                        if (item.isUnlocked()) ContextCompat.getColor(
                            this@ExerciseLevelActivity,
                            android.R.color.white
                        ) else Color.parseColor("#999999")
                    )
                    setOnClickListener {
                        if (item.isUnlocked()) {
                            currentIndex = position
                            countDownTimer.start()
                        } else {
                            Toast.makeText(
                                this@ExerciseLevelActivity,
                                "解锁条件：通关上一关或消耗钻石",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                itemView.findViewById<TextView>(R.id.item_shorthand).apply {
                    layoutParams = layoutParams.apply {
                        width = buttonWidth
                    }
                    setPaddingRelative(padding, 0, padding, 0)
                    setCompoundDrawablesWithIntrinsicBounds(
                        if (item.isUnlocked()) 0 else R.drawable.ic_level_lock, 0, 0, 0
                    )
                    setTextColor(
                        if (item.isUnlocked()) ContextCompat.getColor(
                            this@ExerciseLevelActivity,
                            R.color.colorPrimaryGreen
                        ) else Color.parseColor("#999999")
                    )
                    setBackgroundResource(
                        if (item.isUnlocked()) R.drawable.bg_button_border else R.drawable.bg_button_gray
                    )
                    setOnClickListener {
                        if (item.isUnlocked()) {
                            val entity = levelList[position]
                            startActivity(
                                Intent(
                                    this@ExerciseLevelActivity,
                                    ShorthandListActivity::class.java
                                ).apply {
                                    putExtra("ARG_LEVEL_ID", entity.id())
                                }
                            )
                        } else {
                            Toast.makeText(
                                this@ExerciseLevelActivity,
                                "解锁条件：通关上一关或消耗钻石",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                itemView.findViewById<ImageView>(R.id.item_image).apply {
                    setOnClickListener {
                        DialogHelper.LoadingDialogHelper.withLoading(this@ExerciseLevelActivity) {
                            ApiClient.QuestionApi.jumpLevel(item.id()) {
                                if (it.isConfirm()) {
                                    loadListData()
                                } else {
                                    DialogHelper.LoadingDialogHelper.showBuyDiamondDialog(this@ExerciseLevelActivity) {
                                        startActivity(
                                            Intent(
                                                this@ExerciseLevelActivity,
                                                MakeDiamondActivity::class.java
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    visibility = if (item.isShowImage()) View.VISIBLE else View.GONE
                }
            }
        }

    }

    companion object {
        const val ARG_GROUP_ID = "ARG_GROUP_ID"
    }
}
