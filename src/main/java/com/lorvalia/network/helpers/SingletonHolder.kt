package com.lorvalia.network.helpers

/**
 * Double-checked locking: instance is volatile so a finished instance is seen by other threads
 * without taking the lock.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * Gets already created instance. Throws error if previously not initialized
     *
     * @return the already created instance
     */
    fun getInstance(): T {
        // The fast path reads the volatile field once and takes no lock.
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        // Rechecks under the lock, then throws if getInstance(arg) has never succeeded.
        return synchronized(this) {
            val checkedInstance = instance
            if (checkedInstance != null) {
                checkedInstance
            } else {
                throw IllegalStateException("${SingletonHolder::class.java.simpleName} is not initialized, call getInstance(arg) first")
            }
        }
    }

    /**
     * Gets the instance to use.
     * If the singleton hasn't been created yet, this creates it.
     *
     * @param arg the arg passed to the creator
     */
    fun getInstance(arg: A): T {
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            // Another thread may have created the instance while this one waited for the lock.
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                // The creator runs at most once. On later calls arg is ignored and the first
                // instance is returned. If it throws, instance stays null and a later call can try
                // again.
                val created = creator!!(arg)
                instance = created
                // Dropping the creator releases whatever the lambda captured. It is never needed
                // again because instance is now set.
                creator = null
                created
            }
        }
    }
}
