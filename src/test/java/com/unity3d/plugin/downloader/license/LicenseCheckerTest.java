/*
 * Checks when and how often LicenseChecker reports to its callback, and how LicenseValidator maps
 * response codes to callback methods. Every callback appends a label to outcomes, so each test
 * asserts the exact sequence, and with it the count, of answers.
 */
package com.unity3d.plugin.downloader.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** License checks as the game starts them, against the licensing stand-in that always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    /**
     * Synchronized because labels may be added from the checker's looper thread while the test
     * thread reads the list.
     */
    private final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());

    private final LicenseCheckerCallback callback = new LicenseCheckerCallback() {
        public void allow() { outcomes.add("allow"); }
        public void dontAllow(boolean retry) { outcomes.add(retry ? "dontAllow, retry" : "dontAllow"); }
        public void applicationError(int errorCode) { outcomes.add("error " + errorCode); }
    };

    @Test
    public void refusedCheckReachesTheCallbackAsNotAllowedOnce() {
        LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication());
        checker.checkAccess(callback);
        // The main looper carries the service's refusal and the checker's looper then delivers it.
        // The extra ten seconds pass the timeout to show that no second outcome follows.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(checker.handler.getLooper()).idle();
        shadowOf(checker.handler.getLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("dontAllow"), outcomes);
    }

    @Test
    public void checkWithNoAnswerWithinTenSecondsReachesTheCallbackAsATimeout() {
        LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication());
        checker.checkAccess(callback);
        // Nine seconds in, nothing has arrived; one more second makes ten, and the timeout answers
        // dontAllow with retry set.
        shadowOf(checker.handler.getLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, outcomes.size());
        shadowOf(checker.handler.getLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("dontAllow, retry"), outcomes);

        // The answer that comes too late is not reported again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(checker.handler.getLooper()).idle();
        assertEquals(Arrays.asList("dontAllow, retry"), outcomes);
    }

    @Test
    public void validatorAllowsLicensedAndReportsOtherCodesAsErrors() {
        // Called directly, with no checker, so the answers arrive in call order on the test
        // thread.
        LicenseValidator validator = new LicenseValidator(callback);
        validator.verify(LicenseValidator.LICENSED, "data", "signature");
        validator.verify(LicenseValidator.NOT_LICENSED, null, null);
        // 0x101 is 257, neither LICENSED nor NOT_LICENSED, so it comes out as
        // applicationError(257).
        validator.verify(0x101, null, null);
        assertEquals(Arrays.asList("allow", "dontAllow", "error 257"), outcomes);
    }
}
