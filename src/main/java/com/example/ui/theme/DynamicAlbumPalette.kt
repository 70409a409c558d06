/*
 * Turns an album cover URL into a set of theme colors for Compose and animates between them
 * whenever the cover changes. rememberAlbumPalette starts from a palette derived from
 * defaultPrimary or from DynamicPaletteCache. A LaunchedEffect then loads a small software bitmap
 * through Coil on the IO dispatcher, passes it to extractPaletteFromBitmap, caches the result and
 * publishes it on the main thread. Each color of the current RawPaletteData goes through its own
 * 650 ms color animation, and the animated values plus a vertical gradient brush come back as an
 * AlbumPalette.
 */
package com.example.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.ColorUtils
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberAlbumPalette(
    coverUrl: String?,
    enabled: Boolean = true,
    defaultPrimary: Color = Color(0xFF3B82F6)
): AlbumPalette {
    val context = LocalContext.current

    // Computed once per defaultPrimary: the fallback keeps its hue, scales and clamps its
    // saturation, and fixes the brightness. For 0xFF3B82F6 the saturation is about 0.76, so bgTop
    // gets 0.38 at value 0.14, bgBottom gets 0.228 at 0.05 and glow gets 0.608 at 0.45.
    val fallbackRaw = remember(defaultPrimary) {
        val fallbackHsv = FloatArray(3)
        android.graphics.Color.colorToHSV(defaultPrimary.toArgb(), fallbackHsv)
        val bgTop = android.graphics.Color.HSVToColor(
            floatArrayOf(
                fallbackHsv[0],
                (fallbackHsv[1] * 0.5f).coerceIn(0.2f, 0.6f),
                0.14f
            )
        )
        val bgBottom = android.graphics.Color.HSVToColor(
            floatArrayOf(
                fallbackHsv[0],
                (fallbackHsv[1] * 0.3f).coerceIn(0.1f, 0.4f),
                0.05f
            )
        )
        val glow = android.graphics.Color.HSVToColor(
            floatArrayOf(
                fallbackHsv[0],
                (fallbackHsv[1] * 0.8f).coerceIn(0.4f, 0.9f),
                0.45f
            )
        )
        RawPaletteData(
            primary = defaultPrimary,
            onPrimary = Color.White,
            accent = defaultPrimary,
            glow = Color(glow),
            backgroundTop = Color(bgTop),
            backgroundBottom = Color(bgBottom),
            cardSurface = Color(bgTop).copy(alpha = 0.65f)
        )
    }

    // State holding the target raw palette extracted from image
    val rawPalette = remember(coverUrl) {
        // Keyed on coverUrl, so a new URL resets the state, and a URL already in the cache shows
        // its palette on the first frame instead of the fallback.
        mutableStateOf(
            if (!coverUrl.isNullOrBlank()) {
                DynamicPaletteCache.get(coverUrl) ?: fallbackRaw
            } else {
                fallbackRaw
            }
        )
    }

    // Effect to extract colors from CoverUrl
    LaunchedEffect(coverUrl, enabled, fallbackRaw) {
        // Disabling or clearing the URL falls back to the default palette even when an extracted
        // one was showing.
        if (!enabled || coverUrl.isNullOrBlank()) {
            rawPalette.value = fallbackRaw
            return@LaunchedEffect
        }

        val cached = DynamicPaletteCache.get(coverUrl)
        if (cached != null) {
            rawPalette.value = cached
            return@LaunchedEffect
        }

        // When coverUrl, enabled or fallbackRaw changes, the effect is cancelled and restarted,
        // which stops any load still running for the old key.
        withContext(Dispatchers.IO) {
            try {
                // Hardware bitmaps can't be read with getPixels, so both the loader and the
                // request disable them.
                val loader = ImageLoader.Builder(context)
                    .allowHardware(false)
                    .build()

                // The 64x64 target keeps the decoded bitmap small, which bounds the pixel-counting
                // loop in extractPaletteFromBitmap.
                val request = ImageRequest.Builder(context)
                    .data(coverUrl)
                    .size(64, 64)
                    .allowHardware(false)
                    .bitmapConfig(android.graphics.Bitmap.Config.ARGB_8888)
                    .build()

                val result = loader.execute(request)
                if (result is SuccessResult) {
                    val drawable = result.drawable
                    // Only BitmapDrawable results are used; any other drawable leaves the palette
                    // unchanged.
                    val bitmap = (drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
                    if (bitmap != null) {
                        val extracted = extractPaletteFromBitmap(bitmap, defaultPrimary)
                        DynamicPaletteCache.put(coverUrl, extracted)
                        // The state write is switched back to the main dispatcher before the new
                        // target palette is published.
                        withContext(Dispatchers.Main) {
                            rawPalette.value = extracted
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore and keep the current palette
            }
        }
    }

    // Smooth transition animations
    val animSpec = tween<Color>(durationMillis = 650, easing = FastOutSlowInEasing)

    // Each field animates independently toward its new target, so a palette change blends all
    // colors over the same 650 ms.
    val animPrimary = animateColorAsState(rawPalette.value.primary, animationSpec = animSpec, label = "dynPrimary")
    val animOnPrimary = animateColorAsState(rawPalette.value.onPrimary, animationSpec = animSpec, label = "dynOnPrimary")
    val animAccent = animateColorAsState(rawPalette.value.accent, animationSpec = animSpec, label = "dynAccent")
    val animGlow = animateColorAsState(rawPalette.value.glow, animationSpec = animSpec, label = "dynGlow")
    
    val animBgTop = animateColorAsState(rawPalette.value.backgroundTop, animationSpec = animSpec, label = "dynBgTop")
    val animBgBottom = animateColorAsState(rawPalette.value.backgroundBottom, animationSpec = animSpec, label = "dynBgBottom")
    val animCardSurface = animateColorAsState(rawPalette.value.cardSurface, animationSpec = animSpec, label = "dynCardSurface")

    // The keys are the animated values, so the gradient is rebuilt on every frame of a transition.
    val brush = remember(animBgTop.value, animBgBottom.value) {
        Brush.verticalGradient(
            listOf(animBgTop.value, animBgBottom.value)
        )
    }

    return AlbumPalette(
        primary = animPrimary.value,
        onPrimary = animOnPrimary.value,
        accent = animAccent.value,
        glow = animGlow.value,
        backgroundTop = animBgTop.value,
        backgroundBottom = animBgBottom.value,
        cardSurface = animCardSurface.value,
        gradientBrush = brush
    )
}

/**
 * Picks one representative color from the bitmap and derives the whole palette from its hue and
 * saturation.
 */
private fun extractPaletteFromBitmap(bitmap: android.graphics.Bitmap, defaultPrimary: Color): RawPaletteData {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

    val colorCounts = mutableMapOf<Int, Int>()
    val hslBuffer = FloatArray(3)
    val hsvBuffer = FloatArray(3)

    for (pixel in pixels) {
        val alpha = android.graphics.Color.alpha(pixel)
        // Pixels that are more than half transparent don't count toward any color.
        if (alpha < 128) continue
        
        val r = android.graphics.Color.red(pixel)
        val g = android.graphics.Color.green(pixel)
        val b = android.graphics.Color.blue(pixel)
        
        // ignore extremely dark or extremely light pixels
        if (r < 20 && g < 20 && b < 20) continue
        if (r > 235 && g > 235 && b > 235) continue
        
        // Each channel is cut to a multiple of 16, so nearby shades share one bucket; for example
        // r=200 becomes 192. Color.rgb also forces full alpha on the key.
        val roundedColor = android.graphics.Color.rgb(
            (r / 16) * 16,
            (g / 16) * 16,
            (b / 16) * 16
        )
        colorCounts[roundedColor] = (colorCounts[roundedColor] ?: 0) + 1
    }

    // Reached when every pixel was skipped as transparent, near black or near white; the palette
    // then uses the default hue with fixed saturations, and glow equals backgroundTop.
    if (colorCounts.isEmpty()) {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(defaultPrimary.toArgb(), hsv)
        val bgTop = android.graphics.Color.HSVToColor(
            floatArrayOf(hsv[0], 0.35f, 0.14f)
        )
        val bgBottom = android.graphics.Color.HSVToColor(
            floatArrayOf(hsv[0], 0.20f, 0.05f)
        )
        return RawPaletteData(
            primary = defaultPrimary,
            onPrimary = Color.White,
            accent = defaultPrimary,
            glow = Color(bgTop),
            backgroundTop = Color(bgTop),
            backgroundBottom = Color(bgBottom),
            cardSurface = Color(bgTop).copy(alpha = 0.7f)
        )
    }

    // Find a color that is not too dark/light but highly saturated and vibrant
    var bestColor = defaultPrimary.toArgb()
    var bestScore = -1f

    for ((color, count) in colorCounts) {
        ColorUtils.colorToHSL(color, hslBuffer)
        val s = hslBuffer[1]
        val l = hslBuffer[2]

        val lightnessFactor = 1.0f - Math.abs(l - 0.5f) * 1.5f // Ideal lightness close to 0.5
        val populationFactor = count.toFloat() / pixels.size * 2f
        // For example, a bucket with s=0.8, l=0.5 and 400 of 4096 pixels scores 2.8 + 2.0 + 0.195
        // = 4.995. pixels.size includes skipped pixels, so population weighs less in images with
        // many dropped pixels.
        val score = s * 3.5f + lightnessFactor * 2f + populationFactor

        // Within l 0.25..0.85 the lightness factor is at least 0.475, so any accepted bucket
        // scores above zero and bestScore stays at -1 only when none passes.
        if (score > bestScore && s > 0.2f && l in 0.25f..0.85f) {
            bestScore = score
            bestColor = color
        }
    }

    // Fallback if no good candidate (e.g. grayscale image), find most populous
    if (bestScore <= 0f) {
        bestColor = colorCounts.maxByOrNull { it.value }?.key ?: defaultPrimary.toArgb()
    }

    // Derive background, glow and accent variants from the chosen color
    android.graphics.Color.colorToHSV(bestColor, hsvBuffer)
    val hue = hsvBuffer[0]
    val saturation = hsvBuffer[1]

    // Brightness is fixed per role and only saturation follows the chosen color. A saturation of
    // 0.1 is clamped up to 0.20, 0.10, 0.40 and 0.50, while 0.76 gives about 0.418, 0.266, 0.646
    // and 0.722.
    val topBgHsv = floatArrayOf(hue, (saturation * 0.55f).coerceIn(0.20f, 0.65f), 0.15f)
    val bottomBgHsv = floatArrayOf(hue, (saturation * 0.35f).coerceIn(0.10f, 0.40f), 0.05f)
    val glowHsv = floatArrayOf(hue, (saturation * 0.85f).coerceIn(0.40f, 0.95f), 0.50f)
    val accentHsv = floatArrayOf(hue, (saturation * 0.95f).coerceIn(0.50f, 1.00f), 0.85f)

    val topBgArgb = android.graphics.Color.HSVToColor(topBgHsv)
    val bottomBgArgb = android.graphics.Color.HSVToColor(bottomBgHsv)
    val glowArgb = android.graphics.Color.HSVToColor(glowHsv)
    val accentArgb = android.graphics.Color.HSVToColor(accentHsv)

    // A primary with relative luminance above 0.45 gets black text; darker ones get white.
    val onPrimaryColor = if (ColorUtils.calculateLuminance(bestColor) > 0.45) {
        Color.Black
    } else {
        Color.White
    }

    // The card surface here is the top background at 0.7 alpha, while the composable's fallback
    // uses 0.65.
    return RawPaletteData(
        primary = Color(bestColor),
        onPrimary = onPrimaryColor,
        accent = Color(accentArgb),
        glow = Color(glowArgb),
        backgroundTop = Color(topBgArgb),
        backgroundBottom = Color(bottomBgArgb),
        cardSurface = Color(topBgArgb).copy(alpha = 0.7f)
    )
}
