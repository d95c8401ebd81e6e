// Stand-in for the game SDK's wrapper of its network library, which the SDK maker does not
// publish: a call, its callback and response, a header, and the retrofit-style annotations that
// IRetrofitService's stand-in reads.
package g.wrapper.baselib.ttnet

interface HttpCall<T> {
    fun enqueue(callback: HttpCallback<T>)
}

interface HttpCallback<T> {
    fun onResponse(call: HttpCall<T>, response: HttpResponse<T>)
    fun onFailure(call: HttpCall<T>, t: Throwable)
}

class HttpResponse<T>(private val body: T) {
    fun body() = body
}

class HttpHeader(val name: String, val value: String)

annotation class GET
annotation class POST
annotation class Url
annotation class HeaderList
annotation class FieldMap
annotation class Body
annotation class Header(val value: String)
