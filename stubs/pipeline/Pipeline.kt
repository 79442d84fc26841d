// Stand-ins for Cloud Firestore's pipeline model (Firestore is not served): a pipeline is its
// stages; the first stage names the source. Used by helpers.CydevexHelpers' Firestore code.
package pipeline

class Pipeline(val stages: List<Any>)
