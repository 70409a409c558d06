/*
 * Rebuilds the home screen's catalog-derived lists from the song catalog and the mapped playlists,
 * optionally after a debounce delay, and publishes each result to the view model's state holders.
 * Genre chips, user-facing playlists, catalog playlists, artists, podcasts and radio stations are
 * each computed from allSongs in one pass and assigned in that order. When no playlists are
 * mapped, curated playlists are generated from the catalog, and those are then reused as the base
 * for the catalog playlist list. Radio stations merge the song-less stations already in
 * _catalogRadios with genre stations built here.
 */
package com.example.ui.home

import com.example.models.Playlist
import com.example.models.RadioStation
import com.example.models.Song
import kotlinx.coroutines.delay

/**
 * Recalcula o estado derivado do catálogo (gêneros, playlists, artistas,
 * podcasts, rádios) a partir das músicas e das playlists mapeadas.
 *
 * Quando debounceMs é positivo, aguarda esse tempo antes do recálculo.
 */
    internal suspend fun HomeViewModel.computeCatalogDerivedState(debounceMs: Long, allSongs: List<Song>, mappedPlaylists: List<Playlist>) {
        // delay suspends cancellably, so if the calling coroutine is cancelled during the wait,
        // none of the state below is touched.
        if (debounceMs > 0) delay(debounceMs)
        // A genre field holding several comma-separated values is split, so "Pop, Rock" yields the
        // chips "Pop" and "Rock"; distinct and sorted are case-sensitive, so "pop" and "Pop" both
        // survive and uppercase names sort first.
        val extractedGenres = allSongs.mapNotNull { it.genre }
            .flatMap { it.split(",") }
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.equals("Desconhecido", ignoreCase = true) && !it.equals("Unknown", ignoreCase = true) }
            .distinct()
            .sorted()
        // "Tudo" (no genre filter) is always the first chip.
        _genres.value = listOf("Tudo") + extractedGenres

        // Mapped playlists take priority; curated ones replace them only when none are mapped and
        // the catalog has songs, otherwise an empty input stays empty.
        var currentPlaylists = mappedPlaylists
        // Criar Playlists Curadas quando não há playlists mapeadas
        if (currentPlaylists.isEmpty() && allSongs.isNotEmpty()) {
            val curated = mutableListOf<Playlist>()
            // The "top" playlist is simply the first 20 songs in catalog order, or fewer if the
            // catalog is smaller.
            val topSongs = allSongs.take(20)
            if (topSongs.isNotEmpty()) {
                // The cover is the first song's coverUrl, falling back to a generated SVG only
                // when that URL is null.
                curated.add(Playlist("curated_top", "As Mais Tocadas", topSongs.firstOrNull()?.coverUrl ?: Song.generateSvgFallbackCover("As Mais Tocadas", "Hits", "top"), topSongs))
            }
            
            // Grouping uses the whole raw genre string without splitting, so "Pop, Rock" forms its
            // own group; blank or null genres fall into "Variadas", which is skipped.
            allSongs.groupBy { it.genre?.ifBlank { "Variadas" } ?: "Variadas" }.forEach { (genre, gSongs) ->
                if (gSongs.isNotEmpty() && genre != "Variadas" && genre != "Outros" && genre != "Desconhecido") {
                    // The id lowercases the genre and replaces spaces, e.g. "Hip Hop" becomes
                    // "curated_genre_hip_hop"; the cover is the first non-blank coverUrl in the
                    // group.
                    curated.add(Playlist("curated_genre_${genre.lowercase().replace(" ", "_")}", "Seleção ${genre}", gSongs.firstOrNull { !it.coverUrl.isNullOrBlank() }?.coverUrl ?: Song.generateSvgFallbackCover(genre, "Playlist", genre), gSongs))
                }
            }
            currentPlaylists = curated
        }
        // Whatever was chosen, mapped or curated, is also the base for the catalog playlists
        // below.
        _playlists.value = currentPlaylists
        
        // --- SMART CATALOG PLAYLIST GENERATION ---
        // Além das playlists atuais, usamos gêneros como pseudo-playlists.
        val catPlaylists = mutableListOf<Playlist>()
        
        // 1. Playlists atuais, com as músicas reconciliadas com o catálogo pelo id
        if (currentPlaylists.isNotEmpty()) {
            // associateBy keeps the last song for a repeated id.
            val songsById = allSongs.associateBy { it.id }

            // Each playlist song is swapped for the catalog song with the same id, or kept as it
            // is when absent; a playlist with no songs is filled with the whole catalog.
            catPlaylists.addAll(currentPlaylists.map { pl ->
                pl.copy(
                    songs = if (pl.songs.isNotEmpty()) pl.songs.mapNotNull { songsById[it.id] ?: it } else allSongs
                )
            })
        }

        // 2. Agrupar por Gênero para criar "Mixes"
        allSongs.groupBy { it.genre?.trim().takeUnless { g -> g.isNullOrBlank() } ?: "Geral" }
            .forEach { (genre, genreSongs) ->
                if (genreSongs.size >= 2 && genre != "Geral" && genre != "Desconhecido") {
                    // Mixes need at least two songs in the trimmed genre group; the id keeps
                    // spaces, e.g. "pl_genre_Hip Hop".
                    catPlaylists.add(Playlist(
                        id = "pl_genre_$genre",
                        name = "Mix $genre",
                        coverUrl = genreSongs.first().getEffectiveCoverUrl(false) ?: Song.generateSvgFallbackCover("Mix $genre", "Gênero", genre),
                        songs = genreSongs
                    ))
                }
            }

        // 3. Com menos de 3 playlists, adicionar os destaques e os recentes do catálogo
        if ((catPlaylists.isEmpty() || catPlaylists.size < 3) && allSongs.isNotEmpty()) {
            // With, say, one playlist and one mix (two entries), both catalog entries are added,
            // giving four; the "recent" one lists the catalog reversed and takes its cover from
            // the second song.
            catPlaylists.add(Playlist("pl_top_catalog", "Destaques do Catálogo", allSongs.firstOrNull()?.getEffectiveCoverUrl(false) ?: Song.generateSvgFallbackCover("Destaques", "Up Music", "top"), allSongs))
            catPlaylists.add(Playlist("pl_recent_catalog", "Adicionadas Recentes", allSongs.getOrNull(1)?.getEffectiveCoverUrl(false) ?: Song.generateSvgFallbackCover("Recentes", "Up Music", "recent"), allSongs.reversed()))
        }

        // distinctBy keeps the first playlist per name, so an existing playlist named "Mix Rock"
        // hides the generated mix of that name.
        _catalogPlaylists.value = catPlaylists.distinctBy { it.name }

        // Agrupar artistas, ordenados pela quantidade de músicas no catálogo
        _catalogArtists.value = allSongs.groupBy { it.artist.trim().takeUnless { a -> a.isBlank() } ?: "Desconhecido" }
            .filter { it.key.isNotBlank() && !it.key.equals("Desconhecido", ignoreCase = true) }
            .toList()
            .sortedByDescending { it.second.size }
            
        // Filtrar músicas de Podcast pelo gênero, álbum ou título
        val podcasts = allSongs.filter { song -> 
            val g = song.genre?.lowercase() ?: ""
            // Album and title only match "podcast", while genre also matches "talk" and
            // "entrevista" as substrings, e.g. "Talk Show".
            val a = song.album?.lowercase() ?: ""
            val t = song.title.lowercase()
            g.contains("podcast") || a.contains("podcast") || t.contains("podcast") || g.contains("talk") || g.contains("entrevista")
        }
        // The resulting list is each artist name paired with its songs; the descending sort is
        // stable, so artists with equal counts keep first-appearance order.
        _catalogPodcasts.value = podcasts
        
        // --- AUTOMATIC BY-GENRE RADIO STATION GENERATION ---
        // Generate genre-specific stations from the catalog genres
        val radios = mutableListOf<RadioStation>()
        // Unlike the chip list, these exclusions are case-sensitive and "Unknown" is not excluded.
        val availableGenres = allSongs.mapNotNull { it.genre }
            .flatMap { it.split(",") }
            .map { it.trim() }
            .filter { it.isNotBlank() && it != "Desconhecido" && it != "Geral" && it != "Outros" }
            .distinct()
            .sorted()
            
        val standardMusicGenres = emptyList<String>()

        // Pool of genres used to build the stations
        val combinedGenrePool = availableGenres
        
        // Each distinct genre yields at most one station, built from the songs matched below.
        combinedGenrePool.forEach { g ->
            val gClean = g.lowercase()
            // Songs are matched against the genre by substring rather than exact genre equality.
            val genreSongs = allSongs.filter { song ->
                val sg = (song.genre ?: "").lowercase()
                val st = song.title.lowercase()
                val sa = song.artist.lowercase()
                
                // The first matching branch wins, so "Pop Rock" lowercases to "pop rock" and takes
                // the pop branch, collecting songs with "pop" in genre or title; unlisted genres
                // search genre, title and artist.
                when {
                    gClean.contains("sertanejo") -> sg.contains("sertanejo") || st.contains("sertanejo")
                    gClean.contains("funk") -> sg.contains("funk") || st.contains("funk")
                    gClean.contains("pop") -> sg.contains("pop") || st.contains("pop")
                    gClean.contains("rock") -> sg.contains("rock") || sg.contains("metal") || st.contains("rock")
                    gClean.contains("gospel") || gClean.contains("louvor") -> sg.contains("gospel") || sg.contains("crist") || sg.contains("louvor")
                    gClean.contains("eletr") || gClean.contains("dance") || gClean.contains("edm") -> sg.contains("eletr") || sg.contains("dance") || sg.contains("edm") || sg.contains("house")
                    gClean.contains("pagode") || gClean.contains("samba") -> sg.contains("pagode") || sg.contains("samba")
                    gClean.contains("mpb") -> sg.contains("mpb") || sg.contains("nacional")
                    // Because "trap" contains "rap", songs tagged trap also match this branch.
                    gClean.contains("rap") || gClean.contains("trap") || gClean.contains("hip") -> sg.contains("rap") || sg.contains("trap") || sg.contains("hip")
                    gClean.contains("forr") || gClean.contains("piseiro") -> sg.contains("forr") || sg.contains("piseiro")
                    gClean.contains("reggae") -> sg.contains("reggae")
                    gClean.contains("lofi") || gClean.contains("relax") -> sg.contains("lofi") || sg.contains("chill") || sg.contains("ambient") || sg.contains("relax")
                    else -> sg.contains(gClean) || st.contains(gClean) || sa.contains(gClean)
                }
            }
            
            // Genres whose filter matches no song produce no station.
            if (genreSongs.isNotEmpty()) {
                val (gradient, accent, emoji) = RadioStation.getPresetStyle(g)
                // The id lowercases, replaces spaces with underscores and "&" with "e", e.g. "R&B"
                // becomes "station_reb".
                val stationId = "station_${g.lowercase().replace(" ", "_").replace("&", "e")}"
                radios.add(
                    RadioStation(
                        id = stationId,
                        genre = g,
                        name = "Rádio $g",
                        description = "Transmissão ininterrupta de $g 24/7 com seleção especial de músicas",
                        coverUrl = genreSongs.firstOrNull { !it.coverUrl.isNullOrBlank() }?.coverUrl ?: Song.generateSvgFallbackCover("Rádio $g", "Rádio", g),
                        songs = genreSongs,
                        songCount = genreSongs.size,
                        colorStartHex = gradient,
                        colorEndHex = accent,
                        iconEmoji = emoji
                    )
                )
            }
        }

        // Assure there's always a generic radio if no specific genres found
        if (radios.isEmpty() && allSongs.isNotEmpty()) {
            // The generic station appears only when no genre station was produced and the catalog
            // has songs; it uses its own fixed icon instead of the preset emoji.
            val (gradient, accent, _) = RadioStation.getPresetStyle("Geral")
            radios.add(
                RadioStation(
                    id = "station_up_music_hits",
                    genre = "Hits",
                    name = "Rádio Up Music Hits",
                    description = "A melhor seleção de todos os ritmos do catálogo em modo contínuo",
                    coverUrl = allSongs.firstOrNull()?.coverUrl,
                    songs = allSongs,
                    songCount = allSongs.size,
                    colorStartHex = gradient,
                    colorEndHex = accent,
                    iconEmoji = "\uD83D\uDCFB"
                )
            )
        }

        // Stations from the server's station list (fetchData) carry no songs; they stay ahead of the
        // generated ones.
        _catalogRadios.value = _catalogRadios.value.filter { it.songs.isEmpty() } + radios

    }
