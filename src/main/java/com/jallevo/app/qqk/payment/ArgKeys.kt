/*
 * Declares three string keys, each equal to its own name and visible only within this file.
 */
package com.jallevo.app.qqk.payment

private val ARG_RECEIVER = "ARG_RECEIVER"
private val ARG_PHONE = "ARG_PHONE"
private val ARG_ADDRESS = "ARG_ADDRESS"
