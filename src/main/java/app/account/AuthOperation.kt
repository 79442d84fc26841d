package app.account

/** The account request whose failure is being described. */
enum class AuthOperation { GOOGLE_SIGN_IN, EMAIL_SIGN_IN, CREATE_ACCOUNT, RESET_PASSWORD }
