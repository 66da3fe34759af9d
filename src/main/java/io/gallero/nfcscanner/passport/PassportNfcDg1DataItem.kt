/*
 * Pairs a DG1 field name with its string value, and lets callers build an item from an integer key
 * instead of the enum.
 */
package io.gallero.nfcscanner.passport

data class PassportNfcDg1DataItem(val key: NFCDatagroupDG1FieldName, val value: String) {
    /**
     * Maps the integer through fieldNameFromInt before calling the primary constructor, so (2,
     * value) gives a DocumentNumber item.
     */
    constructor(keyInt: Int, value: String) : this(fieldNameFromInt(keyInt), value)

    companion object {
        @JvmStatic
        private fun fieldNameFromInt(value: Int): NFCDatagroupDG1FieldName {
            return when (value) {
                0 -> NFCDatagroupDG1FieldName.DocumentType
                1 -> NFCDatagroupDG1FieldName.IssuingStateOrOrganization
                2 -> NFCDatagroupDG1FieldName.DocumentNumber
                3 -> NFCDatagroupDG1FieldName.CheckDigitDocNumber
                4 -> NFCDatagroupDG1FieldName.OptionalData
                5 -> NFCDatagroupDG1FieldName.OptionalData2
                6 -> NFCDatagroupDG1FieldName.DateOfBirth6Digit
                7 -> NFCDatagroupDG1FieldName.CheckDigitDateOfBirth
                8 -> NFCDatagroupDG1FieldName.Sex
                9 -> NFCDatagroupDG1FieldName.DateOfExpiry
                10 -> NFCDatagroupDG1FieldName.CheckDigitExpiryDate
                11 -> NFCDatagroupDG1FieldName.Nationality
                12 -> NFCDatagroupDG1FieldName.CheckDigitComposite
                13 -> NFCDatagroupDG1FieldName.NameOfDocumentHolder
                14 -> NFCDatagroupDG1FieldName.CheckDigitOptionalData
                else -> NFCDatagroupDG1FieldName.Unknown
            }
        }
    }
}
