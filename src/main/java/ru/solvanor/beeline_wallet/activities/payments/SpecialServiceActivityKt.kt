/*
 * Extra keys under which callers pass the service name and image.
 */
package ru.solvanor.beeline_wallet.activities.payments

const val KEY_SERVICE_NAME = "service_name"
const val KEY_SERVICE_IMAGE = "service_image"
