/*
 * Drives UnityPermissionChecker from a freshly set-up MiAdapter and reads back what the game
 * receives through UnityMessages.sent(). Each answer is the prefix below followed by 1 or 0. Audio
 * checks are steered by shadowing AudioRecord or feeding it sound. Single-permission requests go
 * through a started PermissionManager activity whose permission callback the test calls directly.
 * Batch requests are read from the adapter's last permission request.
 */
package com.CALRIDOR.BDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;

import com.melrerix.miadapter.MiAdapter;
import com.melrerix.miadapter.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityPermissionCheckerTest {
    /**
     * Prefix of every answer the checker sends; each test appends the expected 1 or 0.
     */
    private static final String ANSWER = "PermissionListener.OnRequestPermissionResult: ";

    /** A microphone whose recording never starts. */
    @Implements(AudioRecord.class)
    public static class UnstartableAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }

    private final UnityPermissionChecker checker = new UnityPermissionChecker();
    private MiAdapter adapter;

    @Before
    public void launch() {
        // Robolectric's minimum buffer at 44100 Hz stereo is not a whole number of frames.
        UnityPermissionChecker.sampleRateInHz = 48000;
        // setup() runs the adapter through create, start and resume, so it can start activities
        // and request permissions.
        adapter = Robolectric.buildActivity(MiAdapter.class).setup().get();
    }

    /**
     * Asks for permission id through the checker and checks that PermissionManager was started.
     * The test then builds that activity from the started intent, so it sees exactly what the
     * checker put there.
     */
    private PermissionManager requestOne(int id) {
        checker.RequestOnePermission(adapter, id);
        Intent started = shadowOf(adapter).getNextStartedActivity();
        assertEquals(PermissionManager.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionManager.class, started).setup().get();
    }

    @Test
    public void audioPermissionAnswersOneWhenRecordingStarts() {
        // With Robolectric's default AudioRecord, recording starts and the check answers 1.
        checker.CheckAudioPermission(adapter);
        assertEquals(Collections.singletonList(ANSWER + "1"), UnityMessages.sent());
    }

    @Test
    @Config(shadows = UnstartableAudioRecord.class)
    public void audioPermissionAnswersZeroWhenRecordingDoesNotStart() {
        checker.CheckAudioPermission(adapter);
        assertEquals(Collections.singletonList(ANSWER + "0"), UnityMessages.sent());
    }

    @Test
    public void onMiuiOnlyARecordingWithSoundCounts() {
        // Faking the MIUI version property makes isMIUI true, so the checker takes its MIUI
        // branch.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertTrue(MIUIUtils.isMIUI());
        // With a source that overrides nothing, the first check is expected to answer 0 even on
        // MIUI.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {});
        checker.CheckAudioPermission(adapter);
        // This source fills every buffer with the nonzero byte 3, that is audible samples, and the
        // second check is expected to answer 1.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 3);
                return sizeInBytes;
            }
        });
        checker.CheckAudioPermission(adapter);
        assertEquals(Arrays.asList(ANSWER + "0", ANSWER + "1"), UnityMessages.sent());
    }

    @Test
    public void targetVersionIsTheManifests() {
        // 34 is the target SDK level the test expects TargetVersion to read from the app's
        // manifest.
        assertEquals(34, checker.TargetVersion(adapter));
    }

    @Test
    public void requestOneAlreadyGrantedAnswersOneAndFinishes() {
        // In these tests id 3 is the camera, as the batch test implies. With it already granted,
        // PermissionManager asks nothing, answers 1 and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager manager = requestOne(3);
        assertNull(shadowOf(manager).getLastRequestedPermission());
        assertEquals(Collections.singletonList(ANSWER + "1"), UnityMessages.sent());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void requestOneAsksAndForwardsTheAudioAnswer() {
        PermissionManager manager = requestOne(2);
        ShadowActivity.PermissionsRequest request = shadowOf(manager).getLastRequestedPermission();
        // 102 is the request code expected for id 2, and nothing is sent until the result callback
        // runs.
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertTrue(UnityMessages.sent().isEmpty());

        manager.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A second, empty result, as Android delivers when the request is interrupted, is expected
        // to answer 0, so empty grant arrays count as refusal.
        manager.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertEquals(Arrays.asList(ANSWER + "1", ANSWER + "0"), UnityMessages.sent());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void requestOneForwardsTheAnswerForAnyPermission() {
        PermissionManager manager = requestOne(3);
        ShadowActivity.PermissionsRequest request = shadowOf(manager).getLastRequestedPermission();
        // The code is read back from the request rather than fixed, so this test holds whatever
        // code id 3 uses.
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(ANSWER + "0"), UnityMessages.sent());
    }

    @Test
    public void requestPermissionAsksOnlyForUngranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Ids 0, 2 and 3 stand for phone state, audio and camera. Phone state is already granted,
        // so one request with code 99 asks for the other two in that order.
        checker.RequestPermission(adapter, new int[] {0, 2, 3});
        ShadowActivity.PermissionsRequest request = shadowOf(adapter).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                request.requestedPermissions);

        // The grant above is on the application, so a fresh adapter still has it, and asking only
        // for id 0 requests nothing.
        MiAdapter granted = Robolectric.buildActivity(MiAdapter.class).setup().get();
        checker.RequestPermission(granted, new int[] {0});
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
