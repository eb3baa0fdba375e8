package com.valdelix.gxszxc.net

import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.valdelix.gxszxc.manager.PreferenceManager
import com.valdelix.gxszxc.net.resp.BaseResp
import com.valdelix.gxszxc.utils.LogUtil

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Form-POST helper for the app's JSON APIs. Every request also carries the stored user token as
 * sso_token, like the app's other requests; callbacks run on the main thread.
 */
class OkHttpUtil private constructor() {

    private val tag = javaClass.simpleName
    private val handler = Handler(Looper.getMainLooper())
    private val gson = Gson()
    /**
     * A client separate from PayManager's, with 15-second connect and read timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Posts [params] as a form. An answer with code 1 is parsed into [clazz] and passed to
     * onSuccess; any other code goes to onFail with the answer's msg, and a transport or parse
     * error to onFail with code -10000.
     */
    fun <T> post(url: String, params: Map<String, String>, clazz: Class<T>, callBack: RespCallBack<T>) {
        val body = FormBody.Builder()
        val log = StringBuilder()
        // The map's iteration order sets the order of form fields and log entries.
        for ((key, value) in params) {
            body.add(key, value)
            log.append(key).append("=").append(value).append(" ")
        }
        // This is added after params, so a caller's own sso_token key is sent twice. Logged out,
        // it is an empty string.
        body.add("sso_token", PreferenceManager.getInstance().getString("user_token", ""))
        LogUtil.i(tag, "logger-->post url=$url")
        LogUtil.i(tag, "logger-->post params:$log")

        val request = Request.Builder().url(url).post(body.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.i(tag, "logger-->post-->onFailure url=$url e=$e")
                // -10000 marks transport and parse failures, apart from any server code.
                handler.post { callBack.onFail(-10000, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val result = response.body!!.string()
                    LogUtil.i(tag, "logger-->post-->onResponse url=$url result=$result")
                    // A body that is not a JSON object, or has no numeric "code", throws and ends
                    // in onFail with -10000. The HTTP status is not checked, so a non-2xx body
                    // with code 1 still succeeds.
                    val json = JsonParser.parseString(result).asJsonObject
                    val code = json.get("code").asInt
                    if (code == 1) {
                        // The whole object is parsed into clazz, including code and msg.
                        val resp = gson.fromJson(json, clazz)
                        handler.post { callBack.onSuccess(resp) }
                    } else {
                        // A missing msg becomes "". A JSON null msg throws and ends up in the
                        // catch below.
                        val msg = json.get("msg")?.asString ?: ""
                        handler.post { callBack.onFail(code, msg) }
                    }
                } catch (e: Exception) {
                    handler.post { callBack.onFail(-10000, e.toString()) }
                }
            }
        })
    }

    /**
     * Binds this device's JPush registration id to the logged-in user (the token goes along as
     * sso_token), so pushes can reach the user.
     */
    fun sendRegistrationId(context: Context) {
        val params = HashMap<String, String>()
        params["registration_id"] = JPushInterface.getRegistrationID(context)
        post("https://api.example/v2/user/bindRegistrationId", params, BaseResp::class.java,
            object : RespCallBack<BaseResp>() {
                override fun onSuccess(resp: BaseResp) {
                    LogUtil.i(tag, "sendRegistrationId success")
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtil.i(tag, "sendRegistrationId fail code=$code msg=$msg")
                }
            })
    }

    abstract class RespCallBack<T> {
        abstract fun onSuccess(resp: T)

        abstract fun onFail(code: Int, msg: String)
    }

    companion object {
        /**
         * The instance is created when the companion is initialized, not on first use.
         */
        private val util = OkHttpUtil()

        fun getInstance(): OkHttpUtil = util
    }
}
