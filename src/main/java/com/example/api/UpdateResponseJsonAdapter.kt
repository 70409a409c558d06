/*
 * Converts JSON objects to and from UpdateResponse with Moshi, pairing each of 25 keys with the
 * constructor argument and property of the same name. Reading walks the object once and matches
 * keys against a prebuilt options table. Each value is decoded by one of six delegate adapters,
 * and the branch for each key seen clears one bit of a mask. If every key was seen, the plain
 * constructor is called; otherwise a cached reflective constructor receives the mask so the class
 * defaults fill the gaps. Writing emits all 25 keys in table order from the object's properties.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [UpdateResponse] in the shape produced by moshi-codegen.
 * Fields missing from the JSON fall back to the class defaults through the
 * synthetic constructor selected by the bit mask.
 */
class UpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateResponse>() {

    /**
     * Index order here is the contract for fromJson: selectName returns the position of the
     * matched key, the when branch with that number handles it, and branch i clears bit i of the
     * mask. Inserting or reordering a key therefore means renumbering the branches, the masks and
     * both constructor argument lists together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "update_available",
        "has_update",
        "versao",
        "version",
        "version_code",
        "versionCode",
        "descricao",
        "description",
        "changelog",
        "status",
        "url_download",
        "download_url",
        "downloadUrl",
        "urlDownload",
        "apk_url",
        "obrigatoria",
        "mandatory",
        "force_update",
        "forceUpdate",
        "min_supported_version",
        "minSupportedVersion",
        "data_publicacao",
        "hospedado_vps",
        "data",
    )

    /**
     * Primitive adapter for success, the one field fromJson refuses to leave null; the string
     * argument is the field name Moshi uses in error messages, not a key filter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")
    /**
     * Serves all six Boolean? fields: update_available, has_update, mandatory, force_update,
     * forceUpdate and hospedado_vps.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "update_available")
    /**
     * Serves all twelve String? fields, from versao through data_publicacao.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "versao")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "version_code")
    /**
     * Untyped adapter for obrigatoria, min_supported_version and minSupportedVersion, so these
     * hold whatever JSON shape arrived; with Moshi's standard object adapter a number comes back
     * as Double and an object as a Map.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "obrigatoria")
    /**
     * Reads data as a List whose elements go through the AppUpdateData adapter that moshi
     * resolves.
     */
    private val nullableListOfAppUpdateDataAdapter: JsonAdapter<List<AppUpdateData>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AppUpdateData::class.java),
            emptySet(),
            "data",
        )

    @Volatile
    private var constructorRef: Constructor<UpdateResponse>? = null

    override fun fromJson(reader: JsonReader): UpdateResponse? {
        // success starts as false only to be non-null; if the key is absent, bit 0 stays set and
        // the defaults constructor decides the value in place of this false.
        var success: Boolean? = false
        var update_available: Boolean? = null
        var has_update: Boolean? = null
        var versao: String? = null
        var version: String? = null
        var version_code: Int? = null
        var versionCode: Int? = null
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
        var data: List<AppUpdateData>? = null
        // Starts with all 32 bits set; a set bit i means key i of options was not seen. Example:
        // input holding only success and data clears bits 0 and 24, leaving 0xFEFFFFFE, so the
        // defaults path runs for the other 23 fields.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the options index of the next key, or -1 for a key not in the
            // table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested objects
                    // included, so extra fields never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                // A repeated key overwrites the earlier value; clearing a bit that is already
                // clear changes nothing.
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // JSON null for success is rejected with an error naming the field and the
                    // reader path, since success must reach the constructor as a non-null Boolean;
                    // every other branch accepts null.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    // Clears bit 0; each later branch clears the bit equal to its own index, for
                    // example branch 24 ANDs with 0xfeffffff.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // A key present with an explicit null still clears its bit, so null rather
                    // than the class default is passed for that field; the same holds for every
                    // nullable branch below.
                    update_available = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    has_update = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    versao = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    version_code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    versionCode = nullableIntAdapter.fromJson(reader)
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
                    // Kept exactly as the untyped adapter produced it, whereas mandatory,
                    // force_update and forceUpdate go through the Boolean adapter and fail on
                    // non-boolean input.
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
                    mask0 = mask0 and 0xff7fffff.toInt()
                }

                24 -> {
                    // The last key uses bit 24, the highest in use; a 26th key would take bit 25
                    // and change the all-seen constant below.
                    data = nullableListOfAppUpdateDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
            }
        }
        // Consumes the closing brace so the reader sits after this object for any enclosing
        // structure.
        reader.endObject()

        // -33554432 is 0xFE000000: bits 0 through 24 are all clear, meaning every one of the 25
        // keys appeared, so no defaults or reflection are needed. Bits 25 to 31 are never touched
        // and stay set.
        if (mask0 == -33554432) {
            // success!! cannot fail here, because branch 0 rejects null and a clear bit 0 proves
            // that branch ran.
            return UpdateResponse(
                success = success!!,
                update_available = update_available,
                has_update = has_update,
                versao = versao,
                version = version,
                version_code = version_code,
                versionCode = versionCode,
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
                data = data,
            )
        }

        // Copied to a local so the volatile field is read once per call.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Parameter types of the defaults constructor in declaration order, followed by an Int
            // for the mask and the marker type; success is the only primitive Boolean, and List
            // appears as its raw class. Any change to UpdateResponse's constructor must be
            // mirrored here, or getDeclaredConstructor throws NoSuchMethodException.
            val classes = arrayOf(
                Boolean::class.javaPrimitiveType!!, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Any::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, Any::class.java, Any::class.java, String::class.java,
                Boolean::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            localConstructor = UpdateResponse::class.java.getDeclaredConstructor(*classes).also {
                constructorRef = it
            }
        }
        // Arguments follow the order of classes; fields whose mask bit is still set get the
        // constructor's default values in place of the nulls and false passed for them, and the
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            success,
            update_available,
            has_update,
            versao,
            version,
            version_code,
            versionCode,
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
            data,
            mask0,
            null,
        )
    }

    /**
     * Writes every property under the same 25 key names the reader accepts, so output read back by
     * fromJson takes the all-keys-present path.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateResponse?) {
        // A null value is refused here; wrapping this adapter with nullSafe() writes JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("update_available")
        // Null properties are handed to their adapters as null; whether such entries appear in the
        // output depends on the writer's serializeNulls setting.
        nullableBooleanAdapter.toJson(writer, value_.update_available)
        writer.name("has_update")
        nullableBooleanAdapter.toJson(writer, value_.has_update)
        writer.name("versao")
        nullableStringAdapter.toJson(writer, value_.versao)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("version_code")
        nullableIntAdapter.toJson(writer, value_.version_code)
        writer.name("versionCode")
        nullableIntAdapter.toJson(writer, value_.versionCode)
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
        writer.name("data")
        nullableListOfAppUpdateDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target class, independent of any instance; 36 is only the
     * builder's initial capacity.
     */
    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("UpdateResponse").append(')')
        }
    }
}
