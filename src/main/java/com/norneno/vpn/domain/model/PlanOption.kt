/*
 * Immutable value holding one plan option's id, title, device count and was text.
 */
package com.norneno.vpn.domain.model

data class PlanOption(
    val id: String,
    val title: String,
    val deviceCount: Int,
    val was: String,
)
