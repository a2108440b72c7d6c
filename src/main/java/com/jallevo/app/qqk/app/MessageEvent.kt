package com.jallevo.app.qqk.app

class MessageEvent<T>(val code: Int, val data: T? = null)
