/*
 * Reads and writes typed values in one private SharedPreferences file, which is opened lazily on
 * first access. getValue and putValue choose a typed getter or setter from the requested Class or
 * from the value's runtime type, across String, Int, Boolean, Float, Long and string sets.
 * getTypedValue casts getValue's result for callers. The companion keeps a single process-wide
 * store behind double-checked locking.
 */
package app.playtime

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Typed access to the "privonor" SharedPreferences file; getInstance keeps one store per process,
 * built from the first Context passed.
 */
class PreferenceStore(context: Context) {

    /**
     * The preferences instance, lazily initialized
     */
    private val lazyPrefs: Lazy<SharedPreferences?> = lazy {
        // Runs once, on the first getPreferences call, so constructing the store does no file
        // access.
        context.getSharedPreferences("privonor", Context.MODE_PRIVATE)
    }

    /**
     * Returns the stored value for key, or a fallback when the key is absent. A ClassCastException
     * from a value stored under another type is printed, and then defaultValue is returned.
     * Unsupported types throw IllegalArgumentException, which the catch does not cover.
     */
    fun getValue(key: String?, type: Class<*>, defaultValue: Any?): Any? {
        try {
            when (type) {
                String::class.java -> {
                    return getPreferences().getString(key, defaultValue as? String)
                }
                // For numeric and Boolean types, a null or wrongly typed defaultValue becomes a
                // fixed fallback: getValue(k, Int::class.java, null) on a missing key returns -1,
                // and the Boolean case returns false.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> {
                    return getPreferences().getInt(key, defaultValue as? Int ?: -1)
                }
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> {
                    return getPreferences().getBoolean(key, defaultValue as? Boolean ?: false)
                }
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> {
                    return getPreferences().getFloat(key, defaultValue as? Float ?: -1f)
                }
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> {
                    return getPreferences().getLong(key, defaultValue as? Long ?: -1L)
                }
                Set::class.java -> {
                    @Suppress("UNCHECKED_CAST")
                    val current =  getPreferences().getStringSet(key, defaultValue as? Set<String>)
                    // The caller gets a sorted ConcurrentSkipListSet copy, not the set
                    // SharedPreferences returned. With a missing key and no set default,
                    // defaultValue comes back unchanged.
                    return if (current != null) ConcurrentSkipListSet(current) else defaultValue
                }
                else -> throw IllegalArgumentException("Unsupported type: ${type.simpleName}")
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        // Reached only after a caught ClassCastException.
        return defaultValue
    }

    /**
     * The cast to T is unchecked, so a mismatched T fails only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getTypedValue(key: String?, type: Class<*>, defaultValue: T?): T = getValue(key, type, defaultValue) as T

    /**
     * A null value is dropped without removing the key. Each write is committed asynchronously
     * through apply. Types other than the six supported ones throw IllegalArgumentException.
     */
    fun putValue(value: Any?, key: String?) {
        if (value == null) return
        val preferences = getPreferences()

        when (value) {
            is String -> preferences.edit().apply { putString(key, value) }.apply()
            is Int -> preferences.edit().apply { putInt(key, value) }.apply()
            is Boolean -> preferences.edit().apply { putBoolean(key, value) }.apply()
            is Float -> preferences.edit().apply { putFloat(key, value) }.apply()
            is Long -> preferences.edit().apply { putLong(key, value) }.apply()
            is kotlin.collections.Set<*> -> preferences.edit().apply {
                // Every element must be a String; a set such as setOf("a", 1) throws before
                // putStringSet is reached.
                val stringSet =
                    if (value.all { it is String }) {
                        @Suppress("UNCHECKED_CAST")
                        value as Set<String>
                    } else {
                        throw IllegalArgumentException("Set contains non-string elements")
                    }

                preferences.edit().apply { putStringSet(key, stringSet) }.apply()
            }.apply()
            else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass.simpleName}")
        }
    }

    companion object {
        @JvmField
        val factory = this

        /**
         * Volatile so a store published inside the synchronized block is visible to threads that
         * read it on the unlocked fast path.
         */
        @Volatile
        private var instance: PreferenceStore? = null

        /** Returns the shared store, creating it on first use. */
        @JvmStatic
        fun getInstance(context: Context): PreferenceStore =
            instance ?: synchronized(this) {
                instance ?: PreferenceStore(context).also { instance = it }
            }
    }

    fun getPreferences(): SharedPreferences {
        return lazyPrefs.value!!
    }
}
