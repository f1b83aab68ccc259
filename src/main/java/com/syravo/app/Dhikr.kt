/*
 * Pairs a dhikr's text with its meaning; equality compares both fields.
 */
package com.syravo.app

data class Dhikr(val text: String, val meaning: String)
