/*
 * Edits LRC text in a local state seeded from initialLrc. Nothing leaves the dialog until the save
 * button passes the current text to onSave, and dismissing drops the edits. The save button does
 * not close the dialog itself; closing is left to the caller. Parts of the content come from
 * lambdas taken from LrcEditorParts.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

private typealias LrcEditorParts = `ComposableSingletons$LrcEditorDialogKt`

/**
 * Edits the lyrics as LRC text, one "[mm:ss.xx]verse" a line as the sample shows; "Salvar e
 * Sincronizar" hands the text to [onSave].
 */
@Composable
fun LrcEditorDialog(initialLrc: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Remembered without a key, so it is seeded once. A new initialLrc while the dialog is open
    // does not replace what was typed.
    var text by remember { mutableStateOf(initialLrc) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFF1E1B2E)) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Editar LRC", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Um verso por linha, com o tempo em que começa:",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp
                )
                // Fetches a composable lambda and invokes it at once, so its content is drawn
                // between the hint and the text field.
                LrcEditorParts.`getLambda$175083744`()()
                // Monospace gives every character the same width, so equal-length timestamps at
                // line starts line up. The height limits make long lyrics scroll inside the field
                // instead of pushing the buttons out of the dialog.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    textStyle = TextStyle(color = Color.White, fontSize = 13.sp, fontFamily = FontFamily.Monospace),
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MaterialTheme.colorScheme.primary, cursorColor = MaterialTheme.colorScheme.primary),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp, max = 360.dp)
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, content = LrcEditorParts.`getLambda$_1049898389`())
                    // Passes the text as typed, with no parsing or checking of the timestamp
                    // format here.
                    TextButton(onClick = { onSave(text) }, content = LrcEditorParts.`getLambda$_343301783`())
                }
            }
        }
    }
}
