/*
 * Serves two roles, chosen by which constructor is used. In mode 0 it is a semaphore entry: a
 * random UUID plus an expiry time, which release uses to clear the shared semaphore preferences.
 * In mode 1 it is a growable bit set of 64-bit words linked through payload. Bit operations at
 * index 64 or higher recurse into the next link with the index reduced by 64, creating links as
 * needed. removeBit and insertBit carry bits across links, so the chain acts as one sequence.
 */
package app.playtime

import android.content.SharedPreferences
import android.os.Build
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListSet

/** The monitor of the semaphore preferences, shared with BackendUtils.acquireSemaphore. */
object SemaphoreLock {
    /**
     * release reads and clears both semaphore keys while holding this object, so other code
     * locking the same object never sees them half-updated.
     */
    @JvmField
    val lock = BackendUtils.LOCK
}

class ExpiringBitSet {
    // 0: semaphore entry (payload holds its UUID, bits its expiry time); 1: chained bit set
    @JvmField
    val mode: Int

    /**
     * Mode 0: expiry time in epoch milliseconds. Mode 1: the 64 bits of this link, with bit 0 as
     * the lowest index.
     */
    @JvmField
    var bits: Long

    /**
     * Mode 0: the UUID string. Mode 1: the next ExpiringBitSet, or null at the end of the chain.
     */
    @JvmField
    var payload: Any? = null

    /** The semaphore UUID of a mode 0 entry. */
    val next: Any? get() = payload

    constructor(expiryTime: Long) {
        mode = 0
        val semUuid = UUID.randomUUID().toString()
        payload = semUuid
        bits = expiryTime
    }

    constructor() {
        mode = 1
        bits = 0L
    }

    // Clears the stored semaphore if it has expired, belongs to this entry or is unset.
    fun release(prefs: PreferenceStore) {
        var storedExpiry = 0L
        val defaultExpiry = 0L
        // Does nothing below API 29 or once this entry's own expiry has passed. A stored semaphore
        // belonging to another entry is kept while it is unexpired.
        if (Build.VERSION.SDK_INT >= 29) {
            if (System.currentTimeMillis() < bits) {
                synchronized(SemaphoreLock.lock) {
                    val expiry: Long? = readPreference(prefs, "semto_bf", defaultExpiry)
                    if (expiry != null) {
                        storedExpiry = expiry
                    }
                    var storedUuid: String? = readPreference(prefs, "sem_bf", "")
                    if (storedUuid == null) {
                        storedUuid = ""
                    }
                    if (storedExpiry < System.currentTimeMillis() || (payload as String) == storedUuid || storedUuid.isEmpty()) {
                        prefs.putValue(defaultExpiry, "semto_bf")
                        prefs.putValue("", "sem_bf")
                    }
                }
            }
        }
    }

    // Reads a preference by the requested type; falls back to the default on a type mismatch.
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> readPreference(prefs: PreferenceStore, key: String, default: T): T? {
        // For a missing key, Int, Boolean and Float ignore the given default and return -1, false
        // or -1.0f. String uses the default, and Long uses it or -1 when the default is not a
        // Long. A Set result is copied into a sorted concurrent set.
        val preferences: SharedPreferences = prefs.getPreferences()
        return try {
            val type = T::class
            if (type == String::class) {
                preferences.getString(key, default as? String) as T?
            } else if (type == Int::class) {
                preferences.getInt(key, -1) as T?
            } else if (type == Boolean::class) {
                preferences.getBoolean(key, false) as T?
            } else if (type == Float::class) {
                preferences.getFloat(key, -1.0f) as T?
            } else if (type == Long::class) {
                preferences.getLong(key, default as? Long ?: -1L) as T?
            } else {
                if (type != Set::class) {
                    throw IllegalArgumentException("Unsupported type: " + T::class.simpleName)
                }
                val defaultSet = default as? Set<String>
                val stringSet = preferences.getStringSet(key, defaultSet ?: emptySet())
                ConcurrentSkipListSet(stringSet) as T?
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
            default
        }
    }

    fun setBit(index: Int) {
        if (index >= 64) {
            ensureNext()
            (payload as ExpiringBitSet).setBit(index - 64)
            return
        }
        // Index 3 ORs in 0b1000; index 70 sets bit 6 of the next link.
        bits = bits or (1L shl index)
    }

    fun clearBit(index: Int) {
        // An index past the end of the chain is already clear, so no link is created.
        if (index >= 64) {
            (payload as ExpiringBitSet?)?.clearBit(index - 64)
            return
        }
        bits = bits and (1L shl index).inv()
    }

    fun getBit(index: Int): Boolean {
        if (index >= 64) {
            ensureNext()
            return (payload as ExpiringBitSet).getBit(index - 64)
        }
        return bits and (1L shl index) != 0L
    }

    fun removeBit(index: Int): Boolean {
        if (index >= 64) {
            ensureNext()
            return (payload as ExpiringBitSet).removeBit(index - 64)
        }
        // Clears the bit, then shifts every higher bit down by one and keeps the lower bits:
        // removing index 1 from 0b1011 gives 0b101. Rotating right only moves a zero into bit 63,
        // because the cleared bit is the lowest in the high part. The next link's bit 0 then fills
        // bit 63 and is removed from that link, which cascades down the chain.
        val oldBit = getBit(index)
        val mask = (1L shl index) - 1L
        bits = bits and (1L shl index).inv()
        bits = java.lang.Long.rotateRight(bits and mask.inv(), 1) or (bits and mask)
        (payload as ExpiringBitSet?)?.let {
            if (it.getBit(0)) setBit(63)
            it.removeBit(0)
        }
        return oldBit
    }

    fun insertBit(index: Int, value: Boolean) {
        if (index >= 64) {
            ensureNext()
            (payload as ExpiringBitSet).insertBit(index - 64, value)
            return
        }
        // Saves bit 63, then shifts bits at and above index up by one: inserting true at 1 into
        // 0b101 gives 0b1011. The saved bit is pushed into index 0 of the next link, which is
        // created if that bit was set.
        val oldMostSignificantBit = (Long.MIN_VALUE and bits)
        val mask = (1L shl index) - 1L
        bits = ((bits and mask.inv()) shl 1) or (bits and mask)
        if (value) {
            setBit(index)
        } else {
            clearBit(index)
        }
        if (oldMostSignificantBit != 0L || (payload as ExpiringBitSet?) != null) {
            ensureNext()
            (payload as ExpiringBitSet).insertBit(0, oldMostSignificantBit != 0L)
        }
    }

    override fun toString(): String {
        // Mode 1 prints the last link first, joined by "xx", so higher indices appear on the left.
        when (mode) {
            0 -> return "PrivonorSem{semUUID='${payload as String}', semKey='bf', expiryTime=${DeviceUtils.formatDate(bits)}}"
            else -> {
                val next = payload as ExpiringBitSet?
                if (next == null) {
                    return java.lang.Long.toBinaryString(bits)
                }
                return next.toString() + "xx" + java.lang.Long.toBinaryString(bits)
            }
        }
    }

    fun clearAll() {
        bits = 0L
        (payload as ExpiringBitSet?)?.clearAll()
    }

    /**
     * Counts set bits below idx across the chain: bits 0b1011 with idx 2 counts bits 0 and 1,
     * giving 2. On the last link, any idx of 64 or more counts all 64 bits.
     */
    fun countBitsBefore(idx: Int): Int {
        val next = payload as ExpiringBitSet?
        if (next == null) {
            return (if (idx >= 64) {
                bits
            } else {
                bits and ((1L shl idx) - 1L)
            }).countOneBits()
        }
        if (idx < 64) {
            return (bits and ((1L shl idx) - 1L)).countOneBits()
        }
        return next.countBitsBefore(idx - 64) + bits.countOneBits()
    }

    fun ensureNext() {
        if ((payload as ExpiringBitSet?) == null) {
            payload = ExpiringBitSet()
        }
    }
}
