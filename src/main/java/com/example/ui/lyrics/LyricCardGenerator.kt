/*
 * Lays out a card preview inside the dialog and shares a picture of it. Theme and cover choices
 * live in local state and restyle the preview directly. onGloballyPositioned keeps cardBounds, the
 * preview's rectangle in root coordinates, current after each layout. On share, the whole dialog
 * view is drawn into a bitmap and cropped to cardBounds. shareCardImage then writes it to a cache
 * file and sends that file's content URI to the system share sheet. A failure anywhere in that
 * chain shows a toast with the error message.
 */
package com.example.ui.lyrics

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.models.Song
import java.io.File
import kotlin.math.roundToInt

private typealias LyricCardParts = `ComposableSingletons$LyricCardGeneratorDialogKt`

/**
 * One verse on a card in one of [LyricCardThemes], with or without the song's cover, shared as a
 * PNG image through the app's FileProvider.
 */
@Composable
fun LyricCardGeneratorDialog(song: Song, verse: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Starts on the first theme each time the dialog opens. The choice is not stored anywhere
    // else.
    var theme by remember { mutableStateOf(LyricCardThemes.themes.first()) }
    var showCover by remember { mutableStateOf(true) }
    // Stays Rect.Zero until the first layout. A zero-width crop makes Bitmap.createBitmap throw,
    // which the share button's runCatching turns into a toast.
    var cardBounds by remember { mutableStateOf(Rect.Zero) }
    val cover = song.getEffectiveCoverUrl(false)

    Dialog(onDismissRequest = onDismiss) {
        // Read here, LocalView is the dialog window's view (outside, the screen under it): it draws the card
        // into a bitmap, and cardBounds, in that view's coordinates, crops it out.
        val view = LocalView.current
        Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFF1E1B2E)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Card de Letra", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { LyricCardParts.`getLambda$2127410773`()() }
                }
                // aspectRatio(0.8f) makes the height width / 0.8: for example, 320 px wide gives
                // 400 px high. onGloballyPositioned sits before clip, background and padding, so
                // the bounds cover the whole card, padding included. SpaceBetween pins the header
                // to the top and the badge to the bottom, with the verse between them.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.8f)
                        .onGloballyPositioned { cardBounds = it.boundsInRoot() }
                        .clip(RoundedCornerShape(16.dp))
                        .background(theme.backgroundBrush)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null cover hides the image and its spacer even while the chip says the
                        // cover is on.
                        if (showCover && cover != null) {
                            AsyncImage(
                                // Software bitmaps only: the card is drawn into a bitmap to share it.
                                model = ImageRequest.Builder(context).data(cover).allowHardware(false).build(),
                                contentDescription = "Capa",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp))
                            )
                            Spacer(Modifier.width(10.dp))
                        }
                        Column {
                            Text(song.title, color = theme.textColor, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1)
                            Text(song.artist, color = theme.textColor.copy(alpha = 0.7f), fontSize = 12.sp, maxLines = 1)
                        }
                    }
                    // The verse is wrapped in curly quotes, with no length limit, so a long verse
                    // can run past the fixed card height.
                    Text(
                        text = "“$verse”",
                        color = theme.textColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 30.sp
                    )
                    // RoundedCornerShape(50) is 50 percent rounding, which turns the badge into a
                    // pill.
                    Surface(shape = RoundedCornerShape(50), color = theme.badgeBg) {
                        Text(
                            "♪ Up Music",
                            color = theme.accentColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // One swatch per theme, painted with its own background. Only the selected
                    // swatch gets a visible border, in its accent colour. The semantics entry
                    // gives each swatch, which has no text, its theme name for accessibility
                    // services.
                    LyricCardThemes.themes.forEach { option ->
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(option.backgroundBrush)
                                .border(2.dp, if (option == theme) option.accentColor else Color.Transparent, CircleShape)
                                .clickable { theme = option }
                                .semantics { contentDescription = option.name }
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Toggles showCover. The preview and the next share both follow it, and the
                    // leading icon lambda switches with the state.
                    FilterChip(
                        selected = showCover,
                        onClick = { showCover = !showCover },
                        label = LyricCardParts.`getLambda$200004759`(),
                        leadingIcon = if (showCover) LyricCardParts.`getLambda$1162947162`() else LyricCardParts.`getLambda$321450257`()
                    )
                    Spacer(Modifier.weight(1f))
                    Button(
                        onClick = {
                            runCatching {
                                // The bounds are rounded to whole pixels for the crop. For
                                // example, bounds (16.4, 60.0) to (336.4, 460.0) give x 16, y 60,
                                // width 320 and height 400. The view is drawn at the moment of the
                                // tap, so the crop holds whatever the preview shows then.
                                val card = Bitmap.createBitmap(
                                    view.drawToBitmap(), cardBounds.left.roundToInt(), cardBounds.top.roundToInt(),
                                    cardBounds.width.roundToInt(), cardBounds.height.roundToInt()
                                )
                                shareCardImage(context, card)
                            }.onFailure { Toast.makeText(context, "Erro ao compartilhar: ${it.message}", Toast.LENGTH_LONG).show() }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                        content = LyricCardParts.`getLambda$_1723325080`()
                    )
                }
            }
        }
    }
}

/** Saves the card as a PNG in the cache's lyric_cards/ and offers it to the share sheet. */
private fun shareCardImage(context: Context, bitmap: Bitmap) {
    // A timestamped name gives every share its own file, so a URI already handed to another app is
    // never overwritten. mkdirs creates lyric_cards/ on first use.
    val file = File(context.cacheDir, "lyric_cards/card_${System.currentTimeMillis()}.png").apply { parentFile?.mkdirs() }
    // PNG is lossless and Android ignores the quality argument for it. use closes the stream even
    // if compress fails.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // getUriForFile throws IllegalArgumentException unless a provider with this authority declares
    // a root covering this cache folder. That error reaches the caller's runCatching.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    // The read-grant flag lets the app chosen in the sheet open the content URI, which it could
    // not otherwise read.
    val send = Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, "Compartilhar card"))
}
