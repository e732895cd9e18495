package app.util

object ArrayBinarySearch {

	val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)
	val EMPTY_INTS = IntArray(0)

	fun binarySearchInt(size: Int, key: Int, array: IntArray): Int {
		var low = 0
		var high = size - 1

		while (low <= high) {
			// ushr keeps the midpoint non-negative even when low + high overflows Int.
			val mid = (low + high) ushr 1
			val midVal = array[mid]

			if (midVal < key) {
				low = mid + 1
			} else if (midVal > key) {
				high = mid - 1
			} else {
				return mid // key found
			}
		}
		// Returns -(insertion point) - 1. For example, a key that belongs between indices 1 and 2
		// ends with low = 2 and returns -3.
		return low.inv() // key not found.
	}


	fun binarySearchLong(array: LongArray, size: Int, key: Long): Int {
		var low = 0
		var high = size - 1

		while (low <= high) {
			val mid = (low + high) ushr 1
			val midVal = array[mid]

			if (midVal < key) {
				low = mid + 1
			} else if (midVal > key) {
				high = mid - 1
			} else {
				return mid // key found
			}
		}
		return low.inv() // key not found.
	}

}
