// Stand-in for com.songbai.permission's Permission annotation, which is not served: names the
// permissions a method needs.
package com.songbai.permission

@Target(AnnotationTarget.FUNCTION)
annotation class Permission(val permissions: Array<String>)
