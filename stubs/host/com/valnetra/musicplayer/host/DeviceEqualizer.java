// Stand-in for the device's equalizer effect, loaded for every Robolectric run by robolectric.properties.
package com.valnetra.musicplayer.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stands for a device's equalizer effect, on top of Robolectric's: five bands split at 150 Hz,
 * 500 Hz, 2 kHz and 7 kHz (getBand), and two presets whose levels usePreset sets.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    static final int[] EDGES = {150000, 500000, 2000000, 7000000};
    static final String[] NAMES = {"Flat", "Rock"};
    static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}};

    /** The equalizer last written to. */
    public static Equalizer last;

    @RealObject Equalizer real;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        key.order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_GET_BAND:
                short band = 0;
                while (band < EDGES.length && key.getInt(4) > EDGES[band]) band++;
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray(band)));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) NAMES.length)));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return Optional.of(ByteBuffer.wrap(NAMES[key.getInt(4)].getBytes()));
        }
        return super.getDefaultParameter(key);
    }

    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        last = real;
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = LEVELS[AudioEffect.byteArrayToShort(value)];
            for (short b = 0; b < levels.length; b++) real.setBandLevel(b, levels[b]);
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
