/*
 * Wraps Math.abs for Int values; being private, it is visible only in this file.
 */
package com.example.workout

private fun abs(value: Int): Int = Math.abs(value)
