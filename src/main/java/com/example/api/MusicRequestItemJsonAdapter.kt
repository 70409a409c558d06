/*
 * Converts MusicRequestItem objects to and from JSON with Moshi, binding each of forty JSON keys
 * to its own property. fromJson walks the object once and stores every recognized value in a local
 * variable. For each key it sees, it clears one bit in one of two Int masks. After the loop the
 * masks choose the constructor: the primary one when all keys were present, otherwise a
 * reflectively found constructor that applies declared defaults for the absent keys. toJson writes
 * every property back under its key in a fixed order, and the only state shared between calls is
 * the cached reflective constructor.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the two value adapters are created; it is not kept as a
 * field.
 */
class MusicRequestItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MusicRequestItem>() {
    /**
     * Key order here is the contract for fromJson: selectName returns the index of the matched
     * name, and that index picks the when branch and the mask bit, so indices 0 to 31 map to bits
     * 0 to 31 of mask0 and indices 32 to 39 to bits 0 to 7 of mask1. Inserting or reordering a key
     * means renumbering the branches, the mask constants, the expected mask values in the final
     * check and the reflective parameter list together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "tipo", "title",
            "musica", "musica_titulo", "musica_nome", "songTitle", "song_name", "nome", "artist",
            "artista", "artista_nome", "artist_name", "genre", "genero", "year", "ano", "notes",
            "observacao", "observacoes", "obs", "customer", "tableNum", "status", "situacao",
            "estado", "admin_notes", "admin_response", "resposta_admin", "resposta", "feedback",
            "motivo", "link", "created_at", "data_criacao", "criado_em", "data", "updated_at",
            "data_atualizacao")

    /**
     * Reads id as whatever JSON type it holds; with Moshi's built-in Object adapter a number comes
     * back as a Double, so an id of 7 becomes 7.0, and JSON objects and arrays become maps and
     * lists.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
        "id")

    /**
     * One adapter instance serves all thirty-nine String properties; the "type" argument names
     * only the first property that uses it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * The capacity of 38 is exactly the length of the result: 20 characters of
     * GeneratedJsonAdapter, 16 of MusicRequestItem and the two parentheses.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MusicRequestItem").append(')') }

    @Volatile
    private var constructorRef: Constructor<MusicRequestItem>? = null

    /**
     * The reader must be positioned at a JSON object, otherwise beginObject throws. An absent key
     * and a key holding JSON null end differently: a null value still clears its bit, so the
     * property receives null, while an absent key leaves its bit set so the declared default
     * applies.
     */
    override fun fromJson(reader: JsonReader): MusicRequestItem {
        // Every property starts as null in a local and changes only when its key is read, so when
        // a key appears twice the last occurrence wins; the second read clears a bit that is
        // already clear.
        var id: Any? = null
        var type: String? = null
        var tipo: String? = null
        var title: String? = null
        var musica: String? = null
        var musicaTitulo: String? = null
        var musicaNome: String? = null
        var songTitle: String? = null
        var songName: String? = null
        var nome: String? = null
        var artist: String? = null
        var artista: String? = null
        var artistaNome: String? = null
        var artistName: String? = null
        var genre: String? = null
        var genero: String? = null
        var year: String? = null
        var ano: String? = null
        var notes: String? = null
        var observacao: String? = null
        var observacoes: String? = null
        var obs: String? = null
        var customer: String? = null
        var tableNum: String? = null
        var status: String? = null
        var situacao: String? = null
        var estado: String? = null
        var adminNotes: String? = null
        var adminResponse: String? = null
        var respostaAdmin: String? = null
        var resposta: String? = null
        var feedback: String? = null
        var motivo: String? = null
        var link: String? = null
        var createdAt: String? = null
        var dataCriacao: String? = null
        var criadoEm: String? = null
        var data: String? = null
        var updatedAt: String? = null
        var dataAtualizacao: String? = null
        // Both masks start as -1, all 32 bits set, meaning every parameter is still missing; each
        // recognized key clears exactly its own bit.
        var mask0 = -1
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against options and returns its index, or -1 for a
            // name that is not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // After a -1 the name has not been consumed, so it is skipped before its
                    // value; together the two calls drop an unknown key and whatever value it
                    // holds, nested objects and arrays included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableAnyAdapter.fromJson(reader)
                    // Clears bit 0: 0xfffffffe has every bit but the lowest, so a fresh mask0 of
                    // -1 becomes -2 once id is read.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    musica = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    musicaTitulo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    musicaNome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    songTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    songName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    nome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    artist = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    artista = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    artistaNome = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    artistName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    genre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    genero = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    year = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    ano = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    notes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    observacao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    observacoes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    obs = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    customer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    tableNum = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    // status is index 24, so bit 24 (0x01000000) is cleared, turning a fresh mask0
                    // of -1 into 0xfeffffff.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    situacao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    estado = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    adminNotes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    adminResponse = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    respostaAdmin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    resposta = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    feedback = nullableStringAdapter.fromJson(reader)
                    // Bit 31 is the sign bit; 0x7fffffff already fits in an Int, so no toInt is
                    // needed, and mask0 turns non-negative once feedback is read.
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> {
                    motivo = nullableStringAdapter.fromJson(reader)
                    // From index 32 onward the keys use mask1, restarting at bit 0 because one Int
                    // holds only 32 bits.
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    dataCriacao = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    criadoEm = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    dataAtualizacao = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }
            }
        }
        // Consumes the closing brace; reached only after hasNext reports no more names in this
        // object.
        reader.endObject()
        // Direct path: mask0 == 0 means keys 0 to 31 were all seen, and mask1 == 0xffffff00 means
        // its low eight bits, the only ones ever cleared, are gone. Example: a body lacking only
        // link leaves mask1 at 0xffffff02, so the reflective branch runs instead.
        if (mask0 == 0 && mask1 == 0xffffff00.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return MusicRequestItem(
                id = id,
                type = type,
                tipo = tipo,
                title = title,
                musica = musica,
                musica_titulo = musicaTitulo,
                musica_nome = musicaNome,
                songTitle = songTitle,
                song_name = songName,
                nome = nome,
                artist = artist,
                artista = artista,
                artista_nome = artistaNome,
                artist_name = artistName,
                genre = genre,
                genero = genero,
                year = year,
                ano = ano,
                notes = notes,
                observacao = observacao,
                observacoes = observacoes,
                obs = obs,
                customer = customer,
                tableNum = tableNum,
                status = status,
                situacao = situacao,
                estado = estado,
                admin_notes = adminNotes,
                admin_response = adminResponse,
                resposta_admin = respostaAdmin,
                resposta = resposta,
                feedback = feedback,
                motivo = motivo,
                link = link,
                created_at = createdAt,
                data_criacao = dataCriacao,
                criado_em = criadoEm,
                data = data,
                updated_at = updatedAt,
                data_atualizacao = dataAtualizacao,
            )
        } else {
            // The volatile field is read once into a local so the null check and the later use see
            // the same reference.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<MusicRequestItem>? = this.constructorRef
            val constructor: Constructor<MusicRequestItem>
            // Stored only after a successful lookup, so a lookup that throws is simply attempted
            // again on the next partial read.
            if (localConstructor == null) {
                // Looks up the constructor Kotlin emits for default arguments: the forty property
                // types in declaration order, then two Int masks and a DefaultConstructorMarker.
                // If this list stops matching the property list, getDeclaredConstructor throws
                // NoSuchMethodException.
                constructor = MusicRequestItem::class.java.getDeclaredConstructor(Any::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
            } else {
                constructor = localConstructor
            }
            // A set mask bit makes the defaults constructor ignore the passed value and use the
            // declared default. Example: for {"id":5,"title":"X"}, mask0 ends at 0xfffffff6 (bits
            // 0 and 3 cleared) and mask1 stays -1, so only id and title come from the JSON. The
            // trailing null fills the marker parameter.
            return constructor.newInstance(
                id,
                type,
                tipo,
                title,
                musica,
                musicaTitulo,
                musicaNome,
                songTitle,
                songName,
                nome,
                artist,
                artista,
                artistaNome,
                artistName,
                genre,
                genero,
                year,
                ano,
                notes,
                observacao,
                observacoes,
                obs,
                customer,
                tableNum,
                status,
                situacao,
                estado,
                adminNotes,
                adminResponse,
                respostaAdmin,
                resposta,
                feedback,
                motivo,
                link,
                createdAt,
                dataCriacao,
                criadoEm,
                data,
                updatedAt,
                dataAtualizacao,
                mask0,
                mask1,
                null,
            )
        }
    }

    /**
     * Writes one object with all forty names in the order of options, whatever the values are;
     * whether a null value is written or dropped together with its name is left to the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: MusicRequestItem?) {
        // A null item is rejected rather than written as JSON null; callers that need null go
        // through the nullSafe() wrapper this message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // The Any adapter writes according to the runtime type of the value, so an id read earlier
        // as a Double is written back as a JSON number.
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("musica")
        nullableStringAdapter.toJson(writer, value_.musica)
        writer.name("musica_titulo")
        nullableStringAdapter.toJson(writer, value_.musica_titulo)
        writer.name("musica_nome")
        nullableStringAdapter.toJson(writer, value_.musica_nome)
        writer.name("songTitle")
        nullableStringAdapter.toJson(writer, value_.songTitle)
        writer.name("song_name")
        nullableStringAdapter.toJson(writer, value_.song_name)
        writer.name("nome")
        nullableStringAdapter.toJson(writer, value_.nome)
        writer.name("artist")
        nullableStringAdapter.toJson(writer, value_.artist)
        writer.name("artista")
        nullableStringAdapter.toJson(writer, value_.artista)
        writer.name("artista_nome")
        nullableStringAdapter.toJson(writer, value_.artista_nome)
        writer.name("artist_name")
        nullableStringAdapter.toJson(writer, value_.artist_name)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("genero")
        nullableStringAdapter.toJson(writer, value_.genero)
        writer.name("year")
        nullableStringAdapter.toJson(writer, value_.year)
        writer.name("ano")
        nullableStringAdapter.toJson(writer, value_.ano)
        writer.name("notes")
        nullableStringAdapter.toJson(writer, value_.notes)
        writer.name("observacao")
        nullableStringAdapter.toJson(writer, value_.observacao)
        writer.name("observacoes")
        nullableStringAdapter.toJson(writer, value_.observacoes)
        writer.name("obs")
        nullableStringAdapter.toJson(writer, value_.obs)
        writer.name("customer")
        nullableStringAdapter.toJson(writer, value_.customer)
        writer.name("tableNum")
        nullableStringAdapter.toJson(writer, value_.tableNum)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("situacao")
        nullableStringAdapter.toJson(writer, value_.situacao)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value_.estado)
        writer.name("admin_notes")
        nullableStringAdapter.toJson(writer, value_.admin_notes)
        writer.name("admin_response")
        nullableStringAdapter.toJson(writer, value_.admin_response)
        writer.name("resposta_admin")
        nullableStringAdapter.toJson(writer, value_.resposta_admin)
        writer.name("resposta")
        nullableStringAdapter.toJson(writer, value_.resposta)
        writer.name("feedback")
        nullableStringAdapter.toJson(writer, value_.feedback)
        writer.name("motivo")
        nullableStringAdapter.toJson(writer, value_.motivo)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.created_at)
        writer.name("data_criacao")
        nullableStringAdapter.toJson(writer, value_.data_criacao)
        writer.name("criado_em")
        nullableStringAdapter.toJson(writer, value_.criado_em)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value_.updated_at)
        writer.name("data_atualizacao")
        nullableStringAdapter.toJson(writer, value_.data_atualizacao)
        writer.endObject()
    }
}
