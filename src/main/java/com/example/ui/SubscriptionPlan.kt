package com.example.ui

// ─── UI State Models ──────────────────────────────────────────────────────────

data class SubscriptionPlan(
    val id: String = "",
    val name: String = "",
    val tipo: String = "mensal",
    val price: String = "",
    val description: String = "",
    val durationInDays: Int = 30,
    val screens: Int = 2,
    val features: List<String> = emptyList(),
    val active: Boolean = true,
    val pixKey: String = "",
    val pixName: String = "",
    val pixCity: String = ""
)
