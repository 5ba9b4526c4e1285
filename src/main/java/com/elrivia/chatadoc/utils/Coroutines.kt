package com.elrivia.chatadoc.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs a suspending block on the main thread: its network calls suspend, its UI work runs there. */
object Coroutines {
    /**
     * Each call makes a fresh scope on Dispatchers.Main and returns its Job, which is the only
     * handle to cancel the work.
     */
    fun main(work: suspend (() -> Unit)) = CoroutineScope(Dispatchers.Main).launch { work() }
}
