/*
 * Read-only Serializable record of id, country_id and name; as a data class its equality and
 * hashCode use all three.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

data class ListModel(
    val id: Int,
    val country_id: Int,
    val name: String
) :Serializable
