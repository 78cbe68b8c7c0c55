package com.drabetix.ui.nav

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Back-stack navigator: a MutableStateFlow of screens. Pure state holder
 * with no Android dependency. The currently shown screen is always
 * `stack.last()`; [push]/[pop] model forward/back navigation.
 */
class Navigator(initial: Screen = Screen.Splash) {

    /**
     * Never empty: it starts with one screen, pop stops at one and both resets set one, so last()
     * cannot throw.
     */
    private val _stack = MutableStateFlow<List<Screen>>(listOf(initial))
    val stack: StateFlow<List<Screen>> = _stack.asStateFlow()

    val current: Screen get() = _stack.value.last()

    val canGoBack: Boolean get() = _stack.value.size > 1

    fun push(screen: Screen) {
        // A new list is assigned each time, because StateFlow emits only when the value differs by
        // equality.
        _stack.value = _stack.value + screen
    }

    /**
     * Removes the top screen. Returns false when there is nothing to pop to.
     */
    fun pop(): Boolean {
        if (!canGoBack) return false
        _stack.value = _stack.value.dropLast(1)
        return true
    }

    /** Replaces the whole stack with [screen]. */
    fun replaceAll(screen: Screen) {
        // If the stack already equals listOf(screen), StateFlow emits nothing.
        _stack.value = listOf(screen)
    }

    /** Replaces the whole stack with [root]. */
    fun popToRoot(root: Screen) {
        _stack.value = listOf(root)
    }
}
