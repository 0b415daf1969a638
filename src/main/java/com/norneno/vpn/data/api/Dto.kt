/*
 * Converts API transfer objects into domain models by copying fields by name; the session mapping
 * also flattens a nested interface object into top-level fields and fails when it is absent.
 */
package com.norneno.vpn.data.api

import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.SessionConfig
import com.norneno.vpn.domain.model.User

// --- Mapping ---

fun UserDto.toDomain(): User = User(
    id = id,
    email = email,
    plan = plan,
    createdAt = createdAt,
    devicesUsed = devicesUsed,
    devicesLimit = devicesLimit,
)

fun NodeDto.toDomain(): Node = Node(
    id = id,
    name = name,
    country = country,
    city = city,
    countryCode = countryCode,
    load = load,
    status = status,
    features = features,
    kind = kind,
    host = host,
    probePort = probePort,
)

fun SessionDto.toDomain(): SessionConfig {
    // Without iface there is no address, DNS, public key, endpoint or allowed IPs to fill in, so
    // the mapping throws ApiException instead of building a partial config.
    val iface = iface ?: throw ApiException("missing_interface", "no_iface")
    return SessionConfig(
        id = id,
        nodeId = nodeId,
        status = status,
        expiresAt = expiresAt,
        clientPrivateKey = clientPrivateKey,
        address = iface.address,
        dns = iface.dns,
        publicKey = iface.publicKey,
        endpoint = iface.endpoint,
        allowedIps = iface.allowedIps,
        wireguardConf = wireguardConf,
    )
}
