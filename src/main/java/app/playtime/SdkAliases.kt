package app.playtime

// The names the Kotlin files call these classes by.
typealias BatteryInfo = EventContext
typealias RewardEntry = RewardConfig
typealias AppListEntry = InstalledAppRecord2
typealias AppActivityLogEntry = AppActivityLog
typealias QUserEvent = AnalyticsEvent
typealias AppSetIdListener = CallbackDispatcher
typealias NotAvailableException = PlaytimeSdkException
typealias ProcessUtils = ProcessInfo
typealias SdkLevel = UsageTracker
typealias PrivonorBackendApi = ApiBackend
typealias AppDataFetchTask = IconDownloadTask

typealias RewardedApp = Campaign
typealias StringUtils = CharsetHolder
