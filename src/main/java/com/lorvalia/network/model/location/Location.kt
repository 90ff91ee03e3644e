/*
 * Point location with defaulted type and crs, whose equality compares coordinate array contents.
 */
package com.lorvalia.network.model.location

import java.io.Serializable

data class Location @JvmOverloads constructor(
    val coordinates: FloatArray,
    val type: String = "Point",
    val crs: Crs = Crs()
): Serializable {
    // Equality and hash code consider only the coordinates.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Location

        // Array equality would compare references, so contentEquals compares elements.
        if (!coordinates.contentEquals(other.coordinates)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes array contents so equal locations get equal hash codes.
        return coordinates.contentHashCode()
    }

    data class Crs(
        val properties: Properties = Properties(),
        val type: String = "name"
    ): Serializable

    data class Properties(
        val name: String = "EPSG4326"
    ): Serializable
}
