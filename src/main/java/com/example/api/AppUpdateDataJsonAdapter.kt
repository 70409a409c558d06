/*
 * Converts AppUpdateData objects to and from JSON objects with Moshi. Reading walks each key,
 * matches it against a fixed list of 24 names, decodes the value with a nullable adapter for its
 * type, and records which keys appeared in a bitmask. If every key appeared, the data class
 * constructor is called directly. Otherwise a reflectively found Kotlin default-argument
 * constructor is used, so absent properties get their declared defaults, and that constructor is
 * cached in a shared field. Similar names such as versao and version are separate properties, and
 * neither reading nor writing merges them.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppUpdateDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppUpdateData>() {
    /**
     * The position of each name is the index selectName returns, and that index picks both the
     * branch in fromJson and the mask bit it clears. Reordering or inserting names therefore
     * requires renumbering the branches and masks too; the 24 names use indices 0 to 23.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "versao", "version",
            "version_code", "versionCode", "update_available", "has_update", "descricao",
            "description", "changelog", "status", "url_download", "download_url", "downloadUrl",
            "urlDownload", "apk_url", "obrigatoria", "mandatory", "force_update", "forceUpdate",
            "min_supported_version", "minSupportedVersion", "data_publicacao", "hospedado_vps")

    /**
     * Used for id, obrigatoria and both minimum-version properties, so those accept a JSON value
     * of any shape: string, number, boolean, object, array or null.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "versao")

    /**
     * The boxed Integer type lets a JSON null decode to null instead of failing as a primitive int
     * would; the Boolean adapter below is boxed for the same reason.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "version_code")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "update_available")

    @Volatile
    private var constructorRef: Constructor<AppUpdateData>? = null

    override fun fromJson(reader: JsonReader): AppUpdateData {
        var id: Any? = null
        var versao: String? = null
        var version: String? = null
        var version_code: Int? = null
        var versionCode: Int? = null
        var update_available: Boolean? = null
        var has_update: Boolean? = null
        var descricao: String? = null
        var description: String? = null
        var changelog: String? = null
        var status: String? = null
        var url_download: String? = null
        var download_url: String? = null
        var downloadUrl: String? = null
        var urlDownload: String? = null
        var apk_url: String? = null
        var obrigatoria: Any? = null
        var mandatory: Boolean? = null
        var force_update: Boolean? = null
        var forceUpdate: Boolean? = null
        var min_supported_version: Any? = null
        var minSupportedVersion: Any? = null
        var data_publicacao: String? = null
        var hospedado_vps: Boolean? = null
        // Bits 0 to 23 stand for the parameter at the same options index, and a set bit means the
        // key was absent so its default applies. Starting at -1 sets all 32 bits.
        var mask0 = -1
        reader.beginObject()
        // A key that appears twice is decoded twice, and the later value overwrites the earlier
        // one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name must be consumed before its value, and skipValue consumes nested
                    // objects and arrays whole, so the loop resumes at the next name.
                    reader.skipValue()
                }
                0 -> {
                    id = nullableAnyAdapter.fromJson(reader)
                    // The bit is cleared whenever the key is present, even if its value is JSON
                    // null. An explicit null therefore reaches the constructor as null rather than
                    // the property's default. Here index 0 clears bit 0, so -1 becomes 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    versao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    version_code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    versionCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    update_available = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    has_update = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    descricao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    changelog = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    url_download = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    download_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    downloadUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    urlDownload = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    apk_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    obrigatoria = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    mandatory = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    force_update = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    forceUpdate = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    min_supported_version = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    minSupportedVersion = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    data_publicacao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    hospedado_vps = nullableBooleanAdapter.fromJson(reader)
                    // Index 23 is the last name, and clearing bit 23 (0x00800000) is the highest
                    // bit any branch touches.
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                else -> continue
            }
        }
        reader.endObject()
        // Only bits 0 to 23 are ever cleared, so bits 24 to 31 stay set and 0xff000000 means all
        // 24 keys were seen. For example, an object missing only "status" (index 10) leaves bit 10
        // set, giving 0xff000400, and takes the reflective branch.
        if (mask0 == 0xff000000.toInt()) {
            return AppUpdateData(	
                id = id,	
                versao = versao,	
                version = version,	
                version_code = version_code,	
                versionCode = versionCode,	
                update_available = update_available,	
                has_update = has_update,	
                descricao = descricao,	
                description = description,	
                changelog = changelog,	
                status = status,	
                url_download = url_download,	
                download_url = download_url,	
                downloadUrl = downloadUrl,	
                urlDownload = urlDownload,	
                apk_url = apk_url,	
                obrigatoria = obrigatoria,	
                mandatory = mandatory,	
                force_update = force_update,	
                forceUpdate = forceUpdate,	
                min_supported_version = min_supported_version,	
                minSupportedVersion = minSupportedVersion,	
                data_publicacao = data_publicacao,	
                hospedado_vps = hospedado_vps,	
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<AppUpdateData>? = this.constructorRef
            if (localConstructor == null) {
                // The types must match AppUpdateData's primary constructor parameters in order,
                // followed by an int for the mask and the marker class; this is the synthetic
                // constructor Kotlin generates for default parameter values. Changing a property's
                // type or order requires the same change here, in options and in the masks, or the
                // lookup throws NoSuchMethodException.
                localConstructor =
                        AppUpdateData::class.java.getDeclaredConstructor(Any::class.java,          
                        String::class.java, String::class.java, Int::class.javaObjectType,
                        Int::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java, String::class.java,     
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, Any::class.java, Boolean::class.javaObjectType,        
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Any::class.java, Any::class.java, String::class.java,
                        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The mask tells the constructor which parameters to replace with their defaults. The
            // final null fills the marker parameter, which exists only to keep the synthetic
            // signature distinct.
            return localConstructor.newInstance(
                id,
                versao,
                version,
                version_code,
                versionCode,
                update_available,
                has_update,
                descricao,
                description,
                changelog,
                status,
                url_download,
                download_url,
                downloadUrl,
                urlDownload,
                apk_url,
                obrigatoria,
                mandatory,
                force_update,
                forceUpdate,
                min_supported_version,
                minSupportedVersion,
                data_publicacao,
                hospedado_vps,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppUpdateData?) {
        // Wrapping this adapter with nullSafe() makes a null value write JSON null instead of
        // reaching this check.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written under its own name in options order, so a value read in and
        // written back keeps each field separate. Whether null-valued names appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableAnyAdapter.toJson(writer, value_.id)
        writer.name("versao")
        nullableStringAdapter.toJson(writer, value_.versao)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("version_code")
        nullableIntAdapter.toJson(writer, value_.version_code)
        writer.name("versionCode")
        nullableIntAdapter.toJson(writer, value_.versionCode)
        writer.name("update_available")
        nullableBooleanAdapter.toJson(writer, value_.update_available)
        writer.name("has_update")
        nullableBooleanAdapter.toJson(writer, value_.has_update)
        writer.name("descricao")
        nullableStringAdapter.toJson(writer, value_.descricao)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("changelog")
        nullableStringAdapter.toJson(writer, value_.changelog)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("url_download")
        nullableStringAdapter.toJson(writer, value_.url_download)
        writer.name("download_url")
        nullableStringAdapter.toJson(writer, value_.download_url)
        writer.name("downloadUrl")
        nullableStringAdapter.toJson(writer, value_.downloadUrl)
        writer.name("urlDownload")
        nullableStringAdapter.toJson(writer, value_.urlDownload)
        writer.name("apk_url")
        nullableStringAdapter.toJson(writer, value_.apk_url)
        writer.name("obrigatoria")
        // The Any adapter chooses how to write these values by their runtime class, so whatever
        // shape was read is written back in the same shape.
        nullableAnyAdapter.toJson(writer, value_.obrigatoria)
        writer.name("mandatory")
        nullableBooleanAdapter.toJson(writer, value_.mandatory)
        writer.name("force_update")
        nullableBooleanAdapter.toJson(writer, value_.force_update)
        writer.name("forceUpdate")
        nullableBooleanAdapter.toJson(writer, value_.forceUpdate)
        writer.name("min_supported_version")
        nullableAnyAdapter.toJson(writer, value_.min_supported_version)
        writer.name("minSupportedVersion")
        nullableAnyAdapter.toJson(writer, value_.minSupportedVersion)
        writer.name("data_publicacao")
        nullableStringAdapter.toJson(writer, value_.data_publicacao)
        writer.name("hospedado_vps")
        nullableBooleanAdapter.toJson(writer, value_.hospedado_vps)
        writer.endObject()
    }

    /**
     * A capacity of 35 is exactly the length of "GeneratedJsonAdapter(AppUpdateData)".
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("AppUpdateData").append(')') 
        }
}
