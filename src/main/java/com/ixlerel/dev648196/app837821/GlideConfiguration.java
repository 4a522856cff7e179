package com.ixlerel.dev648196.app837821;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {
        // PREFER_ARGB_8888 uses 4 bytes per pixel, twice RGB_565.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
