package com.syravo.app

import android.content.Context
import org.json.JSONArray

/**
 * يقرأ أذكار الورد اليومي من `assets/azkar_daily.json` ويرشّح حسب الفترة.
 *
 * - قسم الصباح: العناصر ذات `period` = "morning" أو "both" تُعرض بنص `textMorning`
 *   إن وُجد، وإلا يُعرض `text` عامّ.
 * - قسم المساء: العناصر ذات `period` = "evening" أو "both" بنص `textEvening` إن وُجد.
 */
object DailyRepo {

    fun forPeriod(ctx: Context, morning: Boolean): List<DailyItem> {
        return try {
            val json = ctx.applicationContext.assets.open("azkar_daily.json")
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            val arr = JSONArray(json)
            val wanted = if (morning) "morning" else "evening"
            val out = ArrayList<DailyItem>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val period = o.optString("period", "both")
                // A missing period counts as "both", so the item shows in both the morning and
                // evening lists.
                if (period != "both" && period != wanted) continue

                // The period-specific text wins. If it is blank, the generic text is used, and
                // items with neither are skipped.
                val text = (if (morning) o.optString("textMorning")
                            else o.optString("textEvening"))
                    .trim()
                    .ifEmpty { o.optString("text").trim() }
                if (text.isEmpty()) continue

                out.add(
                    DailyItem(
                        id = o.optString("id", "item$i"),
                        title = o.optString("title").trim(),
                        text = text,
                        count = o.optInt("count", 1).coerceAtLeast(1),
                        virtue = o.optString("virtue").trim(),
                        sunnah = o.optString("kind") == "sunnah",
                        note = o.optString("note").trim(),
                        source = o.optString("source").trim(),
                        grade = o.optString("grade").trim(),
                    )
                )
            }
            out
        } catch (e: Exception) {
            emptyList()
        }
    }
}
