/*
 * Holds a plan object parsed by Moshi. Every field is nullable and defaults to null, so any subset
 * of keys is accepted. id, preco, price, valor, recursos, features and ativo are typed Any, so
 * they take whatever JSON shape arrives.
 */
package com.example.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanData(
    val id: Any? = null,
    val nome: String? = null,
    val name: String? = null,
    val title: String? = null,
    val tipo: String? = null,
    val plan_type: String? = null,
    val descricao: String? = null,
    val description: String? = null,
    val preco: Any? = null,
    val price: Any? = null,
    val valor: Any? = null,
    val dias: Int? = null,
    val duracao_dias: Int? = null,
    val duration_days: Int? = null,
    val telas: Int? = null,
    val screens: Int? = null,
    val recursos: Any? = null,
    val features: Any? = null,
    val chave_pix: String? = null,
    val nome_pix: String? = null,
    val cidade_pix: String? = null,
    val ativo: Any? = null
)
