/*
 * Mutable news row: image URL, title, time text and article link.
 */
package com.rallavik.huangjinkuaixun.model

class OuterDiskData(var imageUrl: String, var title: String, var time: String, var infoUrl: String)
