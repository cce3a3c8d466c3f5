/*
 * A sub user's id and name; list rows show only the name.
 */
package com.synerel.two_d_user

data class SubUser(val id: Int, val name: String) {
    override fun toString() = name
}
