/*
 * Each page holds three Android resource ids, a drawable and two strings, as Ints; moving an entry
 * moves its page in the carousel.
 */
package intro

import com.renletro.dreemhealth.R

/**
 * The pages of the intro carousel, in the order they are shown: an image, a title and a
 * description each.
 */
enum class IntroPage(val image: Int, val title: Int, val description: Int) {
    Appointments(R.drawable.intro_appointments, R.string.intro_appointments_title, R.string.intro_appointments_description),
    Chat(R.drawable.intro_chat, R.string.intro_chat_title, R.string.intro_chat_description),
    Documents(R.drawable.intro_documents, R.string.intro_documents_title, R.string.intro_documents_description),
}
