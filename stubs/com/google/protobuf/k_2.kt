// Stand-in for a Firestore stream token (a protobuf ByteString in the library; Firestore is not
// served), kept by app.runner.TaskRunner's kind 0.
package com.google.protobuf

class k_2(@JvmField val bytes: ByteArray = ByteArray(0))
