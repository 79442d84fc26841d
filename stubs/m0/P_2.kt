// Stand-in for androidx.datastore.core's direct-boot usage exception (added after datastore 1.1.1,
// the version served here): wraps the failure of a store opened before the user unlocked.
package m0

class P_2(cause: Throwable) : IllegalStateException("DataStore was used before credential-encrypted storage was available", cause)
