// Stand-in for firebase-common's delegating future (renamed): the JDK's CompletableFuture.
package executors

typealias ResultFuture = java.util.concurrent.CompletableFuture<Any?>
