/*
 * Holds fixed composable lambdas, each created once and reused, for an exit-confirmation dialog,
 * previous and next track icons and an offline banner. None of them reads state or parameters, so
 * each call draws the same content, and callers supply only the slot scope. The only link between
 * members is that offlineBanner passes offlineBannerRow as its Surface content.
 */
package com.example.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.spotifyBlack
import com.example.ui.theme.spotifyGreen

internal object ComposableSingletonsMusicAppKt {
  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
   * passed directly as a button's content.
   */
  @JvmField
  val exitConfirmLabel: @Composable RowScope.() -> Unit = {
      Text("Sim, fechar", color = Color.White, fontWeight = FontWeight.Bold)
  }

  /**
   * The contentDescription lets accessibility services announce the control, while the fixed 22 dp
   * size and white tint ignore the theme.
   */
  @JvmField
  val skipPreviousIcon: @Composable () -> Unit = {
      Icon(Icons.Default.SkipPrevious, contentDescription = "Anterior", tint = Color.White, modifier = Modifier.size(22.dp))
  }

  /**
   * copy keeps the theme's bodyMedium font and other attributes and overrides only colour, font
   * size and line height.
   */
  @JvmField
  val exitDialogText: @Composable () -> Unit = {
      Text(text = "Você está na tela inicial. Deseja realmente fechar o Up Music?", style = MaterialTheme.typography.bodyMedium.copy(color = Color(0xFF94A3B8), fontSize = 14.sp, lineHeight = 20.sp), textAlign = TextAlign.Center)
  }

  @JvmField
  val exitDialogIcon: @Composable () -> Unit = {
      Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Fechar aplicativo", tint = Color(0xFFEF4444), modifier = Modifier.size(32.dp))
  }

  /**
   * Neither the Icon nor the Text sets a colour, so both draw in the Surface contentColor
   * (spotifyBlack) supplied by offlineBanner.
   */
  @JvmField
  val offlineBannerRow: @Composable () -> Unit = {
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
          // A null contentDescription marks the icon as decorative, so screen readers announce
          // only the Text beside it.
          Icon(Icons.Default.DownloadDone, contentDescription = null, modifier = Modifier.size(16.dp))
          Spacer(modifier = Modifier.width(8.dp))
          Text(text = "📡 MODO OFFLINE VISUAL ATIVO • Apenas faixas locais", fontSize = 12.sp, fontWeight = FontWeight.Bold)
      }
  }

  /**
   * The AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content, so the
   * banner enters and leaves with that composable's transitions.
   */
  @JvmField
  val offlineBanner: @Composable AnimatedVisibilityScope.() -> Unit = {
      Surface(modifier = Modifier.fillMaxWidth(), color = spotifyGreen, contentColor = spotifyBlack, content = offlineBannerRow)
  }

  @JvmField
  val exitCancelLabel: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = Color(0xFFCBD5E1))
  }

  /**
   * titleLarge is copied rather than replaced, so only colour and weight differ from the theme.
   */
  @JvmField
  val exitDialogTitle: @Composable () -> Unit = {
      Text(text = "Fechar o aplicativo?", style = MaterialTheme.typography.titleLarge.copy(color = Color.White, fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
  }

  /**
   * Matches skipPreviousIcon in size and tint so the two controls look alike.
   */
  @JvmField
  val skipNextIcon: @Composable () -> Unit = {
      Icon(Icons.Default.SkipNext, contentDescription = "Próxima", tint = Color.White, modifier = Modifier.size(22.dp))
  }
}
