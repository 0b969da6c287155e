/*
 * Read-only book record that LearnAdapter binds and forwards as intent extras.
 */
package com.rallavik.huangjinkuaixun.model

class LearnData(val bookImage: String, val author: String, val title: String, val authorInfo: String, val contentInfo: String)
