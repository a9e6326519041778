/*
 * Holds a user's tokens, account details and profile fields. Every field is mutable and has a
 * default, so a User can be built with no arguments.
 */
package telteria.apps.nordelia.models

import java.util.ArrayList

/**
 * Only accessToken, refreshToken and userName accept null. Each new instance gets its own empty
 * diagnoses and interests lists.
 */
class User(
    var accessToken: String? = null,

    var refreshToken: String? = null,

    var userId: String = "",

    var userName: String? = "",

    var email: String = "",

    var password: String = "",

    var fullName: String = "",

    var firstName: String = "",

    var lastName: String = "",

    var birthDate: String = "",

    var height: String = "",

    var weight: String = "",

    var country: String = "",

    var phone: String = "",

    var gender: String = "",

    var martialStatus: String = "",

    var bloodType: String = "",

    var localImage: String = "",

    var serverImage: String = "",

    var smoking: String = "",

    var diagnoses: ArrayList<String> = ArrayList(),

    var interests: ArrayList<String> = ArrayList()
)
