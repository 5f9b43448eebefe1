/*
 * A dive site at fixed coordinates, whose name, maximum depth and last-dived value may be null.
 */
package com.welvavo

data class ConquestSite(val name:String?,val lat:Double,val lng:Double,val maxDepth:Double?,val lastDived:String?)
