package com.norneno.vpn.data.api

import com.norneno.vpn.BuildConfig
import com.norneno.vpn.data.local.SettingsStore
import com.norneno.vpn.data.local.TokenStore
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Construye el cliente Retrofit. Lee la URL base desde [SettingsStore] y la
 * normaliza: SIEMPRE termina en "/" (Retrofit lo exige). Reconstruye el cliente
 * si cambia la URL, para que el cambio de entorno surta efecto en caliente.
 */
class ApiClient(
    private val tokenStore: TokenStore,
    private val settings: SettingsStore,
) {
    val json: Json = Json {
        ignoreUnknownKeys = true   // campos desconocidos no rompen el parseo
        isLenient = true
        encodeDefaults = true      // incluir también los valores por defecto
        explicitNulls = false
    }

    @Volatile private var cachedApi: PryApi? = null
    @Volatile private var cachedUrl: String? = null

    fun api(): PryApi {
        // The URL is read on every call, so a settings change is picked up by the next call
        // without a restart.
        val url = normalizeBaseUrl(settings.baseUrl)
        synchronized(this) {
            val c = cachedApi
            // Reuse only on an exact URL match; any other value builds a new client with the new
            // base.
            if (c != null && cachedUrl == url) return c
            val built = create(url)
            cachedApi = built
            cachedUrl = url
            return built
        }
    }

    /** Descarta el cliente en caché para forzar su reconstrucción. */
    fun invalidate() {
        synchronized(this) {
            cachedApi = null
            cachedUrl = null
        }
    }

    private fun create(baseUrl: String): PryApi {
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
            else HttpLoggingInterceptor.Level.NONE
        }
        // The token is read per request, so login and logout apply without rebuilding; a null or
        // blank token sends no Authorization header.
        val authInterceptor = Interceptor { chain ->
            val t = tokenStore.token
            val req = if (t.isNullOrBlank()) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $t").build()
            chain.proceed(req)
        }
        val jsonHeaders = Interceptor { chain ->
            val req = chain.request().newBuilder().header("Accept", "application/json").build()
            chain.proceed(req)
        }
        // Application interceptors run in the order added, so logging sees the request after
        // Accept and Authorization are set.
        val okHttp = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(jsonHeaders)
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build()

        val mediaType = "application/json; charset=utf-8".toMediaType()
        // Retrofit rejects a base URL whose path does not end in "/", which normalizeBaseUrl
        // guarantees.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(json.asConverterFactory(mediaType))
            .build()
        return retrofit.create(PryApi::class.java)
    }

    companion object {
        /** Recorta espacios, usa la URL por defecto si queda vacía y garantiza barra final. */
        fun normalizeBaseUrl(raw: String): String {
            var u = raw.trim().ifBlank { BuildConfig.API_BASE_URL }
            if (!u.endsWith("/")) u += "/"
            return u
        }
    }
}

/** Traduce un Response<T> a su cuerpo o a una ApiException legible. */
fun <T> bodyOrThrow(response: Response<T>, json: Json): T { with(response) {
    if (isSuccessful) {
        return body() ?: run {
            // 204 No Content: se devuelve Unit; cualquier otro cuerpo vacío es un error.
            @Suppress("UNCHECKED_CAST")
            if (code() == 204) (Unit as T) else throw ApiException("Respuesta vacía.", httpStatus = code())
        }
    }
    // A missing error body becomes "", which fails to parse, so env is null and the status text is
    // used.
    val raw = errorBody()?.string().orEmpty()
    val env = runCatching { json.decodeFromString(ErrorEnvelope.serializer(), raw) }.getOrNull()
    // A non-blank server message wins over the fixed per-status text.
    val message = env?.error?.message?.takeIf { it.isNotBlank() } ?: when (code()) {
        401 -> "Correo o contraseña incorrectos."
        403 -> "Tu plan no permite esta acción."
        404 -> "No encontrado."
        409 -> "Ese correo ya está registrado."
        503 -> "El nodo no está disponible."
        else -> "Algo ha fallado (${code()})."
    }
    throw ApiException(message, code = env?.error?.code, httpStatus = code())
} }
