package com.evvonia.desktop.session

/** What the user signs in with: the panel's address (scheme, host and port) and the line's login. */
data class Credentials(val server: String, val username: String, val password: String)
