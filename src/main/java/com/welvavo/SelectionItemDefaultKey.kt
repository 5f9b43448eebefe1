/*
 * Returns null for every argument, so callers get no explicit key.
 */
package com.welvavo

private object SelectionItemDefaultKey : (Any?) -> Any? { override fun invoke(i: Any?): Any? = null }
