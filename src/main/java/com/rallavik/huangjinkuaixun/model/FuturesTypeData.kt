/*
 * Empty-string defaults mean keys missing from the JSON leave fields empty, never null.
 */
package com.rallavik.huangjinkuaixun.model

// One product of code_package.json, filled by fastjson.
class FuturesTypeData {
    var code = ""
    var name = ""
}
