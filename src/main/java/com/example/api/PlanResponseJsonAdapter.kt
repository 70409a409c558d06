/*
 * Reads and writes PlanResponse. It requires a success flag and hands the optional data array to a
 * List<PlanData> adapter, which in turn needs an adapter for PlanData. Unknown keys are skipped,
 * and toJson always writes both keys.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PlanResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PlanResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  /**
   * Builds the parameterized List<PlanData> type at runtime, since generic type arguments are not
   * available from a class literal.
   */
  private val nullableListOfPlanDataAdapter: JsonAdapter<List<PlanData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlanData::class.java),
      emptySet(), "data")

  /**
   * Capacity 34 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PlanResponse").append(')')
      }

  override fun fromJson(reader: JsonReader): PlanResponse {
    var success: Boolean? = null
    var data: List<PlanData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             // success has no default: a present null fails here with unexpectedNull, and an
             // absent key fails after the loop with missingProperty, so every parsed response
             // carries an explicit flag.
             success = booleanAdapter.fromJson(reader) ?: throw
                 Util.unexpectedNull("success", "success", reader)
        }
        // A missing key and an explicit null both leave data null, so callers cannot tell them
        // apart.
        1 -> data = nullableListOfPlanDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PlanResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader),
      data = data,
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlanResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // A null data list still writes its name followed by null, which the writer's serializeNulls
    // setting keeps or drops.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableListOfPlanDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
