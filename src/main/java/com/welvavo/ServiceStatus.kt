package com.welvavo

/**
 * Service state of one equipment item, from least to most urgent.
 */
enum class ServiceStatus { OK, WARNING, ALERT }
