package io.gallero.nfcscanner.passport

enum class PassportNfcLoadErrorType {
    IO_ERROR,
    AUTHENTICATION_ERROR
}
