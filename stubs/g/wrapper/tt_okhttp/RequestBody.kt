// Stand-in for the game SDK's wrapper of okhttp, which the SDK maker does not publish: a request
// body and its media type.
package g.wrapper.tt_okhttp

class MediaType private constructor(private val value: String) {
    override fun toString() = value

    companion object {
        @JvmStatic
        fun parse(value: String) = MediaType(value)
    }
}

class RequestBody private constructor(val contentType: MediaType?, val content: ByteArray) {
    companion object {
        @JvmStatic
        fun create(contentType: MediaType?, content: String) = RequestBody(contentType, content.toByteArray())
    }
}
