/*
 * Declares the Retrofit endpoints as suspend functions, each returning a Response so callers read
 * status codes and error bodies themselves instead of catching HTTP failures. Paths are relative
 * and resolve against the client's base URL.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.json.JsonElement
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PryApi {
    @GET("meta")
    suspend fun meta(): Response<MetaResponse>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @GET("me")
    suspend fun me(): Response<UserDto>

    @GET("nodes")
    suspend fun nodes(): Response<NodesResponse>

    @POST("sessions")
    suspend fun createSession(@Body body: CreateSessionRequest): Response<SessionResponse>

    @GET("sessions")
    suspend fun sessions(): Response<SessionsResponse>

    /**
     * The id is placed into the path segment, and the raw body is returned unparsed.
     */
    @DELETE("sessions/{id}")
    suspend fun deleteSession(@Path("id") id: String): Response<ResponseBody>

    /**
     * A JsonElement accepts whatever JSON shape the export has, with no fixed model.
     */
    @GET("me/export")
    suspend fun exportMe(): Response<JsonElement>

    @DELETE("me")
    suspend fun deleteMe(): Response<ResponseBody>
}
