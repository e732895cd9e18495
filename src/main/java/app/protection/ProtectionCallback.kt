package app.protection

typealias ProtectionCallback = app.callbacks.ProtectionCallback
