/*
 * Keeps the chosen AppTheme in private SharedPreferences and publishes it as a StateFlow through
 * one process-wide instance. init must be called before instance is read, and a second init call
 * is ignored. setTheme saves the name first and then sets the flow value, so collectors get the
 * new theme at once.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ThemePreferences(context: Context) {

    companion object {
        private const val KEY_THEME = "app_theme"
        private var _instance: ThemePreferences? = null
        val instance: ThemePreferences
            get() = _instance
                ?: error("ThemePreferences not initialised — call ThemePreferences.init() from MainApplication")

        fun init(context: Context) {
            if (_instance == null) _instance = ThemePreferences(context.applicationContext)
        }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("divesync_theme", Context.MODE_PRIVATE)
    /**
     * loadTheme reads prefs, so prefs has to be declared above this line.
     */
    private val _theme = MutableStateFlow(loadTheme())
    val theme: StateFlow<AppTheme> = _theme.asStateFlow()

    private fun loadTheme(): AppTheme {
        val name = prefs.getString(KEY_THEME, AppTheme.DEFAULT.name) ?: AppTheme.DEFAULT.name
        // A stored name that matches no entry, such as a renamed theme, falls back to DEFAULT.
        return AppTheme.entries.firstOrNull { it.name == name } ?: AppTheme.DEFAULT
    }

    fun setTheme(appTheme: AppTheme) {
        prefs.edit().putString(KEY_THEME, appTheme.name).apply()
        _theme.value = appTheme
    }
}
