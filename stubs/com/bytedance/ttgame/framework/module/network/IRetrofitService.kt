// Stand-in for the game SDK's network service, which the SDK maker does not publish: a retrofit-
// style proxy of an annotated interface, whose calls make their request with the JDK on a thread
// of their own.
package com.bytedance.ttgame.framework.module.network

import android.net.Uri
import g.wrapper.baselib.ttnet.Body
import g.wrapper.baselib.ttnet.FieldMap
import g.wrapper.baselib.ttnet.Header
import g.wrapper.baselib.ttnet.HeaderList
import g.wrapper.baselib.ttnet.HttpCall
import g.wrapper.baselib.ttnet.HttpCallback
import g.wrapper.baselib.ttnet.HttpHeader
import g.wrapper.baselib.ttnet.HttpResponse
import g.wrapper.baselib.ttnet.POST
import g.wrapper.baselib.ttnet.Url
import g.wrapper.tt_okhttp.RequestBody
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL

interface IRetrofitService {
    fun createNewRetrofit(baseUrl: String): Retrofit
}

class JdkRetrofitService : IRetrofitService {
    override fun createNewRetrofit(baseUrl: String) = Retrofit(baseUrl)
}

class Retrofit(private val baseUrl: String) {
    @Suppress("UNCHECKED_CAST")
    fun <T> create(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        val call = JdkCall(if (method.isAnnotationPresent(POST::class.java)) "POST" else "GET", baseUrl)
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            val arg = args[i] ?: return@forEachIndexed
            for (annotation in annotations) when (annotation) {
                is Url -> call.url = arg as String
                is Header -> call.headers[annotation.value] = arg.toString()
                is HeaderList -> (arg as List<HttpHeader>).forEach { call.headers[it.name] = it.value }
                is FieldMap -> {
                    call.contentType = "application/x-www-form-urlencoded"
                    call.body = (arg as Map<String, String>).entries
                        .joinToString("&") { Uri.encode(it.key) + "=" + Uri.encode(it.value) }.toByteArray()
                }
                is Body -> {
                    call.contentType = (arg as RequestBody).contentType?.toString()
                    call.body = arg.content
                }
            }
        }
        call
    } as T
}

/** Settles with the body of a 2xx answer, and fails on any other answer or a network error. */
class JdkCall(private val method: String, var url: String) : HttpCall<String> {
    val headers = LinkedHashMap<String, String>()
    var contentType: String? = null
    var body: ByteArray? = null

    override fun enqueue(callback: HttpCallback<String>) {
        Thread {
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                body?.let {
                    connection.doOutput = true
                    contentType?.let { type -> connection.setRequestProperty("Content-Type", type) }
                    connection.outputStream.use { out -> out.write(it) }
                }
                val code = connection.responseCode
                if (code / 100 == 2) connection.inputStream.use { it.readBytes().decodeToString() }
                else IOException("HTTP $code from $url")
            } catch (e: Exception) {
                e
            }
            if (result is String) callback.onResponse(this, HttpResponse(result))
            else callback.onFailure(this, result as Throwable)
        }.start()
    }
}
