// Stand-in for the Firestore wire value (com.google.firestore.v1.Value of the unserved SDK): a
// scalar or an array of values, with the accessors the filter helpers read.
package com.google.firestore.v1

class Value(val scalar: Any? = null, val arrayValue: ArrayValue = ArrayValue(emptyList()))

class ArrayValue(val valuesList: List<Value>)
