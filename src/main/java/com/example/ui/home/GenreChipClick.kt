/*
 * Click handler for a genre chip that sets the home view model's selected genre.
 */
package com.example.ui.home

class GenreChipClick(
    private val cat: String,
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        // "Tudo" clears the genre filter
        if (cat.equals("Tudo", ignoreCase = true)) viewModel.selectGenre(null) else viewModel.selectGenre(cat)
    }
}
