/*
 * Sets up a native build for a 64-bit iOS target by putting C/C++ sources, a header directory and
 * link libraries on one BuildTarget. It then generates native code from the Java sources into jni/
 * and writes an Ant build script for the jwise library, in that order.
 */
package com.jalrivik.jwise;

import com.badlogic.gdx.jnigen.AntScriptGenerator;
import com.badlogic.gdx.jnigen.BuildConfig;
import com.badlogic.gdx.jnigen.BuildTarget;
import com.badlogic.gdx.jnigen.NativeCodeGenerator;

import java.util.Arrays;

public class Build {

    public static void main(String[] args) throws Exception {
        // newDefaultTarget fills in default settings, including the libraries string that the loop
        // below appends to.
        BuildTarget target = BuildTarget.newDefaultTarget(BuildTarget.TargetOs.IOS, true);
        String WWISE_SDK = System.getenv("WWISESDK");

        // Paths start with "./", so the program must run from the directory that contains jni/.
        final String[] cppFiles = new String[] {
                "./jni/com.jalrivik.jwise.AkWwiseSDKVersion.cpp",
                "./jni/com.jalrivik.jwise.JWise.cpp",
                "./jni/JWise.cpp",
                "./jni/memcpy_wrap.c",
                "./jni/AKCommon/iOS/Platform.cpp",
                "./jni/AKCommon/iOS/stdafx.cpp",
                "./jni/AKCommon/POSIX/AkDefaultIOHookBlocking.cpp",
                "./jni/AKCommon/POSIX/AkDefaultIOHookDeferred.cpp",
                "./jni/AKCommon/POSIX/stdafx.cpp",
        };

        final String[] libs = new String[] {
                "CommunicationCentral",
                "AkAudioInputSource",
                "AkMemoryMgr",
                "AkMusicEngine",
                "AkSoundEngine",
                "AkSpatialAudio",
                "AkStreamMgr",
                "AkVorbisDecoder",
                "AkToneSource",
                "AkTremoloFX",
                "AkTimeStretchFX",
                "AkStereoDelayFX",
                "AkRoomVerbFX",
                "AkRecorderFX",
                "AkPeakLimiterFX",
                "AkPitchShifterFX",
                "AkDelayFX",
                "AkFlangerFX",
                "AkDelayFX",
                "AkCompressorFX",
                "AkGainFX",
                "AkHarmonizerFX",
                "AkMatrixReverbFX",
                "AkMeterFX",
                "AkParametricEQFX",
                "AkSynthOneSource",
                "AkExpanderFX",
                "AkGuitarDistortionFX",
                "AkSilenceSource",
                "AkSineSource"
        };

        target.headerDirs = new String[] {"./jni/AK/"};
        target.cppIncludes = cppFiles;

        // Each entry, repeats included, adds one flag with a trailing separator space; for
        // example, "CommunicationCentral" appends "-lCommunicationCentral ".
        for (String lib: libs) {
            target.libraries = target.libraries + "-l" + lib + " ";
        }

        // Runs before script generation so that the generated jni sources listed in cppFiles exist
        // when the script refers to them.
        new NativeCodeGenerator().generate("src/main/java/", "out/production/classes/", "jni/");

        new AntScriptGenerator().generate(new BuildConfig("jwise"), target);
    }

    /**
     * copyOf keeps the runtime component type of first, and arraycopy fills the tail from index
     * first.length; for example, lengths 2 and 3 give 5 elements, with second's elements at
     * indexes 2 to 4.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
