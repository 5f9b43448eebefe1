/*
 * One shared Gson instance, used by the entity mappers for their JSON columns.
 */
package com.welvavo.db

import com.google.gson.Gson

val entityGson = Gson()
