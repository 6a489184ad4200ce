package com.siruhfs.admnmsg

/** A constellation and its date range. */
class StarBean(val name: String, val date: String)
