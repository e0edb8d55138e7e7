/*
 * Models a closed set of two ratings, each carrying its wire string.
 */
package app.message

sealed class FeedbackRating {

    internal object GoodRating : FeedbackRating() {
        override val value = "good"
    }

    internal object BadRating : FeedbackRating() {
        override val value = "bad"
    }

    companion object RatingParser {
        /**
         * Matching is exact and case-sensitive, so "Good" or any other text returns null.
         */
        fun parse(value: String): FeedbackRating? {
            return when (value) {
                "good" -> GoodRating
                "bad" -> BadRating
                else -> null
            }
        }
    }

    abstract val value: String
}
