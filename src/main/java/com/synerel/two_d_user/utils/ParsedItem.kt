package com.synerel.two_d_user.utils

// One pasted bet.
data class ParsedItem(val number: String, val amount: Int)
