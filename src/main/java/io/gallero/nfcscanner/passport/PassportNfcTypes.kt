/*
 * Enumerations that name the error kinds and the DG1 and DG2 fields a passport NFC read reports;
 * both field enums end with Unknown.
 */
package io.gallero.nfcscanner.passport

enum class PassportNfcLoadErrorType { IO_ERROR, AUTHENTICATION_ERROR }

/**
 * Declaration order matters, because the test pairs these entries with its expected values by
 * position.
 */
enum class NFCDatagroupDG1FieldName {
    DocumentType, IssuingStateOrOrganization, DocumentNumber, CheckDigitDocNumber, OptionalData, OptionalData2,
    DateOfBirth6Digit, CheckDigitDateOfBirth, Sex, DateOfExpiry, CheckDigitExpiryDate, Nationality, CheckDigitComposite,
    NameOfDocumentHolder, CheckDigitOptionalData, Unknown
}

enum class NFCDatagroupDG2FieldName {
    NumberOfImages, Version, LengthOfRecord, NumberOfFacialImages, FacialRecordDataLength, NumberOfFeaturePoints, Gender,
    EyeColor, HairColor, FeatureMask, Expression, PoseAngle, PoseAngleUncertainty, FaceImageType, ImageDataType,
    ImageWidth, ImageHeight, ImageColorspace, SourceType, DeviceType, Quality, Unknown
}
