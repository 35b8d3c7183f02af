/*
 * Robolectric shadow of Equalizer that intercepts default-parameter lookups. A band-level query
 * gets a two-byte zero buffer, and every other parameter falls through to ShadowEqualizer.
 * MusicTestSupport installs it through its Config, so every music test subclass runs with it.
 */
package app.player;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Host fix: Robolectric's Equalizer answers an unset band level with 4 bytes where Equalizer
 * reads a short (ArrayIndexOutOfBoundsException); this one answers level 0 as a short.
 */
@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // The query's first four bytes hold the parameter id, read in native order on a duplicate
        // so the caller's buffer keeps its own order. The new byte[2] reads back as a short of
        // value 0.
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_BAND_LEVEL)
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        return super.getDefaultParameter(parameter);
    }
}
