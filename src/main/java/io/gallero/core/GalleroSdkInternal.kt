package io.gallero.core

/**
 * Marks API that is internal to the Gallero SDK.
 */
annotation class GalleroSdkInternal
