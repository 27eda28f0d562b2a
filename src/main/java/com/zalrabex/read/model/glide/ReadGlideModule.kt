/*
 * Turning off manifest parsing stops Glide from also scanning the manifest for module declarations
 * at startup.
 */
package com.zalrabex.read.model.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Makes Glide's annotation processor write GlideApp in this package.
 */
@GlideModule
class ReadGlideModule : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}
