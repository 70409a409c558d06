/*
 * Shows a short toast saying the song left the downloads.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

suspend fun removeOfflineToast(ctx: Context) {
    Toast.makeText(ctx, "Música removida dos downloads.", Toast.LENGTH_SHORT).show()
}
