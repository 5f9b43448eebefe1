package com.welvavo

enum class AppTheme { DEFAULT, TROPICAL, LIGHT }
