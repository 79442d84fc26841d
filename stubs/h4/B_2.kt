// Stand-in for the gRPC channel/client provider that Firestore's client is built with (Firestore is not served).
package h4

abstract class B_2
