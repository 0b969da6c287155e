/*
 * Read-only record of one strategy entry's image, time, name, title and content.
 */
package com.rallavik.huangjinkuaixun.model

class StrategyData(val image: String, val time: String, val name: String, val title: String, val content: String)
