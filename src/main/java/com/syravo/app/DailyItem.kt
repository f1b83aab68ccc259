/*
 * Immutable record of one daily dhikr card's text, target count and metadata.
 */
package com.syravo.app

data class DailyItem(
    val id: String,
    val title: String,
    val text: String,
    val count: Int,
    val virtue: String,
    val sunnah: Boolean,
    val note: String,
    val source: String,
    val grade: String,
)
