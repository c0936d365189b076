package com.zennolor.mandoob.utils

import java.util.concurrent.atomic.AtomicInteger

object NotificationID {
    /**
     * AtomicInteger keeps ids unique across threads; the first id is 1.
     */
    private val counter = AtomicInteger(0)

    /** A fresh id on every read, so notifications do not replace one another. */
    val id: Int
        get() = counter.incrementAndGet()
}
