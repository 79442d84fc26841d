// Stand-ins for Cloud Firestore's pipeline stages (Firestore is not served); see pipeline.Pipeline.
package stages

/** A path of a collection or document, as Firestore writes it ("a/b/c"). */
class StagePath(private val segments: List<String>) {
    fun canonicalString(): String = segments.joinToString("/")
}

open class PipelineStage

class CollectionStage(val path: StagePath) : PipelineStage()

class CollectionGroupStage(val collectionId: String) : PipelineStage()

class DocumentsStage(val documents: List<StagePath>) : PipelineStage()
