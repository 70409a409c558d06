/*
 * Holds one banner's text, image URL, accent colour and click action; being private, it is visible
 * only in this file.
 */
package com.example.ui.home

import androidx.compose.ui.graphics.Color

private data class HeroBannerData(
    val tag: String,
    val title: String,
    val description: String,
    val buttonText: String,
    val imageUrl: String,
    val accentColor: Color,
    val onClick: () -> Unit
)
