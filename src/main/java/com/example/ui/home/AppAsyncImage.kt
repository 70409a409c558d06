package com.example.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/** A cover or photo through Coil's app-wide loader (MusicApplication: SVG and data: URIs too). */
@Composable
fun AppAsyncImage(
    data: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    AsyncImage(model = data, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}
