@file:JvmName("ApiClientKt")

package com.norneno.vpn.data.api

import kotlinx.serialization.json.Json
import retrofit2.Response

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
