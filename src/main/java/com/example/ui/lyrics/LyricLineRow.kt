/*
 * Draws one lyric line as a full-width row with three parts: a green indicator bar shown only on
 * the active line, the lyric text with an optional translation under it, and a timestamp badge on
 * the right. The text colour is read from a State during composition, so a change to that colour
 * recomposes the row. The translation size and the line height are both derived from lineFontSize.
 * A share button appears only when the row is active and a card-generator callback is supplied.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.spotifyGreen

@Composable
internal fun LyricLineRow(
    isActive: Boolean,
    line: LyricLine,
    lineFontSize: TextUnit,
    fontWeight: FontWeight,
    textColor: State<Color>,
    onOpenCardGenerator: ((Int) -> Unit)?,
    index: Int
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Active indicator bar
        if (isActive) {
            // The 4 by 24 dp box is clipped to a circle shape, which gives a pill with rounded
            // ends. The bar and its spacer exist only on the active row, so active text starts 14
            // dp (4 + 10) further right than inactive text.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(24.dp)
                    .clip(CircleShape)
                    .background(spotifyGreen)
            )
            Spacer(modifier = Modifier.width(10.dp))
        }

        // Lyric text
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The enclosing column has weight 1f, so it takes the width left over by the bar and
            // the badge, and long lines wrap instead of pushing the timestamp away. Line height is
            // 1.35 times the font size, so 20 sp text gets 27 sp lines.
            Text(
                text = line.text,
                color = textColor.value,
                fontSize = lineFontSize,
                fontWeight = fontWeight,
                lineHeight = (lineFontSize.value * 1.35f).sp
            )

            // Translation
            line.translation?.let { translation ->
                Spacer(modifier = Modifier.height(2.dp))
                // Drawn only when the translation is non-null. It uses 80% of the line size, so 20
                // sp becomes 16 sp. Its alpha is set to 0.7 rather than multiplied, and its weight
                // is always Normal.
                Text(
                    text = translation,
                    color = textColor.value.copy(alpha = 0.7f),
                    fontSize = (lineFontSize.value * 0.80f).sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // Timestamp badge
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The active line's timestamp is green. Every other line's timestamp is white at 25%
            // alpha.
            Text(
                text = LrcParser.formatTimestamp(line.timestampMs),
                color = if (isActive) spotifyGreen else Color.White.copy(alpha = 0.25f),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Passing null for the callback hides the share button on every row.
            if (onOpenCardGenerator != null && isActive) {
                // Keyed on the callback and the index, so recompositions reuse the same action
                // object until one of them changes.
                val onClick = remember(onOpenCardGenerator, index) {
                    OpenCardGeneratorAction(onOpenCardGenerator, index)
                }
                IconButton(
                    onClick = onClick,
                    modifier = Modifier.size(28.dp)
                ) {
                    // A 16 dp icon inside a 28 dp button. The content description labels the
                    // button for screen readers.
                    Icon(
                        imageVector = Icons.Default.Share,
                        contentDescription = "Share lyrics",
                        tint = spotifyGreen,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
