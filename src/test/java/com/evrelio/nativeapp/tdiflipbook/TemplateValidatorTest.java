/*
 * Tests TemplateValidator.checkIsMagazineValid. The validate helper turns each callback into
 * "valid", "valid on backup" or "invalid" and waits for it. Below version 100, or with no issue
 * id, the legacy hosts are asked. From version 100 with an issue id, the central hosts are asked.
 * A second host is asked when the first says no, and a refused connection counts as valid.
 */
package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertEquals;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.TemplateValidator;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateValidatorTest extends FlipbookTestBase {

    private static final String MAG91 = "https://books.example/mag91/index.html";
    private static final String OTHER = "https://books.example/other/index.html";

    private String validate(String url, int version, String issueId) throws InterruptedException {
        // A one-element array lets the anonymous callback write a result that this method can then
        // return.
        String[] result = new String[1];
        TemplateValidator.checkIsMagazineValid(url, new TemplateValidator.TemplateValidatorCallback() {
            @Override
            public void success(boolean useTest) {
                result[0] = useTest ? "valid on backup" : "valid";
            }

            @Override
            public void fail() {
                result[0] = "invalid";
            }
        }, version, issueId);
        // The answer arrives on another thread, so the test waits until one of the two callbacks
        // has set the result.
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void legacyKioskValidatesTheBook() throws Exception {
        assertEquals("valid", validate(MAG100, 70, null));
        // One request, to the legacy portal, decides a book checked at version 70.
        assertEquals(Arrays.asList("www.portal.example/rest/url/isValid"), requests);
    }

    @Test
    public void backupHostIsAskedWhenTheFirstSaysNo() throws Exception {
        // MAG91 is refused by the first host and accepted by the backup, and OTHER is refused by
        // both.
        assertEquals("valid on backup", validate(MAG91, 70, null));
        assertEquals("invalid", validate(OTHER, 70, null));
        // from version 100 with an issue id: the central hosts
        assertEquals("valid", validate(OTHER, 100, "42"));
        assertEquals("valid on backup", validate(OTHER, 100, "43"));
        assertEquals("invalid", validate(MAG100, 100, "99"));
        // no issue id: the legacy hosts
        assertEquals("valid on backup", validate(MAG91, 100, null));
    }

    @Test
    public void noConnectionCountsAsValid() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so every request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            sendRequestsTo(socket.getLocalPort());
        }
        // With no connection, both the legacy path (70) and the central path (100 with an issue
        // id) report valid.
        assertEquals("valid", validate(OTHER, 70, null));
        assertEquals("valid", validate(OTHER, 100, "99"));
    }
}
