package com.norneno.vpn.ui.screens.auth

import com.norneno.vpn.domain.model.DefaultPlans
import com.norneno.vpn.domain.model.User

/**
 * The sign-up and sign-in form. user is set once the server accepts the form.
 */
data class AuthFormState(
    val email: String = "",
    val password: String = "",
    val plan: String = DefaultPlans.first().id,
    val countryCode: String = "",
    val purpose: String = "privacy",
    val acceptedTerms: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val user: User? = null,
)
