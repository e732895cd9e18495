package app.extras

/** String tags added to every event of a ScopedLogger. */
class Extras(val kind: Int) {
	val asMap = HashMap<String, String>()

	fun merge(other: Extras) {
		asMap.putAll(other.asMap)
	}
}
