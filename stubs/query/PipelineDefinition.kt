// Stand-in for Cloud Firestore's pipeline definition (Firestore is not served): its stages in
// order, as app.process.DeferredAction 11 rewrites them.
package query

import pipeline.Stage

class PipelineDefinition(@JvmField val stages: List<Stage>)
