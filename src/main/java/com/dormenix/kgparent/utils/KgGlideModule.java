/*
 * Registers the app's Glide module for Glide's annotation processing and turns off the older
 * manifest-declared module lookup.
 */
package com.dormenix.kgparent.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 让Glide注解处理器在本包生成 GlideApp
 */
@GlideModule
public final class KgGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
