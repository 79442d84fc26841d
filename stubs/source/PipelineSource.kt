// Stand-in for Cloud Firestore's pipeline source kinds (Firestore is not served); see pipeline.Pipeline.
package source

enum class PipelineSource { COLLECTION, COLLECTION_GROUP, DOCUMENTS, UNKNOWN }
