/*
 * Holds a category id and name; toString prints both.
 */
package at.sollaria.knowledgepulse.common

class Category {
    var categoryId: Long = 0
    var name: String = ""

    override fun toString() = "Category($categoryId, $name)"
}
