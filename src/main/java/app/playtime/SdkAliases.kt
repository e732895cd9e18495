package app.playtime

// The names the Kotlin files call these classes by.
typealias StringUtils = CharsetHolder
