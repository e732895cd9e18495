package app.extras

typealias Extras = logging.Extras
