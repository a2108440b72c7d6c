package com.jallevo.app.qqk.base

import android.support.v7.app.AppCompatActivity

/** The base of every screen. */
open class BaseActivity : AppCompatActivity()
