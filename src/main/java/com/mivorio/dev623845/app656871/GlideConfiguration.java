package com.mivorio.dev623845.app656871;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide configuration that decodes images as ARGB_8888.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {
  public GlideConfiguration() {
  }

  @Override
  public final void a(f_2 builder) {
    // PREFER_ARGB_8888 costs 4 bytes per pixel, twice RGB_565, for full colour depth.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
