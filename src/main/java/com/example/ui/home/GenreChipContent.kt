/*
 * Builds the label content for a genre chip as a composable lambda, styling the genre text by
 * whether the chip is selected.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Not composable itself: it returns a lambda that composes the Text when called, white and bold if
 * selected, otherwise a fixed color at normal weight.
 */
fun GenreChipContent(
    isSelected: Boolean,
    cat: String
): @Composable () -> Unit = {
        Text(
            text = cat,
            color = if (isSelected) Color.White else Color(0xFF9CA3AF),
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
