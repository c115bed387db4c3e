/*
 * Holds one questionnaire input's key, label and hint string resources, plus multi-line and
 * required flags.
 */
package gratis.anon.whistle

import androidx.annotation.StringRes

data class QuestionnaireField(
    val key: String,
    @StringRes val labelRes: Int,
    @StringRes val hintRes: Int,
    val multiLine: Boolean = true,
    val required: Boolean = false,
)
