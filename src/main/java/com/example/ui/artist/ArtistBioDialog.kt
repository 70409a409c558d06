package com.example.ui.artist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// -----------------------------------------------------------
// BIOGRAFIA DO ARTISTA
// -----------------------------------------------------------


val closeIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    Icon(Icons.Filled.Close, contentDescription = "Fechar", modifier = Modifier.size(16.dp), tint = Color.White)
}

/**
 * The RowScope receiver lets this lambda fill a Row-based slot such as button content; the Spacer
 * sets the gap between icon and label.
 */
val playDiscographyLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.PlayArrow, contentDescription = "Tocar", modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Tocar Discografia", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

val shareButtonLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.Share, contentDescription = "Compartilhar", modifier = Modifier.size(15.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Compartilhar", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
}

val copyIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    // An alpha of 0.6 draws this icon dimmer than the plain white icons.
    Icon(Icons.Filled.ContentCopy, contentDescription = "Copiar", modifier = Modifier.size(14.dp), tint = Color.White.copy(alpha = 0.6f))
}

/**
 * The icon has no tint, and the text color is Unspecified, so both take the enclosing button's
 * content color. The icon has no description because the label beside it already names the action.
 */
val retryButtonLambda: (@Composable RowScope.() -> Unit) = {
    Icon(Icons.Filled.Refresh, null, Modifier.size(15.dp))
    Spacer(Modifier.width(6.dp))
    Text("Tentar novamente", color = Color.Unspecified, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

val playIconLambda: (@Composable () -> Unit) = @androidx.compose.runtime.Composable {
    // The arguments are positional: the fourth one is the tint.
    Icon(Icons.Filled.PlayArrow, "Tocar", Modifier.size(20.dp), Color(0xFFA855F7))
}
