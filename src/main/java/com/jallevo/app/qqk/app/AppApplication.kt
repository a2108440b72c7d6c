package com.jallevo.app.qqk.app

import android.app.Application

class AppApplication : Application() {

    companion object {
        var appApplication: AppApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        appApplication = this
    }
}
