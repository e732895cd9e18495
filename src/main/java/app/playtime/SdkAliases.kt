package app.playtime

// The names the Kotlin files call these classes by.
typealias AppDataFetchTask = IconDownloadTask
typealias StringUtils = CharsetHolder
