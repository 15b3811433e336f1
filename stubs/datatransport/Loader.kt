// Stand-in for datatransport's forced sender (renamed): holds the transport whose context a forced upload sends.
package loading

class Loader(@JvmField val requestHolder: RequestHolder) {
    class RequestHolder(@JvmField val request: Any)
}
