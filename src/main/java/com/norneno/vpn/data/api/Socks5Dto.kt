package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

/**
 * A session's SOCKS5 block. The app reads none of its fields, so unknown keys are all it has.
 */
@Serializable
class Socks5Dto
