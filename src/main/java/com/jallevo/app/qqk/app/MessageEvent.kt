/*
 * An event carrying an int code and an optional payload that defaults to null.
 */
package com.jallevo.app.qqk.app

class MessageEvent<out T>(val code: Int, val data: T? = null)
