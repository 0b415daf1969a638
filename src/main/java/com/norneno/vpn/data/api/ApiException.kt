package com.norneno.vpn.data.api

/** Error de la API ya traducido a un mensaje legible para humano. */
class ApiException(
    message: String,
    val code: String? = null,
    val httpStatus: Int? = null,
) : Exception(message)
