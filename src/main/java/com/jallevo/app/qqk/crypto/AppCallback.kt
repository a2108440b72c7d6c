/*
 * Turns Retrofit replies wrapped in BaseResponse into calls on typed listeners. A code of 100 with
 * data is unpacked by ApiDataPackage, cleaned, cached under the prefix plus the request URL when
 * caching is on, and then sent by its first character to the object, list or empty listener. Other
 * codes and null bodies go to the API failure listener. Transport failures replay cached JSON when
 * it exists; otherwise they call the network failure listener. The constructor used decides which
 * success listener exists, and cache and failure handlers are added by chained calls that return
 * this instance.
 */
package com.jallevo.app.qqk.crypto

import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.jallevo.app.qqk.app.AppApplication
import com.jallevo.app.qqk.app.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppCallback<T> : Callback<BaseResponse> {

    private val classOfT: Class<T>

    private var modelListener: ((T) -> Unit)? = null
    private var emptyListener: (() -> Unit)? = null
    private var listListener: ((ArrayList<T>) -> Unit)? = null

    private var netFailureListener: (() -> Unit)? = null
    private var apiFailureListener: ((code: Int, message: String) -> Unit)? = null

    private var useCache = false
    private var cachePrefix = ""

    companion object {
        private const val TAG = "AppCallback"
    }

    constructor(classOfT: Class<T>, listener: (T) -> Unit) {
        this.classOfT = classOfT
        this.modelListener = listener
    }

    /**
     * Receives the parsed list; it also gets an empty list when data is empty or the payload is
     * exactly "{}" or "[]".
     */
    constructor(classOfT: Class<T>, listForm: Int = 1, listener: (ArrayList<T>) -> Unit) {
        this.classOfT = classOfT
        this.listListener = listener
    }

    /**
     * Fires only for empty data or "{}"/"[]"; with this constructor, object or list payloads reach
     * no listener.
     */
    constructor(classOfT: Class<T>, listener: () -> Unit) {
        this.classOfT = classOfT
        this.emptyListener = listener
    }

    /**
     * The cache key is prefix plus full request URL, so one URL under different prefixes keeps
     * separate entries.
     */
    fun cache(prefix: String = ""): AppCallback<T> {
        this.useCache = true
        this.cachePrefix = prefix
        return this
    }

    fun netFailureListener(listener: () -> Unit): AppCallback<T> {
        this.netFailureListener = listener
        return this
    }

    fun apiFailureListener(listener: (code: Int, message: String) -> Unit): AppCallback<T> {
        this.apiFailureListener = listener
        return this
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        Log.d(TAG, "onFailure ${t.message}")

        //如果使用了缓存
        if (useCache) {
            val cacheUrl = call.request().url().url().toString()
            // A blank cached value counts as a miss; a hit is parsed by result exactly as if it
            // had just arrived.
            if (cacheUrl.isNotBlank() && ApiCache.getCache(cachePrefix + cacheUrl).isNotBlank()) {
                Log.w(TAG, "onFailure use cache data : $cacheUrl")
                result(ApiCache.getCache(cachePrefix + cacheUrl))
            } else {
                netFailureListener?.invoke()
            }
        } else {
            netFailureListener?.invoke()
        }
    }

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        val baseResponse = response.body()
        if (baseResponse == null) {
            apiFailureListener?.invoke(response.code(), response.message())
            return
        }
        //请求成功
        Log.d(TAG, "onResponse ${baseResponse.code}")
        Log.d(TAG, "onResponse ${baseResponse.key}")
        Log.d(TAG, "onResponse ${baseResponse.message}")
        Log.d(TAG, "onResponse ${baseResponse.data}")

        when (baseResponse.code) {
            100 -> {
                if (baseResponse.data.isEmpty()) {
                    emptyListener?.invoke()
                    listListener?.invoke(arrayListOf())
                } else {
                    // 解包响应数据
                    val unpacked = ApiDataPackage.unpackResponse(baseResponse.data, baseResponse.key)
                    var json = unpacked
                    var lastChar = json.last()
                    // 末尾为控制字符时替换为空格并去除首尾空白
                    if (lastChar.toInt() < 32) {
                        json = json.replace(lastChar, ' ')
                        json = json.trim()
                    }

                    Log.d(TAG, "onResponse ->$unpacked<-")
                    Log.d(TAG, "onResponse ->$json<-")

                    // The cleaned string is what gets cached, so a later replay in onFailure
                    // parses the same text.
                    if (useCache) {
                        val cacheUrl = call.request().url().url().toString()
                        if (cacheUrl.isNotBlank()) {
                            ApiCache.setCache(cachePrefix + cacheUrl, json)
                        }
                    }

                    result(json)
                }
            }

            else -> {
                Log.w(TAG, "onResponse ${baseResponse.message}")
                apiFailureListener?.invoke(baseResponse.code, baseResponse.message)
            }
        }
    }

    private fun result(json: String) {
        when {
            // Only exact matches count as empty; "{ }" with inner whitespace goes to the object
            // branch.
            json == "{}" || json == "[]" -> {
                emptyListener?.invoke()
                listListener?.invoke(arrayListOf())
            }

            //如果是对象
            json.startsWith("{") -> {
                val jsonObject = Gson().fromJson(json, classOfT)
                modelListener?.invoke(jsonObject)
            }

            //如果是列表
            json.startsWith("[") -> {
                val list = AppUtils.Json.parseList(json, classOfT)
                listListener?.invoke(list)
            }

            else -> {
                // Payloads starting with neither a brace nor a bracket only show a toast; no
                // listener is called.
                Toast.makeText(AppApplication.appApplication, "数据错误，请返回重试", Toast.LENGTH_SHORT).show()
            }

        }
    }
}
