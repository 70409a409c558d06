/*
 * Holds the unchanging icons and labels for a lyric card screen as composable lambdas built once
 * inside an object. Each getter returns its stored field, so callers get a stable instance across
 * recompositions. Only the share content takes a RowScope receiver. That lets it place an icon, a
 * spacer and a label side by side inside a row-based slot, while the other lambdas each draw a
 * single element.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CropFree
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$LyricCardGeneratorDialogKt` {
  /**
   * The close icon has a content description, so screen readers announce it. The smaller icons
   * further down have none.
   */
  private val closeIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Fechar",
        tint = Color.White,
    )
  }

  /**
   * The icon's description is null because the label next to it already names the action. The 6.dp
   * spacer is the only gap between them, since the row itself adds no spacing.
   */
  private val shareButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription =
            null,
        modifier =
            Modifier
                .size(16.dp),
        tint = Color.Black,
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "Compartilhar",
        color = Color.Black,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  private val showCoverText: @Composable (() -> Unit) = {
    Text(
        text = "Mostrar Capa",
        fontSize = 12.sp,
    )
  }

  /**
   * Both 14.dp icons pass a null description, so accessibility services treat them as decorative
   * and skip them.
   */
  private val imageIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Image,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
    )
  }

  private val cropFreeIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.CropFree,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
    )
  }

  internal fun `getLambda$_1723325080`(): @Composable (RowScope.() -> Unit) = shareButtonContent

  internal fun `getLambda$1162947162`(): @Composable (() -> Unit) = imageIcon

  internal fun `getLambda$200004759`(): @Composable (() -> Unit) = showCoverText

  internal fun `getLambda$2127410773`(): @Composable (() -> Unit) = closeIcon

  internal fun `getLambda$321450257`(): @Composable (() -> Unit) = cropFreeIcon
}
