/*
 * Parses the manifest for Glide modules and requires exactly one. It applies that module's options
 * to a GlideBuilder subclass that records the decode format it is given. The test passes only if
 * the module asks for PREFER_ARGB_8888.
 */
package com.mivorio.dev623845.app656871;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void manifestRegistersModuleThatPrefersArgb8888() {
        Context context = RuntimeEnvironment.getApplication();
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        // A one-element array serves as a writable holder, because the anonymous subclass can only
        // capture effectively final locals. It stays null if the module never sets a format, so
        // the last assertion fails.
        final DecodeFormat[] applied = new DecodeFormat[1];
        modules.get(0).applyOptions(context, new GlideBuilder(context) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat decodeFormat) {
                applied[0] = decodeFormat;
                // Calling super keeps the builder's normal behaviour, so recording the format does
                // not change what the module configures.
                return super.setDecodeFormat(decodeFormat);
            }
        });
        assertEquals(DecodeFormat.PREFER_ARGB_8888, applied[0]);
    }
}
