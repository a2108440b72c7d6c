/*
 * Body type with no fields, for responses whose content isn't read.
 */
package com.jallevo.app.qqk.crypto

class EmptyResponse
