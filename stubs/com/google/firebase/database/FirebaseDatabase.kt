// Stand-in for the Firebase Realtime Database client: values by path.
package com.google.firebase.database

object FirebaseDatabase {

    val values = mutableMapOf<String, Any?>()

    fun getInstance() = this

    fun getReference(path: String) = DatabaseReference(path)
}

class DatabaseReference(private val path: String, private val key: String = "", private val value: String? = null) {

    private val values = FirebaseDatabase.values

    fun child(name: String) = DatabaseReference("$path/$name")

    fun setValue(value: Any?) = removeValue().let { values[path] = value }

    fun removeValue() = values.keys.removeAll { it == path || it.startsWith("$path/") }

    fun orderByChild(key: String) = DatabaseReference(path, key)

    fun equalTo(value: String) = DatabaseReference(path, key, value)

    /**
     * Calls onDataChange at once on the calling thread and never onCancelled, unlike Firebase,
     * which delivers results asynchronously.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = listener.onDataChange(DataSnapshot(this,
        values.filterValues { it == value }.keys.mapNotNull { Regex("\\Q$path/\\E([^/]+)/\\Q$key\\E").matchEntire(it) }
            .map { DataSnapshot(child(it.groupValues[1])) }))
}

class DataSnapshot(val ref: DatabaseReference, val children: List<DataSnapshot> = emptyList())

class DatabaseError

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
