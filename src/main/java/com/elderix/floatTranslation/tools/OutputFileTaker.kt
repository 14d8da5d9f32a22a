/*
 * Mutable holder for a File reference, which stays null until assigned.
 */
package com.elderix.floatTranslation.tools

import java.io.File

class OutputFileTaker(
    var file: File? = null
)
