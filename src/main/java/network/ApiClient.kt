/*
 * Builds the Retrofit client for Api and gives it one error shape. An OkHttp interceptor adds the
 * stored bearer token to each request, Gson converts bodies, and ErrorMappingFactory wraps the
 * RxJava 3 adapter so errors from every Single, Completable and Observable pass through mapError.
 * mapError parses HTTP error bodies into ApiException through Gson, so the Gson passed to create
 * must have ApiException's adapter registered.
 */
package network

import com.google.gson.Gson
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Builds [Api]; every call it makes fails with an [ApiException] rather than a transport error. */
object ApiClient {
    /** The server; a host name by default, pointed elsewhere (e.g. a local stand-in) by the system property. */
    var baseUrl: String = System.getProperty("deliveryguru.baseUrl") ?: "https://api.deliveryguru.example/"

    /**
     * Returns a new client on every call; baseUrl is read at build time, so changing it later
     * affects only clients built afterwards.
     */
    fun create(gson: Gson): Api {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = AppPreferences.authToken
                // The token is read for every request, so signing in or out takes effect without
                // rebuilding the client; an empty token leaves the request as it is.
                val request = if (token.isEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ErrorMappingFactory(gson))
            .build()
            .create(Api::class.java)
    }

    /**
     * An HTTP error body `{"type": ..., "errors": [...]}` becomes an [ApiException] of that type;
     * a body that is not such JSON gives UNKNOWN_ERROR. A transport failure means no connection; it carries the
     * app's connection-error texts as its one entry, for the views that show a server error's entries.
     */
    fun mapError(e: Throwable, gson: Gson): Throwable = when (e) {
        is ApiException -> e
        is HttpException -> {
            // Reading the error body consumes it, and a Gson failure (a RuntimeException) yields
            // null. For example, a 502 whose body is an HTML page becomes UNKNOWN_ERROR with no
            // entries and statusCode 502.
            val parsed = try {
                e.response()?.errorBody()?.string()?.let { gson.fromJson(it, ApiException::class.java) }
            } catch (ignored: RuntimeException) {
                null
            }
            // The HTTP code replaces any statusCode given in the body.
            ApiException(parsed?.errorType ?: ErrorType.UNKNOWN_ERROR, parsed?.errors ?: emptyList(), e.code(), e, parsed?.calculatedOrder)
        }
        is IOException -> App.instance.run {
            // Connection failures get statusCode 0 and titles and messages from the app's
            // resources.
            val error = ApiError(null, getString(R.string.connection_error_title), getString(R.string.connection_error_message))
            ApiException(ErrorType.NO_INTERNET_CONNECTION, listOf(error), 0, e)
        }
        else -> e
    }

    private class ErrorMappingFactory(private val gson: Gson) : CallAdapter.Factory() {
        /**
         * Does the actual Rx adaptation; this factory only adds error mapping on top of it.
         */
        private val rx = RxJava3CallAdapterFactory.create()

        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returns null for return types the RxJava 3 factory does not handle, so Retrofit can
            // try other adapter factories.
            @Suppress("UNCHECKED_CAST")
            val inner = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> {
                /**
                 * The body type stays the inner adapter's, e.g. Profile for Single<Profile>, so
                 * the Gson converter still parses it.
                 */
                override fun responseType(): Type = inner.responseType()

                /**
                 * Errors are mapped at the end of the Rx chain that Retrofit hands out; any other
                 * reactive type is returned without mapping.
                 */
                override fun adapt(call: Call<Any>): Any = when (val source = inner.adapt(call)) {
                    is Single<*> -> source.onErrorResumeNext { Single.error(mapError(it, gson)) }
                    is Completable -> source.onErrorResumeNext { Completable.error(mapError(it, gson)) }
                    is Observable<*> -> source.onErrorResumeNext { Observable.error(mapError(it, gson)) }
                    else -> source
                }
            }
        }
    }
}
