package com.example.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.ui.theme.spotifyGreen

// Shared composable lambdas used by HomeScreen.
internal object ComposableSingletonsHomeScreen {
  // Back navigation icon.
  internal val `lambda$-1848433680`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = "Voltar",
      tint = Color.White
    )
  }

  // Voice search icon.
  internal val `lambda$-1473459585`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Mic,
      contentDescription = "Busca por Voz",
      tint = spotifyGreen
    )
  }

  // Content of the filter badge.
  internal val `lambda$-1751479080`: @Composable RowScope.() -> Unit = {
    Text(text = "!")
  }

  // Badge shown on the filter button.
  internal val `lambda$-1456163419`: @Composable BoxScope.() -> Unit = {
    Badge(content = `lambda$-1751479080`)
  }

  // Advanced filters icon.
  internal val `lambda$-1763709529`: @Composable BoxScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Tune,
      contentDescription = "Filtros Avançados",
      tint = spotifyGreen
    )
  }

  // Clear search icon.
  internal val `lambda$-22158204`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = "Limpar",
      tint = Color.White
    )
  }
}
