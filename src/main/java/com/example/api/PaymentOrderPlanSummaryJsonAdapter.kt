/*
 * Reads and writes PaymentOrderPlanSummary as a JSON object with the keys id, title and
 * duration_days, using one Moshi adapter per field. fromJson records which keys appeared in a bit
 * mask. When all three keys were present, it calls the plain constructor. Otherwise it looks up,
 * once, a constructor that also takes the mask and fills the missing parameters from their
 * defaults, and caches it in constructorRef. toJson writes the same three keys back in a fixed
 * order.
 */
package com.example.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentOrderPlanSummaryJsonAdapter(moshi: Moshi) :
    JsonAdapter<PaymentOrderPlanSummary>() {
  /**
   * selectName returns the index of the matched name, so the order of these names fixes the 0, 1
   * and 2 branches below; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "duration_days")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "duration_days")

  @Volatile
  private var constructorRef: Constructor<PaymentOrderPlanSummary>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PaymentOrderPlanSummary").append(')')
  }

  override fun fromJson(reader: JsonReader): PaymentOrderPlanSummary {
    var id: Any? = null
    var title: String? = null
    var duration_days: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          duration_days = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
      }
    }
    reader.endObject()
    // Each key that is present clears its bit from -1; with all three bits cleared the mask is -1
    // and not 7, which is -8, so no parameter needs its default.
    if (mask0 == -8) {
      return PaymentOrderPlanSummary(
        id = id,
        title = title,
        duration_days = duration_days,
      )
    }
    val localConstructor: Constructor<PaymentOrderPlanSummary> = this.constructorRef ?:
        PaymentOrderPlanSummary::class.java.getDeclaredConstructor(Any::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set bits mark the parameters to default. For example, JSON with only title gives -1 and not
    // 2, which is -3, so id and duration_days take their defaults; the trailing null fills the
    // marker parameter.
    return localConstructor.newInstance(
        id,
        title,
        duration_days,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PaymentOrderPlanSummary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableAnyAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("duration_days")
    nullableIntAdapter.toJson(writer, value_.duration_days)
    writer.endObject()
  }
}
