/*
 * Glide module whose one option asks decoders to prefer ARGB_8888 bitmaps; it adds no components
 * of its own.
 */
package com.mivorio.dev623845.app656871;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration that decodes images as ARGB_8888.
 */
public class GlideConfiguration implements GlideModule {
  public GlideConfiguration() {
  }

  @Override
  public final void applyOptions(Context context, GlideBuilder builder) {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  /**
   * Left empty, so Glide keeps its default components.
   */
  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
