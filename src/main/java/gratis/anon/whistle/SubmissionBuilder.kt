package gratis.anon.whistle

import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps the app's local draft fields (keyed by English labels) onto the
 * GlobaLeaks field_id answers of the submission form.
 */
object SubmissionBuilder {
    private val LABEL_MAP = mapOf(
        "summary" to "Please summarize your report in a few words.",
        "detail" to "Describe your report in detail.",
        "where" to "Where did the facts happen?",
        "when" to "When did the facts happen?",
        "involvement" to "How are you involved in the reported facts?",
        "evidence_yn" to "Do you have evidence to support your report?",
        "evidence_desc" to "Please describe the evidence in detail.",
        "reported_elsewhere" to "Have you reported the facts to other organizations and/or individuals?",
        "reported_who" to "Please list the organizations and/or individuals you have informed about these facts.",
        "other_outcome" to "Have these organizations investigated your claims? If so, what was the outcome?",
        "desired_outcome" to "What is the outcome you want to achieve with our support?",
    )

    /**
     * Builds the submission body; answers are in GlobaLeaks field_answers JSON shape:
     * { field_id: [ { "value": "..." } ] }
     */
    fun build(
        drafts: DraftStore,
        cfg: GlobaLeaksClient.PublicConfig,
        receipt: String,
    ): JSONObject {
        val answers = JSONObject()
        LABEL_MAP.forEach { (key, label) ->
            val text = drafts.get(key).trim()
            // Blank drafts are left out of answers entirely rather than sent as empty values.
            if (text.isEmpty()) return@forEach
            val fieldId = cfg.labelToFieldId[label]
                ?: cfg.labelToFieldId.entries.firstOrNull {
                    // Fallback matches only the label's first 30 characters, and the first
                    // matching entry wins. If nothing matches, the draft is silently dropped.
                    it.key.startsWith(label.take(30))
                }?.value
                ?: return@forEach

            // If this field has a fixed options list (e.g. radio/select), pick the first
            // option whose name (first 15 chars) appears in the draft text, else the first
            // option; otherwise use raw text.
            val options = cfg.fieldIdToOptions[fieldId]
            val chosenValue = if (options.isNullOrEmpty()) {
                text
            } else {
                val lower = text.lowercase()
                // Each option's first element is the value sent, and its second is the name
                // matched case-insensitively against the text.
                options.firstOrNull { lower.contains(it.second.lowercase().take(15)) }?.first
                    ?: options[0].first
            }
            val arr = JSONArray()
            arr.put(JSONObject().put("value", chosenValue))
            // If two keys resolve to the same fieldId, the later key in LABEL_MAP overwrites the
            // earlier answer.
            answers.put(fieldId, arr)
        }
        return JSONObject().apply {
            put("context_id", cfg.contextId)
            put("receivers", JSONArray(cfg.receiverIds))
            // Every submission is sent with no identity and a score of 0.
            put("identity_provided", false)
            put("answers", answers)
            put("score", 0)
            put("receipt", receipt)
        }
    }
}
