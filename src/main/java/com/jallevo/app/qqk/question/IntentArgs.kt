/*
 * Declares one string key that is private, so only this file can use it.
 */
package com.jallevo.app.qqk.question

private const val ARG_TYPE = "ARG_TYPE"
