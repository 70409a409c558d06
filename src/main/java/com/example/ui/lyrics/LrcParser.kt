package com.example.ui.lyrics

object LrcParser {
    /**
     * Parses LRC file content into a list of LyricLine objects.
     * LRC format example:
     * [00:12.00]Bate aqui meu coração
     * [00:17.50]Transbordando emoção
     */
    fun parseLrc(lrcText: String): List<LyricLine> {
        if (lrcText.isBlank()) return emptyList()
        val lines = mutableListOf<LyricLine>()
        // Minutes and seconds need exactly two digits; the fraction takes two or three.
        val timeRegex = Regex("""\[(\d{2}):(\d{2})\.(\d{2,3})\]""")

        lrcText.lineSequence().forEach { line ->
            val matches = timeRegex.findAll(line).toList()
            if (matches.isNotEmpty()) {
                // One line with several tags yields one entry per tag, all with the same text.
                val text = line.replace(timeRegex, "").trim()
                if (text.isNotBlank()) {
                    matches.forEach { matchResult ->
                        val min = matchResult.groupValues[1].toLongOrNull() ?: 0L
                        val sec = matchResult.groupValues[2].toLongOrNull() ?: 0L
                        // Normalize milli or centi seconds
                        val msRaw = matchResult.groupValues[3]
                        // "50" becomes 500 ms, while "123" stays 123 ms.
                        val ms = msRaw.padEnd(3, '0').take(3).toLongOrNull() ?: 0L
                        // [01:17.50] gives (60 + 17) * 1000 + 500 = 77500 ms.
                        val totalTimestampMs = (min * 60 + sec) * 1000 + ms
                        lines.add(LyricLine(totalTimestampMs, text))
                    }
                }
            }
        }
        // The sort is stable, so equal timestamps keep file order.
        return lines.sortedBy { it.timestampMs }
    }

    /**
     * Formats timestamp in ms to MM:SS
     */
    fun formatTimestamp(ms: Long): String {
        // The fraction is truncated, so 77500 prints "01:17".
        val totalSecs = ms / 1000
        val mins = totalSecs / 60
        val secs = totalSecs % 60
        return "%02d:%02d".format(mins, secs)
    }

    /** Lines back to LRC text, one "[mm:ss.xx]verse" a line: what the LRC editor starts from. */
    fun toLrc(lines: List<LyricLine>): String = lines.joinToString("\n") {
        "[%02d:%02d.%02d]%s".format(it.timestampMs / 60_000, it.timestampMs / 1000 % 60, it.timestampMs % 1000 / 10, it.text)
    }
}
