package app.playtime

// The names the Kotlin files call these classes by.
typealias AppListEntry = InstalledAppRecord2
typealias AppDataFetchTask = IconDownloadTask
typealias StringUtils = CharsetHolder
