/*
 * Turns data: URIs into image bytes for Coil and returns them as an in-memory source with a MIME
 * type. The Factory accepts only Uris whose scheme is "data". fetch then splits the header from
 * the payload, decodes the payload as base64 or percent-encoding, and returns null if the input is
 * malformed.
 */
package com.example.utils

import android.net.Uri
import android.util.Base64
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import java.net.URLDecoder
import okio.Buffer

class DataUriFetcher(
    private val data: Uri,
    private val options: Options
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        val dataString = data.toString()
        if (!dataString.startsWith("data:", ignoreCase = true)) {
            return null
        }

        // The header ends at the first comma, so any later commas stay in the payload.
        val commaIndex = dataString.indexOf(',')
        if (commaIndex == -1) {
            return null
        }

        val header = dataString.substring(0, commaIndex)
        val body = dataString.substring(commaIndex + 1)

        val isBase64 = header.contains(";base64", ignoreCase = true)
        val isSvg = header.contains("svg", ignoreCase = true)
        
        val imageBytes: ByteArray = try {
            if (isBase64) {
                // If the base64 or percent escapes are malformed, decoding throws and fetch
                // returns null.
                Base64.decode(body, Base64.DEFAULT)
            } else {
                // URL encoded string
                URLDecoder.decode(body, "UTF-8").toByteArray()
            }
        } catch (e: Exception) {
            return null
        }

        val mimeType = if (isSvg) {
            "image/svg+xml"
        } else {
            // For example, "data:image/jpeg;base64" gives "image/jpeg", while "data:;base64" is
            // blank and falls back to "image/png".
            val extracted = header.substringAfter("data:").substringBefore(";")
            if (extracted.isBlank()) "image/png" else extracted
        }

        val buffer = Buffer().write(imageBytes)
        return SourceResult(
            source = ImageSource(source = buffer, context = options.context),
            mimeType = mimeType,
            dataSource = DataSource.MEMORY
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            if (data.scheme.equals("data", ignoreCase = true)) {
                return DataUriFetcher(data, options)
            }
            return null
        }
    }
}
