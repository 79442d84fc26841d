// Stand-in for the Firestore value that a continuation hands on once its task succeeded (Firestore is not served).
package f4

abstract class g_2
