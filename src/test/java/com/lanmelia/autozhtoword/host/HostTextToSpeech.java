/*
 * Shadows TextToSpeech so synthesizeToFile produces real audio. The rate and pitch setters keep
 * positive factors in fields, and setLanguage answers every locale as available. synthesizeToFile
 * turns the current language and both factors into espeak-ng arguments, then runs espeak-ng on a
 * daemon thread that reports start and then done or error to the registered progress listener. The
 * call returns SUCCESS at once, before the file is written, so tests must wait for onDone.
 */
package com.lanmelia.autozhtoword.host;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The device's text-to-speech engine on the host: synthesizeToFile hands the text to Debian's espeak-ng
 * (Mandarin for zh, English otherwise) and writes a real WAV file, then reports onStart/onDone (onError when
 * espeak-ng fails) from a background thread as an engine does. Use with @Config(shadows = HostTextToSpeech.class).
 */
@Implements(TextToSpeech.class)
public class HostTextToSpeech extends ShadowTextToSpeech {
    /**
     * Multiplied into espeak-ng's -s value of 175, so 1.5 gives round(262.5) = 263.
     */
    private float speechRate = 1f;
    /**
     * Multiplied into 50 and clamped to 0..99: 2.5 gives 125, which is sent as 99.
     */
    private float pitch = 1f;

    @Implementation
    protected int setSpeechRate(float rate) {
        // Zero or negative rates are refused, and the previous rate stays.
        if (rate <= 0) {
            return TextToSpeech.ERROR;
        }
        speechRate = rate;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setPitch(float value) {
        if (value <= 0) {
            return TextToSpeech.ERROR;
        }
        pitch = value;
        return TextToSpeech.SUCCESS;
    }

    @Override
    @Implementation
    protected int setLanguage(Locale locale) {
        super.setLanguage(locale);
        // Every locale is answered as available, even one with no matching voice; only zh selects
        // the cmn voice later.
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Override
    @Implementation
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        // The superclass's private fields are set by reflection so its last-text and last-file
        // getters still report this call.
        ReflectionHelpers.setField(ShadowTextToSpeech.class, this, "lastSynthesizeToFileText", text.toString());
        ReflectionHelpers.setField(ShadowTextToSpeech.class, this, "lastSynthesizeToFile", file);
        // The listener is read once, on the calling thread. A listener set after this call gets
        // none of this utterance's callbacks.
        UtteranceProgressListener listener = getUtteranceProgressListener();
        // With no language set, or with zh, the cmn voice is used; any other language, such as fr,
        // gets en.
        String voice = getCurrentLanguage() == null || "zh".equals(getCurrentLanguage().getLanguage()) ? "cmn" : "en";
        int rate = Math.round(175 * speechRate);
        int espeakPitch = Math.max(0, Math.min(99, Math.round(50 * pitch)));
        Thread thread = new Thread(() -> {
            if (listener != null) {
                listener.onStart(utteranceId);
            }
            boolean ok = espeak(text.toString(), voice, rate, espeakPitch, file);
            if (listener != null) {
                if (ok) {
                    listener.onDone(utteranceId);
                } else {
                    listener.onError(utteranceId, TextToSpeech.ERROR_SYNTHESIS);
                }
            }
        }, "host-tts");
        // A daemon thread cannot keep the test JVM alive if synthesis is still running.
        thread.setDaemon(true);
        thread.start();
        return TextToSpeech.SUCCESS;
    }

    private static boolean espeak(String text, String voice, int rate, int pitch, File out) {
        try {
            Process process = new ProcessBuilder("espeak-ng", "-v", voice, "-s", String.valueOf(rate), "-p", String.valueOf(pitch),
                    "-w", out.getPath(), "--stdin").redirectErrorStream(true).start();
            try (OutputStream os = process.getOutputStream()) {
                os.write(text.getBytes(StandardCharsets.UTF_8));
            }
            process.getInputStream().readAllBytes();
            // A WAV header alone is 44 bytes, so success needs exit code 0 plus at least one byte
            // of audio after the header.
            return process.waitFor() == 0 && out.length() > 44;
        } catch (Exception e) {
            return false;
        }
    }
}
